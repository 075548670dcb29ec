/*
 * Takes the app from its launcher activity to the dashboard without a device. The splash is built
 * and the main looper idled. The intent the splash started is then built as the second activity,
 * whose view tree is walked for texts and drawn into a bitmap.
 */
package com.briderio.videostatusmaker;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric: `mvn -B test -Dtest=AppStart -Drobolectric.graphicsMode=NATIVE`.
 * Launches the manifest's launcher activity, lets the 3-second splash finish, then prints the
 * dashboard's visible texts and draws it to target/dashboard.png (real pixels in native graphics
 * mode). Not a test: the normal test run skips it by its name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Set before the launcher activity is built, so any startup code that reads this property
        // sees the absolute path of the stub JSON.
        System.setProperty("firebase.database.file", new File("stubs/example-database.json").getAbsolutePath());
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is looked up by name from the launch intent, so the manifest decides which
        // activity starts; setup() moves it through create, start and resume.
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Runs the main-looper tasks due within the next three seconds, so the splash's delayed
        // start of the next screen fires.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Null when the splash started nothing, and then the next line fails with an exception.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        ShadowLooper.idleMainLooper();
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        printTexts(root);
        // Kept at least 1x1 because createBitmap rejects a zero size, which a view that was never
        // laid out would report.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/dashboard.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/dashboard.png");
    }

    /**
     * Walks the tree depth first; returning before the children means an invisible or gone view
     * also hides its whole subtree.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
