/*
 * Blurs a bitmap, using RenderScript's built-in blur on API 17 and later and a software stack blur
 * on older devices. The software path unpacks the pixels into separate red, green and blue arrays.
 * It blurs each row with a sliding, triangularly weighted window, then blurs each column of that
 * result the same way and writes it back. Both passes share one ring buffer, a lookup table that
 * turns weighted sums into averages, and an array of clamped edge indexes.
 */
package com.briderio.videostatusmaker.black_white.Provider;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.briderio.videostatusmaker.util.App;

public final class BlurUtil {
    /**
     * Returns a new ARGB_8888 bitmap. The intrinsic accepts radii above 0 up to 25, and the
     * RenderScript context is destroyed before returning.
     */
    public static Bitmap blurBitmap(Bitmap bitmap, int radius, Context context) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        RenderScript renderScript = RenderScript.create(context);
        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        Allocation inputAllocation = Allocation.createFromBitmap(renderScript, bitmap);
        Allocation outputAllocation = Allocation.createFromBitmap(renderScript, output);
        blur.setRadius(radius);
        blur.setInput(inputAllocation);
        blur.forEach(outputAllocation);
        outputAllocation.copyTo(output);
        renderScript.destroy();
        return output;
    }

    public static Bitmap doBlur(Bitmap bitmap, int radius, boolean reuseBitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // On this path reuseBitmap is ignored and the result is a new bitmap, built with the
            // context from App.getInstance().
            return blurBitmap(bitmap, radius, App.getInstance());
        }
        // Software stack blur for older API levels
        if (!reuseBitmap) {
            // Without reuse, the blur works on a mutable copy and the caller's bitmap keeps its
            // pixels. With reuse, the caller's bitmap is changed in place and returned.
            bitmap = bitmap.copy(bitmap.getConfig(), true);
        }
        if (radius <= 0) {
            // A radius of zero or less yields null on this path instead of a bitmap.
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int pixelCount = width * height;
        int[] pixels = new int[pixelCount];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int maxX = width - 1;
        int maxY = height - 1;
        // Window length is radius pixels on each side plus the centre, e.g. 5 for radius 2.
        int div = radius + radius + 1;
        int[] reds = new int[pixelCount];
        int[] greens = new int[pixelCount];
        int[] blues = new int[pixelCount];
        int[] limits = new int[Math.max(width, height)];
        int halfDiv = (div + 1) >> 1;
        // The weights radius+1-|offset| sum to (radius+1)^2. For radius 2 they are 1,2,3,2,1, so
        // halfDiv is 3 and divSum is 9.
        int divSum = halfDiv * halfDiv;
        // A weighted sum of 8-bit values is at most 255*divSum, so divSum*256 entries cover every
        // sum. The lookup replaces a division per channel, e.g. divTable[1000] is 111 when divSum
        // is 9.
        int[] divTable = new int[(divSum * 256)];
        for (int index = 0; index < divSum * 256; index++) {
            divTable[index] = index / divSum;
        }
        // Ring buffer of the RGB values currently inside the window, reused by both passes.
        int[][] stack = new int[div][3];
        int radiusPlusOne = radius + 1;
        int pixelIndex = 0;
        int rowOffset = 0;

        // Horizontal pass
        for (int y = 0; y < height; y++) {
            int redSum = 0;
            int greenSum = 0;
            int blueSum = 0;
            int redOutSum = 0;
            int greenOutSum = 0;
            int blueOutSum = 0;
            int redInSum = 0;
            int greenInSum = 0;
            int blueInSum = 0;
            for (int offset = -radius; offset <= radius; offset++) {
                // Offsets before the row start clamp to index 0 and offsets past the end clamp to
                // maxX. The edge pixel is repeated to fill the window.
                int pixel = pixels[pixelIndex + Math.min(maxX, Math.max(offset, 0))];
                int[] entry = stack[offset + radius];
                entry[0] = (pixel & 0xff0000) >> 16;
                entry[1] = (pixel & 0xff00) >> 8;
                entry[2] = pixel & 0xff;
                int weight = radiusPlusOne - Math.abs(offset);
                redSum += entry[0] * weight;
                greenSum += entry[1] * weight;
                blueSum += entry[2] * weight;
                // outSum covers the centre and the left half, which lose weight as the window
                // slides. inSum covers the right half, which gains weight.
                if (offset > 0) {
                    redInSum += entry[0];
                    greenInSum += entry[1];
                    blueInSum += entry[2];
                } else {
                    redOutSum += entry[0];
                    greenOutSum += entry[1];
                    blueOutSum += entry[2];
                }
            }
            int stackPointer = radius;
            for (int x = 0; x < width; x++) {
                reds[pixelIndex] = divTable[redSum];
                greens[pixelIndex] = divTable[greenSum];
                blues[pixelIndex] = divTable[blueSum];
                // Sliding one step lowers every left-side weight by one, which equals subtracting
                // outSum.
                redSum -= redOutSum;
                greenSum -= greenOutSum;
                blueSum -= blueOutSum;
                // This slot holds the pixel leaving on the left. It is overwritten with the pixel
                // entering on the right.
                int[] entry = stack[(stackPointer - radius + div) % div];
                redOutSum -= entry[0];
                greenOutSum -= entry[1];
                blueOutSum -= entry[2];
                if (y == 0) {
                    // Entering column indexes clamp to the last column and are the same for every
                    // row, so only the first row computes them.
                    limits[x] = Math.min(x + radius + 1, maxX);
                }
                int pixel = pixels[rowOffset + limits[x]];
                entry[0] = (pixel & 0xff0000) >> 16;
                entry[1] = (pixel & 0xff00) >> 8;
                entry[2] = pixel & 0xff;
                redInSum += entry[0];
                greenInSum += entry[1];
                blueInSum += entry[2];
                redSum += redInSum;
                greenSum += greenInSum;
                blueSum += blueInSum;
                stackPointer = (stackPointer + 1) % div;
                int[] next = stack[stackPointer % div];
                redOutSum += next[0];
                greenOutSum += next[1];
                blueOutSum += next[2];
                redInSum -= next[0];
                greenInSum -= next[1];
                blueInSum -= next[2];
                pixelIndex++;
            }
            rowOffset += width;
        }

        // Vertical pass
        for (int x = 0; x < width; x++) {
            // Starts radius rows above the image. Math.max below clamps those rows to the top row.
            int rowStart = -radius * width;
            int redSum = 0;
            int greenSum = 0;
            int blueSum = 0;
            int redOutSum = 0;
            int greenOutSum = 0;
            int blueOutSum = 0;
            int redInSum = 0;
            int greenInSum = 0;
            int blueInSum = 0;
            for (int offset = -radius; offset <= radius; offset++) {
                int index = Math.max(0, rowStart) + x;
                int[] entry = stack[offset + radius];
                entry[0] = reds[index];
                entry[1] = greens[index];
                entry[2] = blues[index];
                int weight = radiusPlusOne - Math.abs(offset);
                redSum += reds[index] * weight;
                greenSum += greens[index] * weight;
                blueSum += blues[index] * weight;
                if (offset > 0) {
                    redInSum += entry[0];
                    greenInSum += entry[1];
                    blueInSum += entry[2];
                } else {
                    redOutSum += entry[0];
                    greenOutSum += entry[1];
                    blueOutSum += entry[2];
                }
                // rowStart stops advancing once offset reaches maxY. On images shorter than the
                // window, the last row is repeated rather than read past.
                if (offset < maxY) {
                    rowStart += width;
                }
            }
            int target = x;
            int stackPointer = radius;
            for (int y = 0; y < height; y++) {
                // Keep the alpha channel and replace the color channels
                pixels[target] = pixels[target] & ~0xffffff | divTable[redSum] << 16 | divTable[greenSum] << 8 | divTable[blueSum];
                redSum -= redOutSum;
                greenSum -= greenOutSum;
                blueSum -= blueOutSum;
                int[] entry = stack[(stackPointer - radius + div) % div];
                redOutSum -= entry[0];
                greenOutSum -= entry[1];
                blueOutSum -= entry[2];
                if (x == 0) {
                    // Stored as a pixel offset (row times width), so each lookup needs one
                    // addition. Computed on the first column and reused, overwriting the column
                    // indexes left by the row pass.
                    limits[y] = Math.min(y + radiusPlusOne, maxY) * width;
                }
                int source = limits[y] + x;
                entry[0] = reds[source];
                entry[1] = greens[source];
                entry[2] = blues[source];
                redInSum += entry[0];
                greenInSum += entry[1];
                blueInSum += entry[2];
                redSum += redInSum;
                greenSum += greenInSum;
                blueSum += blueInSum;
                stackPointer = (stackPointer + 1) % div;
                int[] next = stack[stackPointer];
                redOutSum += next[0];
                greenOutSum += next[1];
                blueOutSum += next[2];
                redInSum -= next[0];
                greenInSum -= next[1];
                blueInSum -= next[2];
                target += width;
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
