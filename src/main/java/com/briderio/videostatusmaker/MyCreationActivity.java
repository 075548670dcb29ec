/*
 * Shows the videos found under AppUtils.APP_DIRECTORY in a two-column grid and opens
 * VideoViewActivity for the tapped one, passing its URL in the "Result" extra. onCreate checks
 * both storage permissions. When either is missing it requests them with code 3 and
 * onRequestPermissionsResult loads the list; otherwise onCreate loads it directly. A null list
 * hides the grid and shows tv_videofound instead.
 */
package com.briderio.videostatusmaker;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briderio.videostatusmaker.adapter.NativeAdAdapter;
import com.briderio.videostatusmaker.model.ThemeItem;
import com.briderio.videostatusmaker.listeners.ThemeItemClickListener;
import com.briderio.videostatusmaker.util.AppUtils;
import com.briderio.videostatusmaker.util.PermissionUtils;

import java.util.ArrayList;

public class MyCreationActivity extends AppCompatActivity {
     TextView tv_videofound;
    RecyclerView view_videolist;
    NativeAdAdapter adapter;
    Toolbar toolbar;
    /**
     * Starts empty and is replaced by the result of AppUtils.getDownloadVideo, which may be null.
     */
    ArrayList<ThemeItem> list = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_action_back));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().show();
        getSupportActionBar();

        view_videolist = (RecyclerView) findViewById(R.id.mRecyclerView);
        tv_videofound = (TextView) findViewById(R.id.tv_videofound);
        // Either permission missing leads to a request for both, and the list then loads only
        // after the grant.
        if (!PermissionUtils.hasPermission(this, PermissionUtils.permmisson[0]) || !PermissionUtils.hasPermission(this, PermissionUtils.permmisson[1])) {
            PermissionUtils.requestPermissions(MyCreationActivity.this, PermissionUtils.permmisson, 3);
        } else {
            list = AppUtils.getDownloadVideo(AppUtils.APP_DIRECTORY);
            // A null result is the only case that switches to the tv_videofound text; a non-null
            // list builds the adapter.
            if (list!=null) {
                setAdapter();
            }else{
                view_videolist.setVisibility(View.GONE);
                tv_videofound.setVisibility(View.VISIBLE);
            }
        }
        // The adapter only exists once the video list has been loaded; one built later, after the
        // permission grant, gets the same listener there.
        if (adapter != null) {
            adapter.setItemClickListener(new ThemeItemClickListener() {
                public void ItemClickListner(ThemeItem item) {
                    MyCreationActivity.this.startActivity(new Intent(MyCreationActivity.this, VideoViewActivity.class).putExtra("Result", item.getUrl()));
                }
            });
        }
    }

    /**
     * Each call creates a new adapter, so the tap listener has to be set again after every call.
     */
    private void setAdapter() {
        adapter = new NativeAdAdapter(this, list);
        view_videolist.setLayoutManager(new GridLayoutManager(this, 2));
        view_videolist.setAdapter(adapter);
    }

    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Code 3 matches the request made in onCreate. The loop stops at the first denied entry after
     * showing the settings dialog, but only when the system allows a rationale; otherwise it
     * returns silently and the screen stays empty.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 3) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(permissions[i])) {
                        new AlertDialog.Builder(this).setTitle("Permmission Alert").setMessage("Please Give Permmission To Access Files").setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                PermissionUtils.goToAppSettings(MyCreationActivity.this);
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
                    // Every granted entry reloads the videos and builds a new adapter, with the
                    // same tap listener as in onCreate.
                    list = AppUtils.getDownloadVideo(AppUtils.APP_DIRECTORY);
                    if (list!=null) {
                        setAdapter();
                        adapter.setItemClickListener(new ThemeItemClickListener() {
                            public void ItemClickListner(ThemeItem item) {
                                MyCreationActivity.this.startActivity(new Intent(MyCreationActivity.this, VideoViewActivity.class).putExtra("Result", item.getUrl()));
                            }
                        });
                    }else{
                        view_videolist.setVisibility(View.GONE);
                        tv_videofound.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
}
