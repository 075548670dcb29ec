// Stand-in for uCrop's UCropActivity: no UI; crops the source to the ratio and writes a JPEG to the destination.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// Crops the centre to the aspect ratio, scales it down to the maximum size and returns RESULT_OK with the destination as
// data, or RESULT_CANCELED when the source cannot be read or the destination written.
public class UCropActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri source = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri destination = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        Bitmap bitmap = null;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            // Unreadable source: cancelled below.
        }
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        float ratio = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, bitmap.getWidth()) / intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, bitmap.getHeight());
        int width = Math.min(bitmap.getWidth(), Math.round(bitmap.getHeight() * ratio));
        int height = Math.min(bitmap.getHeight(), Math.round(bitmap.getWidth() / ratio));
        float scale = Math.min(1f, Math.min((float) intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, width) / width, (float) intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, height) / height));
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height, matrix, true);
        try (OutputStream out = "file".equals(destination.getScheme()) ? new FileOutputStream(destination.getPath()) : getContentResolver().openOutputStream(destination)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            setResult(RESULT_OK, new Intent().setData(destination));
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
