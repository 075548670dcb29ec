/*
 * Lets the user pick a song from a category list read from a Firebase Realtime Database node, and
 * hands a local mp3 path back to the calling activity. onCreate wires the nine category TextViews
 * to onClick, loads "love" first and sets a tap listener on the DownloadAdapter. getMusic swaps
 * the node listeners and refills the list that the adapter shows. A tapped song maps to "<music
 * directory>/<name>.mp3": an existing file is returned at once, otherwise MusicDownloadTask
 * fetches it behind a progress dialog and onPostExecute returns the path. The fields mData and
 * musicPath carry the tapped song from the click into the task, and the offline and download
 * dialogs share the dialog field.
 */
package com.briderio.videostatusmaker;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.briderio.videostatusmaker.adapter.DownloadAdapter;
import com.briderio.videostatusmaker.model.Song;
import com.briderio.videostatusmaker.listeners.ClipSelectListener;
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
import java.util.Objects;

public class MusicSelectActivity extends AppCompatActivity implements View.OnClickListener {
    private Activity activity;
    /**
     * Only the lifecycle methods below touch this player: they pause it in onPause, start it again
     * in onResume and release it in onDestroy, each behind a null check.
     */
    MediaPlayer mediaPlayer;
    private Toolbar toolbar;
    private AlertDialog.Builder alert;
    /**
     * Holds whichever dialog was created last, offline or download; setProgressto and
     * onPostExecute test it only for null, not for which kind it is.
     */
    private Dialog dialog;
    private ProgressBar prb_download_progress;
    /**
     * Set on each song tap and returned by onPostExecute, so it must name the same file that
     * doInBackground writes from mData.
     */
    private String musicPath;
    private DatabaseReference reference;
    private ValueEventListener valueListener;
    private ChildEventListener childListener;
    private AppUtils.LoadingDialog loader;
    /**
     * The adapter holds this same instance, so getMusic clears it and onChildAdded appends to it
     * in place; the screen changes only after notifyDataSetChanged.
     */
    private ArrayList<Song> list = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private LinearLayoutManager layoutManager;
    private DownloadAdapter adapter;
    /**
     * The last tapped song; doInBackground reads its name on the worker thread to build the output
     * file.
     */
    private Song mData;
    private TextView mGujarati;
    private TextView mMalayalam;
    private TextView mTelugu;
    private TextView mKannada;
    private TextView mTamil;
    private TextView mPunjabi;
    private TextView mLove;
    private TextView mKrishna;
    private TextView mFriendship;
    private TextView mTitle;
    /**
     * View id of the highlighted category. It starts as mLove to match the getMusic("love") call
     * in onCreate, so tapping Love first does not reload it.
     */
    private int selectedCtegory = R.id.mLove;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recyclerview_music);
        activity = this;
        loader = new AppUtils.LoadingDialog();
        mTitle = findViewById(R.id.mTitle);
        mTitle.setText("Select Song");
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_black));
        setSupportActionBar(toolbar);
        // Throws NullPointerException right away if no action bar is present after
        // setSupportActionBar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().show();
        getSupportActionBar();
        layoutManager = new LinearLayoutManager(activity);
        // Built over the shared list before getMusic runs, so child events arriving later have an
        // adapter to notify.
        adapter = new DownloadAdapter(activity, list);
        mLove = (TextView) findViewById(R.id.mLove);
        mKrishna = (TextView) findViewById(R.id.mKrishna);
        this.mFriendship = (TextView) findViewById(R.id.mFriendship);
        this.mTelugu = (TextView) findViewById(R.id.mTelugu);
        this.mKannada = (TextView) findViewById(R.id.mKannada);
        this.mTamil = (TextView) findViewById(R.id.mTamil);
        this.mMalayalam = (TextView) findViewById(R.id.mMalayalam);
        this.mPunjabi = (TextView) findViewById(R.id.mPunjabi);
        this.mGujarati = (TextView) findViewById(R.id.mGujarati);
        this.mLove.setOnClickListener(this);
        this.mKrishna.setOnClickListener(this);
        this.mFriendship.setOnClickListener(this);
        this.mTelugu.setOnClickListener(this);
        this.mKannada.setOnClickListener(this);
        this.mTamil.setOnClickListener(this);
        this.mMalayalam.setOnClickListener(this);
        this.mPunjabi.setOnClickListener(this);
        this.mGujarati.setOnClickListener(this);
        // Only attaches listeners and shows the loader; songs arrive through later callbacks, by
        // which time the RecyclerView below has its adapter.
        getMusic("love");
        refreshCategory(mLove);
        mRecyclerView = findViewById(R.id.mRecyclerView);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);
        adapter.setItemDownloadClickListener(new ClipSelectListener() {
            public void ItemClickListner(Song clip) {
                mData = clip;
                // The file name comes from the song's name in the database; for example a song
                // named "Sample" maps to "<music directory>/Sample.mp3".
                musicPath = AppUtils.getMusicDerectory() + File.separator + clip.getName() + ".mp3";
                File mfile = new File(musicPath);
                // A name that resolves outside the music directory, for example one containing
                // "../", makes the tap do nothing at all.
                if (!isInMusicDirectory(mfile)) {
                    return;
                }
                // A song downloaded earlier is returned without touching the network.
                if (mfile.exists()) {
                    setResultforIntent(musicPath);
                } else if (checkPermisson()) {
                    if (AppUtils.isConnectedToNetwork(activity)) {
                        // The song's URL becomes aurl[0] in doInBackground.
                        new MusicDownloadTask().execute(clip.getUrl());
                    } else {
                        showOfflineDialog();
                    }
                }
            }
        });
    }

    /**
     * Builds a dialog that cannot be cancelled. Its Skip button closes it only once the network is
     * back, so while offline the tap does nothing and the dialog stays up. The transparent window
     * background lets the inflated layout supply the visible shape.
     */
    private void showOfflineDialog() {
        this.alert = new AlertDialog.Builder(this.activity);
        View mView = LayoutInflater.from(this.activity).inflate(R.layout.offline_dialog, null,false);
        Button btn_skip = (Button) mView.findViewById(R.id.btn_skip);
        this.alert.setView(mView);
        this.alert.setCancelable(false);
        this.dialog = this.alert.create();
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        btn_skip.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (AppUtils.isConnectedToNetwork(MusicSelectActivity.this.activity)) {
                    MusicSelectActivity.this.dialog.dismiss();
                }
            }
        });
        this.dialog.show();
    }

    /**
     * Keeps the ProgressBar in prb_download_progress for setProgressto. The dialog cannot be
     * cancelled, so it stays until onPostExecute dismisses it.
     */
    private void showDownloadDialog() {
        this.alert = new AlertDialog.Builder(this.activity);
        View mView = LayoutInflater.from(this.activity).inflate(R.layout.download_dialog, null,false);
        this.prb_download_progress = (ProgressBar) mView.findViewById(R.id.prb_download_progress);
        this.alert.setView(mView);
        this.alert.setCancelable(false);
        this.dialog = this.alert.create();
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.dialog.show();    }

    /**
     * Resets all nine categories to the unselected background and white text, then marks the given
     * view as selected with black text. The order matters because the given view is also one of
     * the nine.
     */
    private void refreshCategory(TextView view) {
        this.mLove.setBackground(getResources().getDrawable(R.drawable.bg_unselect_music));
        this.mLove.setTextColor(getResources().getColor(android.R.color.white));
        this.mKrishna.setBackground(getResources().getDrawable(R.drawable.bg_unselect_music));
        this.mKrishna.setTextColor(getResources().getColor(android.R.color.white));
        this.mFriendship.setBackground(getResources().getDrawable(R.drawable.bg_unselect_music));
        this.mFriendship.setTextColor(getResources().getColor(android.R.color.white));
        this.mTelugu.setBackground(getResources().getDrawable(R.drawable.bg_unselect_music));
        this.mTelugu.setTextColor(getResources().getColor(android.R.color.white));
        this.mKannada.setBackground(getResources().getDrawable(R.drawable.bg_unselect_music));
        this.mKannada.setTextColor(getResources().getColor(android.R.color.white));
        this.mTamil.setBackground(getResources().getDrawable(R.drawable.bg_unselect_music));
        this.mTamil.setTextColor(getResources().getColor(android.R.color.white));
        this.mMalayalam.setBackground(getResources().getDrawable(R.drawable.bg_unselect_music));
        this.mMalayalam.setTextColor(getResources().getColor(android.R.color.white));
        this.mPunjabi.setBackground(getResources().getDrawable(R.drawable.bg_unselect_music));
        this.mPunjabi.setTextColor(getResources().getColor(android.R.color.white));
        this.mGujarati.setBackground(getResources().getDrawable(R.drawable.bg_unselect_music));
        this.mGujarati.setTextColor(getResources().getColor(android.R.color.white));
        view.setBackground(getResources().getDrawable(R.drawable.bg_select_music));
        view.setTextColor(getResources().getColor(android.R.color.black));
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links, with the music directory
     * plus a trailing separator. The separator keeps a sibling folder from matching:
     * "/x/Music2/a.mp3" starts with "/x/Music" but not with "/x/Music/". Any IOException counts as
     * outside.
     */
    private boolean isInMusicDirectory(File file) {
        try {
            String base = AppUtils.getMusicDerectory().getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The caller reads the path from the "Result" extra; finish() closes the picker right after
     * the result is set.
     */
    private void setResultforIntent(String result) {
        Log.d("Result...", "Ms:" + result);
        Intent returnIntent = new Intent();
        returnIntent.putExtra("Result", result);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    // Creates the internal folders and copies the bundled watermark asset into internal storage
    private void writeFileToStorage() {
        // Each folder check creates only the last path level with mkdir.
        File mFile = new File(getFilesDir().getAbsolutePath());
        if (!mFile.exists()) {
            mFile.mkdir();
        }
        // "Music" and "Theme" are created on every call, even when the watermark already exists
        // and the method returns early.
        File musicFile = new File(mFile + File.separator + "Music");
        if (!musicFile.exists()) {
            musicFile.mkdir();
        }
        File themeFile = new File(mFile + File.separator + "Theme");
        if (!themeFile.exists()) {
            themeFile.mkdir();
        }
        AssetManager assetManager = getApplicationContext().getAssets();
        // The watermark is copied only while it is absent.
        if (new File(getFilePath()).exists()) {

            return;
        }
        AppUtils.createInternalDirs(getApplicationContext());

        try (InputStream in = assetManager.open("watermark.png");
             OutputStream out = new FileOutputStream(getFilePath())) {
            // The buffer is sized from in.available(), and the loop runs until read returns -1.
            byte[] buffer = new byte[in.available()];
            while (true) {
                int read = in.read(buffer);
                if (read == -1) {
                    break;
                }
                out.write(buffer, 0, read);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            // A copy cut short is removed, so the exists() check above copies it again next time.
            new File(getFilePath()).delete();
            e2.printStackTrace();
        }
    }

    /**
     * Requests both permissions with request code 3 when either is missing; when both are held no
     * result arrives, so the grant's work runs here. It returns true in every case, so the caller
     * goes on without waiting for the user's answer.
     */
    public Boolean checkPermisson() {
        // Both entries, index 0 and index 1 of PermissionUtils.permmisson, must be held; either
        // one missing triggers a request for both.
        if (PermissionUtils.hasPermission(this, PermissionUtils.permmisson[0]) && PermissionUtils.hasPermission(this, PermissionUtils.permmisson[1])) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                writeFileToStorage();
            }
        }else {
            PermissionUtils.requestPermissions(this, PermissionUtils.permmisson, 3);
        }
        return true;
    }

    /**
     * The same path is used by the existence check, the output stream and the delete in
     * writeFileToStorage.
     */
    public String getFilePath() {
        return getFilesDir().getAbsolutePath() + File.separator + "watermark.png";
    }

    public void onClick(View v) {
        // A tap on the category already shown is ignored, which avoids reloading the same node.
        if (v.getId() != this.selectedCtegory) {

            TextView btnSelected = null;
            switch (v.getId()) {
                case R.id.mFriendship:
                    getMusic("friendship");
                    btnSelected = this.mFriendship;
                    break;
                case R.id.mGujarati:
                    getMusic("gujarati");
                    btnSelected = this.mGujarati;
                    break;
                case R.id.mKannada:
                    getMusic("kannada");
                    btnSelected = this.mKannada;
                    break;
                case R.id.mKrishna:
                    getMusic("krishna");
                    btnSelected = this.mKrishna;
                    break;
                case R.id.mLove:
                    getMusic("love");
                    btnSelected = this.mLove;
                    break;
                case R.id.mMalayalam:
                    getMusic("malayalam");
                    btnSelected = this.mMalayalam;
                    break;
                case R.id.mPunjabi:
                    getMusic("punjabi");
                    btnSelected = this.mPunjabi;
                    break;
                case R.id.mTamil:
                    getMusic("tamil");
                    btnSelected = this.mTamil;
                    break;
                case R.id.mTelugu:
                    getMusic("telugu");
                    btnSelected = this.mTelugu;
                    break;
                // Any id not listed returns before refreshCategory, so neither the highlight nor
                // selectedCtegory changes.
                default:
                    return;
            }
            refreshCategory(btnSelected);
            // Updated only after a known category has been loaded and highlighted.
            this.selectedCtegory = v.getId();
        }
    }

    /**
     * Stops the listeners of the category shown so far, clears the shared list and listens on
     * "audio/<category>". For example, "love" reads the node "audio/love".
     */
    public void getMusic(final String musicCatogory) {


        // Any exception while setting up the reference or the listeners is only logged.
        try {
            // Must run before reference is replaced, since it detaches the listeners from the old
            // reference.
            removeListeners();
            // The old category's songs leave the list here, but the adapter is not told until the
            // first child of the new category arrives.
            list.clear();
            reference = FirebaseDatabase.getInstance().getReference().child("audio/" + musicCatogory);
            loader.ShowDialog(activity);
            // The value listener only closes the loader once the node's data has arrived (or the
            // read failed). The child listener below is what fills the list.
            valueListener = reference.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    loader.DismissDialog(activity);
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    loader.DismissDialog(activity);
                }
            });
            childListener = reference.addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
                    // Maps the child's fields onto a Song and appends it in the order the children
                    // are delivered.
                    Song data = snapshot.getValue(Song.class);
                    list.add(data);
                    adapter.notifyDataSetChanged();
                }

                // Changes, removals and moves under the node are not reflected in the list.
                @Override
                public void onChildChanged(DataSnapshot snapshot, String previousChildName) {

                }

                @Override
                public void onChildRemoved(DataSnapshot snapshot) {

                }

                @Override
                public void onChildMoved(DataSnapshot snapshot, String previousChildName) {

                }

                @Override
                public void onCancelled(DatabaseError error) {

                }
            });
        } catch (Exception e) {
            Log.d("HB_TAG_Music_Data_Fatch", "some kind of error");
        }
    }

    /**
     * reference is null only before the first getMusic call; after that both listeners are always
     * set together. Detaching them stops late events from an old category from appending to the
     * list.
     */
    private void removeListeners() {
        if (reference != null) {
            reference.removeEventListener(valueListener);
            reference.removeEventListener(childListener);
        }
    }

    /**
     * Detaches the database listeners so no callback updates the adapter of a destroyed activity.
     * The player is released only when it is playing, and the reference is dropped either way.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        removeListeners();
        if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.release();
        }
        this.mediaPlayer = null;
    }

    public void onPause() {
        super.onPause();
        if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.pause();
        }
    }

    public void onResume() {
        super.onResume();
        if (this.mediaPlayer != null && !this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.start();
        }
    }

    /**
     * Code 3 matches the request made in checkPermisson. At the first denied entry the method
     * shows a dialog (only if the system allows a rationale) and then returns, so later entries
     * are not looked at. Each granted entry before it calls writeFileToStorage, which returns
     * early once the watermark exists. No download is restarted here, so the user taps the song
     * again.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 3) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(permissions[i])) {
                        new AlertDialog.Builder(this).setTitle("Permmission Alert").setMessage("Please Give Permmission To Access Files").setPositiveButton("Allow", new
                                DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                PermissionUtils.goToAppSettings(MusicSelectActivity.this);
                                    }
                                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                    }
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    writeFileToStorage();
                }
            }
        }



    }

    // Downloads the selected song into the music directory, reporting progress in percent
    public final class MusicDownloadTask extends AsyncTask<String, String, String> {

        /**
         * Returns the written file's path on success and null on any failure; onPostExecute treats
         * null as failure.
         */
        protected String doInBackground(String... aurl) {
            int count;
            // Built the same way as musicPath in the tap listener and checked again, because this
            // path is rebuilt from mData.
            File outFile = new File(AppUtils.getMusicDerectory() + "/" + MusicSelectActivity.this.mData.getName() + ".mp3");
            if (!isInMusicDirectory(outFile)) {
                return null;
            }
            try {
                if (!AppUtils.getMusicDerectory().exists()) {
                    AppUtils.getMusicDerectory().mkdir();
                }
                URL url = new URL(aurl[0]);
                // This first connection supplies only the content length for the percentage; the
                // body is read through url.openStream below.
                URLConnection conexion = url.openConnection();
                conexion.connect();
                // -1 when the server sends no length.
                int lenghtOfFile = conexion.getContentLength();
                // Both streams are closed when the copy ends, on failure too.
                try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
                     OutputStream output = new FileOutputStream(outFile)) {
                    byte[] data = new byte[1024];
                    long total = 0;
                    while (true) {
                        count = input.read(data);
                        if (count == -1) {
                            break;
                        }
                        total += count;
                        // Percent of bytes received. For example, 512 of 2048 bytes gives
                        // 100*512/2048 = 25. Multiplying in long before dividing avoids int overflow
                        // and truncation to 0. Without a known length (-1 or 0) no percent is shown.
                        if (lenghtOfFile > 0) {
                            publishProgress("" + ((int) ((100 * total) / lenghtOfFile)));
                        }
                        output.write(data, 0, count);
                    }
                    output.flush();
                }
                // A non-null path tells onPostExecute to return musicPath.
                return outFile.getPath();
            } catch (Exception e) {
                // A partial file is removed so that a later tap does not find it and return a
                // truncated song as already downloaded.
                if (outFile.exists()) {
                    outFile.delete();
                }
                Log.e("Error: ", e.getMessage());
            }
            return null;
        }

        /**
         * The percent travels as a String, the task's progress type, and is parsed back to an int
         * here.
         */
        protected void onProgressUpdate(String... progress) {
            setProgressto(Integer.parseInt(progress[0]));
        }

        /**
         * Closes the progress dialog and finishes with musicPath. If no dialog exists, or the
         * download failed (a null result), the activity stays open.
         */
        protected void onPostExecute(String result) {
            if (MusicSelectActivity.this.dialog != null) {
                MusicSelectActivity.this.dialog.dismiss();
                if (result != null) {
                    MusicSelectActivity.this.setResultforIntent(MusicSelectActivity.this.musicPath);
                }
            }
        }

        /**
         * Runs on the UI thread before doInBackground, so the dialog and its progress bar exist
         * before the first progress update.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            MusicSelectActivity.this.showDownloadDialog();
            if (MusicSelectActivity.this.dialog != null) {
                MusicSelectActivity.this.dialog.show();
            }
        }
    }

    /**
     * The toolbar's up arrow acts as back and finishes without setResult, so the caller gets
     * RESULT_CANCELED.
     */
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
   /**
    * prb_download_progress is set by showDownloadDialog; the null check on dialog guards calls
    * made before any dialog exists.
    */
   public void setProgressto(int progress) {
        if (this.dialog != null) {
            this.prb_download_progress.setProgress(progress);
        }
    }

}
