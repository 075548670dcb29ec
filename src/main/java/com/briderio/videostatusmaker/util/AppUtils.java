/*
 * Static helpers for file storage, network state and a loading dialog. Most directory helpers
 * build a path under APP_DIRECTORY on external storage, create any missing folders with mkdirs and
 * return the folder; prepareImageDirectory instead empties an Images folder under a separate
 * hidden root. getDownloadVideo turns .mp4 files into ThemeItem entries, and LoadingDialog wraps a
 * non-cancelable, transparent AlertDialog.
 */
package com.briderio.videostatusmaker.util;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.briderio.videostatusmaker.R;
import com.briderio.videostatusmaker.model.ThemeItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

@SuppressWarnings("deprecation")
public final class AppUtils {
    public static final String ImageKey = "Images";

    public static final int VIDEO_WIDTH = 720;
    public static final int VIDEO_HEIGHT = 1280;
    /**
     * Reset to zero whenever an AppUtils instance is constructed; the static methods here do not
     * touch it.
     */
    public static long mDeleteFileCount = 0;

    public static final int[] frames = { R.drawable.a,R.drawable.b,R.drawable.c,
            R.drawable.d,R.drawable.e,R.drawable.f,R.drawable.g,R.drawable.h,
            R.drawable.i };

    /**
     * Resolved once when the class loads, so APP_DIRECTORY is fixed to the external storage root
     * present at that moment.
     */
    public static File mSdCard = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
    public static File APP_DIRECTORY = new File(mSdCard, "Status Video");

    public AppUtils() {
        mDeleteFileCount = 0;
    }

    /**
     * nextInt(990) yields 0 to 989, so the result lies in 10 to 999; for example 0 becomes 10 and
     * 989 becomes 999.
     */
    public static int RandomGen() {
        Random rand = new Random();
        return rand.nextInt(990) + 10;
    }

    /**
     * Returns an empty list when folder cannot be listed, since listFiles then gives null. Only
     * .mp4 files lying directly in folder become items, each with its full path as URL and its
     * file name as name.
     */
    public static ArrayList<ThemeItem> getDownloadVideo(File folder) {
        ArrayList<ThemeItem> mThemeitem = new ArrayList<>();
        ArrayList<File> inFiles = new ArrayList<>();
        File[] files = folder.listFiles();
        if(files != null) {
            if (files.length > 0) {
                for(File file : files) {
                    if (file.isDirectory()) {
                        inFiles.add(file);
                        getDownloadVideo(file);
                    } else {
                        if (file.getName().endsWith(".mp4")) {
                            inFiles.add(file);
                            ThemeItem mItem = new ThemeItem();
                            mItem.setUrl(String.valueOf(file));
                            mItem.setName(file.getName());
                            mThemeitem.add(mItem);
                            Log.d("FileName",String.valueOf(file));
                        }
                    }
                }
            }
        }
        return mThemeitem;
    }

    /**
     * Counts a network that is still connecting as connected, and reports false when the
     * connectivity service or an active network is absent.
     */
    public static boolean isConnectedToNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;
        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            isConnected = (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
        }
        return isConnected;
    }

    public static boolean createInternalDirs(Context mContext) {
        // Create the Spectrum and Lyrical directories in internal storage
        File albumArtDir = new File(mContext.getFilesDir() + File.separator + "Spectrum");
        if (!albumArtDir.exists()) {
            albumArtDir.mkdirs();
        }

        File AlbumArtDir = new File(mContext.getFilesDir() +File.separator+"Lyrical");
        if (!AlbumArtDir.exists()) {
            AlbumArtDir.mkdirs();
        }
        return true;
    }

    /**
     * Creates APP_DIRECTORY first so the hidden .EffectImages folder can be made beneath it, then
     * returns that folder.
     */
    public static File getImageDerectory(){
        StringBuilder path = new StringBuilder();
        path = path.append(APP_DIRECTORY);
        if(!APP_DIRECTORY.exists()){
            APP_DIRECTORY.mkdirs();
        }
        path = path.append(File.separator).append(".EffectImages");
        File mDerct = new File(path.toString());
        if(!mDerct.exists()){
            mDerct.mkdirs();
        }
        return mDerct;
    }

    public static File getMusicDerectory() {
        StringBuilder path = new StringBuilder();
        path.append(APP_DIRECTORY);
        File sourceFile = new File(path.toString());
        if(!sourceFile.exists()){
            sourceFile.mkdirs();
        }
        path.append(File.separator).append("Music");
        File mDerct = new File(path.toString());
        if(!mDerct.exists()){
            mDerct.mkdirs();
        }
        return mDerct;
    }

    public static File getThemeDerectory() {
        StringBuilder path = new StringBuilder();
        path = path.append(APP_DIRECTORY);
        File sourceFile = new File(path.toString());
        if(!sourceFile.exists()){
            sourceFile.mkdirs();
        }
        path = path.append(File.separator).append(".Theme");
        File mDerct = new File(path.toString());
        if(!mDerct.exists()){
            mDerct.mkdirs();
        }
        return mDerct;
    }

    /**
     * Uses the hidden .Music folder at the external storage root rather than APP_DIRECTORY.
     */
    public static File prepareImageDirectory() {
        File mFldr = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + ".Music");
        if (!mFldr.exists()) {
            mFldr.mkdirs();
        }

        File mVideoFldr = new File(mFldr.getAbsoluteFile() + "/Videos");
        // File.delete removes a directory only when it is empty, and the mkdirs that follows
        // recreates it either way, so Videos exists on return.
        if (mVideoFldr.exists()) {
            mVideoFldr.delete();
        }
        if (!mVideoFldr.exists()) {
            mVideoFldr.mkdirs();
        }

        File mImage = new File(mFldr.getAbsoluteFile() + "/Images");
        // Deletes each entry of an existing Images folder so the caller starts with it empty; the
        // isDirectory check guards list, which returns null for a non-directory.
        if (mImage.isDirectory()) {
            for (String mFile : mImage.list()) {
                new File(mImage, mFile).delete();
            }
        }

        if (!mImage.exists()) {
            mImage.mkdirs();
        }

        return mImage;
    }

    public static final class LoadingDialog {

        private AlertDialog.Builder alert;
        private AlertDialog dialog;

        /**
         * Inflates the loading layout into a new non-cancelable dialog on each call, replacing any
         * dialog built earlier.
         */
        private void PrepairDialog(Context context) {
            if(context != null) {
                View v = LayoutInflater.from(context).inflate(R.layout.loading, null);
                alert = new AlertDialog.Builder(context);
                alert.setView(v);
                alert.setCancelable(false);
                dialog = alert.create();
            }
        }

        /**
         * Dismisses the dialog from the latest ShowDialog call, so ShowDialog must have run with a
         * non-null context first; the context here only gates the call.
         */
        public final void DismissDialog(Context context) {
            if(context != null) {
                dialog.dismiss();
            }
        }

        public final void ShowDialog(Context context) {
            if (context != null) {
                PrepairDialog(context);
                // The transparent window background leaves only the inflated loading layout
                // visible.
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.show();
            }
        }
    }
}
