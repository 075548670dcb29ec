/*
 * Checks that App.getInstance() is the Robolectric application and that the splash screen shows a
 * single root view, then opens DashBoardActivity and finishes only once three seconds of
 * main-looper time have passed.
 */
package com.briderio.videostatusmaker;

import android.content.Intent;
import android.view.ViewGroup;

import com.briderio.videostatusmaker.util.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensTheDashboardAfterThreeSeconds() {
        assertSame(RuntimeEnvironment.getApplication(), App.getInstance());
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(1, ((ViewGroup) splash.findViewById(android.R.id.content)).getChildCount());

        // 2900 ms is just short of a 3000 ms delay, so nothing may start yet; the next 200 ms
        // brings the clock to 3100 ms, past it.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(DashBoardActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
