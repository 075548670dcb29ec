/*
 * Lists video themes read from the realtime database node "theme" in a grid and returns the chosen
 * theme's local file path to the caller as the "Result" extra. A tap first looks for the file in
 * the theme directory. If it is there, the path goes back at once. Otherwise the storage
 * permissions are checked and, when online, DownloadTask fetches the video into that directory and
 * returns the same path. The click handler stores the item in mData and the path in themePath
 * before the task starts, and the task reads both. The offline and download dialogs share the
 * dialog field, which the progress and finish steps read.
 */
package com.briderio.videostatusmaker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.briderio.videostatusmaker.adapter.NativeAdAdapter;
import com.briderio.videostatusmaker.listeners.ThemeItemClickListener;
import com.briderio.videostatusmaker.model.ThemeItem;
import com.briderio.videostatusmaker.util.AppUtils;
import com.briderio.videostatusmaker.util.PermissionUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class ThemeSelectActivity extends AppCompatActivity {


    private TextView mTitle;
    private Toolbar toolbar;

    private String themePath;
    private Activity activity;
    private GridLayoutManager mGridLayoutManager;
    private RecyclerView mRecyclerView;
    private NativeAdAdapter adapter;
    /**
     * Backs the adapter directly: getTheme clears and appends to this same object, so the grid
     * sees each change after notifyDataSetChanged.
     */
    private ArrayList<ThemeItem> list = new ArrayList<>();
    private AlertDialog.Builder alert;
    /**
     * Holds whichever dialog was created last, the offline one or the download one; setProgressto
     * and DownloadTask.onPostExecute read it, so building a new dialog replaces the reference to
     * the previous one.
     */
    private Dialog dialog;
    private ProgressBar prb_download_progress;
    private AppUtils.LoadingDialog loader;
    /**
     * Item of the last tap; DownloadTask names its output file after it, so it must be set before
     * the task runs.
     */
    private ThemeItem mData;
    private DatabaseReference reference;
    private ValueEventListener valueListener;
    private ChildEventListener childListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recyclerview_theme);
        activity = this;
        loader = new AppUtils.LoadingDialog();
        mTitle = findViewById(R.id.mTitle);
        mTitle.setText("Select Theme");
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_black));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().show();
        getSupportActionBar();
        // The adapter wraps list before getTheme fills it, so later additions reach the grid
        // through notifyDataSetChanged rather than through a new list.
        adapter = new NativeAdAdapter(activity, list);
        getTheme("theme");
        mRecyclerView = findViewById(R.id.mRecyclerView);
        // Eight spans per row: a span size of 4 puts two items side by side and a size of 8 gives
        // one item the whole row.
        mGridLayoutManager = new GridLayoutManager(activity, 8);
        // every seventh item spans the full row, the others take half of it
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Positions 0 to 5 fill three rows of two, 6 takes a row alone, 7 to 12 fill three
                // more rows of two and 13 is alone again.
                if (position % 7 == 6) {
                    return 8;
                }
                return 4;
            }
        });
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mRecyclerView.setAdapter(adapter);
        adapter.setItemClickListener(new ThemeItemClickListener() {
            @Override
            public void ItemClickListner(ThemeItem item) {
                mData = item;
                // The file name is the item name plus .mp4 in the theme directory, so a theme
                // downloaded once is found here and returned without touching the network.
                themePath = AppUtils.getThemeDerectory() + File.separator + item.getName() + ".mp4";
                if (new File(themePath).exists()) {
                    setResultforIntent(themePath);
                } else {
                    if (checkPermisson()) {
                        if (AppUtils.isConnectedToNetwork(activity)) {
                            // The URL comes from the item; the task writes to the file named by
                            // the path built above and returns themePath when it completes.
                            new DownloadTask().execute(item.getUrl());
                        } else {
                            showOfflineDialog();
                        }

                    }
                }
            }
        });
    }

    /**
     * Not cancelable, and the button closes it only once a connection is back, so while offline
     * the dialog stays up until the network returns.
     */
    private void showOfflineDialog() {
        alert = new AlertDialog.Builder(activity);
        View mView = LayoutInflater.from(activity).inflate(R.layout.offline_dialog, null, false);
        Button btn_skip = mView.findViewById(R.id.btn_skip);
        alert.setView(mView);
        alert.setCancelable(false);
        dialog = alert.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        btn_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isConnectedToNetwork(activity)) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Points prb_download_progress at the bar in this layout; setProgressto writes to that bar, so
     * this dialog has to be built before any progress arrives.
     */
    private void showDownloadDialog() {
        alert = new AlertDialog.Builder(activity);
        View mView = LayoutInflater.from(activity).inflate(R.layout.download_dialog, null, false);
        prb_download_progress = mView.findViewById(R.id.prb_download_progress);
        alert.setView(mView);
        alert.setCancelable(false);
        dialog = alert.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Puts the path under the "Result" key, the same key VideoViewActivity reads from its extras,
     * marks the result OK and closes this screen.
     */
    private void setResultforIntent(String path) {
        Intent intent = new Intent();
        intent.putExtra("Result", path);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow acts like back; returning true reports the navigation as handled.
        onBackPressed();
        return true;
    }

    /**
     * Returns true whether or not the permissions are held. The outcome of the request arrives
     * later in onRequestPermissionsResult under code 3; when both are held no result arrives, so
     * the grant's work runs here.
     */
    public Boolean checkPermisson() {
        // Both entries of PermissionUtils.permmisson must be held; if either one is missing, the
        // whole array is requested again.
        if (!PermissionUtils.hasPermission(this, PermissionUtils.permmisson[0]) || !PermissionUtils.hasPermission(this, PermissionUtils.permmisson[1])) {

            PermissionUtils.requestPermissions(this, PermissionUtils.permmisson, 3);


        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            writeFileToStorage();
        }
        return true;
    }

    /**
     * Creates the Music and Theme folders under the app files directory and copies the watermark
     * asset there once. Every step skips what already exists, so repeated calls leave existing
     * files as they are. Errors are only printed, and a watermark copy cut short is removed so
     * that the next call copies it again.
     */
    private void writeFileToStorage() {
        try {
            File dir = new File(getFilesDir().getAbsolutePath());
            if (!dir.exists()) {
                dir.mkdir();
            }
            // Each folder is the files directory path plus a name; mkdir creates a single level,
            // which is enough because the parent is checked just before.
            File musicDir = new File(dir + File.separator + "Music");
            if (!musicDir.exists()) {
                musicDir.mkdir();
            }
            File themeDir = new File(dir + File.separator + "Theme");
            if (!themeDir.exists()) {
                themeDir.mkdir();
            }

            AssetManager assetManager = getApplicationContext().getAssets();
            // The watermark file doubles as the marker: if it already exists, the copy is skipped.
            File file = new File(getFilePath());
            if (!file.exists()) {
                AppUtils.createInternalDirs(getApplicationContext());
                try (InputStream in = assetManager.open("watermark.png");
                     OutputStream out = new FileOutputStream(getFilePath())) {
                    byte[] data = new byte[in.available()];
                    int size;
                    while ((size = in.read(data)) != -1) {
                        out.write(data, 0, size);
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            new File(getFilePath()).delete();
            e.printStackTrace();
        }
    }

    /**
     * Same location that writeFileToStorage copies the watermark to, so whether this file exists
     * decides whether a copy runs.
     */
    public String getFilePath() {
        return getFilesDir().getAbsolutePath() + "/watermark.png";
    }

    /**
     * Clears the list first so a second call does not duplicate items. Each child of the node is
     * appended in arrival order, and the loader is dismissed in onDataChange (or onCancelled).
     * The listeners are removed in onDestroy.
     */
    public void getTheme(final String path) {
        try {
            list.clear();
            reference = FirebaseDatabase.getInstance().getReference().child(path);
            // The loader stays up until the value listener's first callback, which arrives once
            // the node's initial data is loaded, even when the node is empty or missing.
            loader.ShowDialog(activity);
            valueListener = reference.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    loader.DismissDialog(activity);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    loader.DismissDialog(activity);
                }
            });
            childListener = reference.addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                    // Each child is mapped onto ThemeItem by field name, and the whole grid is
                    // redrawn after every added child.
                    list.add(dataSnapshot.getValue(ThemeItem.class));
                    adapter.notifyDataSetChanged();
                }

                // Only additions reach the list; changed, removed and moved children leave it as
                // it is until the screen is opened again.
                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {

                }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        } catch (Exception e) {
            Log.d("HB_TAG_Music_Data_Fatch", "some kind of error");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // reference is still null if getTheme failed before assigning it; removing both listeners
        // stops callbacks into list and adapter once the screen is gone.
        if (reference != null) {
            reference.removeEventListener(valueListener);
            reference.removeEventListener(childListener);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 3 is the request code that checkPermisson passes.
        if (requestCode == 3) {
            // Entries are checked in order. Each granted entry before the first denial runs
            // writeFileToStorage, so with two grants it runs twice and the second run finds
            // everything already in place. A denial stops the loop, and an empty result array does
            // nothing.
            for (int index = 0; index < grantResults.length; ++index) {
                if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // The prompt leading to the app settings appears only when the system
                        // reports that a rationale should be shown; otherwise the denial passes
                        // without a message.
                        if (shouldShowRequestPermissionRationale(permissions[index])) {
                            new AlertDialog.Builder(this).setTitle("Permmission Alert")
                                    .setMessage("Please Give Permmission To Access Files")
                                    .setPositiveButton("Allow", (dialog, which) -> {
                                        PermissionUtils.goToAppSettings(ThemeSelectActivity.this);
                                    }).setNegativeButton("Cancel", (dialog, which) -> {
                                dialog.dismiss();
                            }).create().show();
                        }
                    }
                    break;
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        writeFileToStorage();
                    }
                }
            }
        }

    }

    /**
     * count is the percent sent by DownloadTask.onProgressUpdate.
     */
    public void setProgressto(int count) {
        if (dialog != null) {
            prb_download_progress.setProgress(count);
        }
    }

    /**
     * Downloads a theme video into the theme directory while the progress dialog is up, then hands
     * themePath back to the caller. A failed download hands nothing back and leaves the list open.
     */
    public final class DownloadTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDownloadDialog();
            if (dialog != null) {
                dialog.show();
            }
        }

        @Override
        protected String doInBackground(String... url) {
            try {
                // Creates the theme directory, one level deep, if it is missing, before the output
                // stream is opened inside it.
                if (!AppUtils.getThemeDerectory().exists()) {
                    AppUtils.getThemeDerectory().mkdir();
                }
                // The connection is opened once to read the length header, and the data is then
                // read through a second stream opened from the same URL.
                URL u = new URL(url[0]);
                URLConnection c = u.openConnection();
                c.connect();
                // Size in bytes from the response header, used as the 100 percent mark (-1 or 0
                // when the server sends none; then no percent is shown).
                int fileLength = c.getContentLength();
                // Both streams are closed when the copy ends, on failure too.
                try (InputStream in = new BufferedInputStream(u.openStream(), 8192);
                     OutputStream out = new FileOutputStream(AppUtils.getThemeDerectory() + "/" + mData.getName() + ".mp4")) {
                    byte[] data = new byte[1024];
                    long total = 0;
                    int count;
                    while ((count = in.read(data)) != -1) {
                        // total is a long, so total * 100 does not overflow int for large files;
                        // with fileLength 2,000,000 and total 500,000 the percent is 25.
                        total += count;
                        if (fileLength > 0) {
                            publishProgress("" + (int) (total * 100 / fileLength));
                        }
                        out.write(data, 0, count);
                    }
                    out.flush();
                }
                // themePath names the file just written, since the click handler built it from the
                // same directory and item name.
                return themePath;
            } catch (Exception e) {
                // A partial file is removed so the next tap does not find it through exists() and
                // return a truncated video.
                File file = new File(AppUtils.getThemeDerectory() + "/" + mData.getName() + ".mp4");
                if (file.exists()) {
                    file.delete();
                }
                Log.e("Error: ", e.getMessage());
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // Runs on the main thread; the percent string from publishProgress is parsed back to
            // an int.
            setProgressto(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String result) {
            // dialog is the one opened in onPreExecute. Only when it is set is it dismissed, and
            // the path is handed back only when the download succeeded (a non-null result).
            if (dialog != null) {
                dialog.dismiss();
                if (result != null) {
                    setResultforIntent(themePath);
                }
            }
        }
    }


}
