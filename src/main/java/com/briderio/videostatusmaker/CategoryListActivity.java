/*
 * Shows a two-column grid of LinkItem entries read from Firebase Realtime Database under "theme/"
 * plus a category taken from the "title" extra. onCreate sets up the toolbar and grid, then either
 * calls getTheme at once or, when offline, shows a dialog whose skip button calls it later.
 * getTheme clears the shared list and attaches listeners to the category's node. Each added child
 * is appended to that list, and the adapter is set again. onDestroy detaches the listener pair
 * stored by the most recent getTheme call.
 */
package com.briderio.videostatusmaker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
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
import com.briderio.videostatusmaker.adapter.ThumbAdapter;
import com.briderio.videostatusmaker.model.LinkItem;
import com.briderio.videostatusmaker.util.AppUtils;

import java.util.ArrayList;
import java.util.Locale;

public class CategoryListActivity extends AppCompatActivity {
    private Activity activity;
    private String title;
    private String category;
    private TextView tv_title;
    private Toolbar toolbar;

    private RecyclerView rv_vieolist;
    private ThumbAdapter mAdapter;
    private GridLayoutManager manager;
    private DatabaseReference reference;
    private ValueEventListener valueListener;
    private ChildEventListener childListener;
    /**
     * The same list object is handed to ThumbAdapter in onCreate; getTheme clears it and child
     * events append to it.
     */
    private ArrayList<LinkItem> list = new ArrayList<>();

    private AlertDialog.Builder alert;


    /**
     * Builds a non-cancelable dialog from offline_dialog, so btn_skip is its only exit, and only
     * while a network is available.
     */
    private void showOfflineDialog() {
        alert = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.offline_dialog, null, false);
        Button button = (Button) view.findViewById(R.id.btn_skip);
        alert.setView(view);
        alert.setCancelable(false);
        dialog = alert.create();
        // The window background is made transparent so only the inflated layout's own background
        // shows around the content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skip closes the dialog and loads the grid only once a network is available;
                // otherwise tapping does nothing.
                if (AppUtils.isConnectedToNetwork(activity)) {
                    dialog.dismiss();
                    getTheme(category);
                }
            }
        });
        dialog.show();
    }

    /**
     * Assigned in showOfflineDialog and read by the skip button's listener to dismiss the dialog.
     */
    private Dialog dialog;


    /**
     * Reads the node "theme/" + key; for example, key "love" reads "theme/love". The list is
     * cleared first, so a repeated call starts from an empty grid and does not keep earlier
     * entries.
     */
    public void getTheme(String key) {
        try {
            list.clear();
            reference = FirebaseDatabase.getInstance().getReference().child("theme/" + key);
            // Both callbacks are empty. The listener is stored only so onDestroy can remove it.
            valueListener = reference.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                }

                @Override
                public void onCancelled(DatabaseError error) {

                }
            });
            childListener = reference.addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String previousChildKey) {
                    // Firebase calls onChildAdded once for each child already present and then for
                    // each new one. Each snapshot is mapped to a LinkItem and appended in arrival
                    // order.
                    list.add(dataSnapshot.getValue(LinkItem.class));
                    // Setting the adapter again after every append makes the grid rebind to the
                    // list as it grows.
                    rv_vieolist.setAdapter(mAdapter);

                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String previousChildKey) {

                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {

                }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String previousChildKey) {

                }

                @Override
                public void onCancelled(DatabaseError error) {

                }
            });


        } catch (Exception e) {
            // Any exception while attaching listeners is only logged; the list stays cleared.
            Log.d("HB_TAG_Music_Data_Fatch", "some kind of error");
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_list);


        activity = CategoryListActivity.this;
        // The extra may be null, which leaves tv_title empty and selects the fallback category
        // below.
        title = getIntent().getStringExtra("title");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(title);
        // The title names the category, e.g. "Love" lists "theme/love"; with no title it is "love".
        category = title == null ? "love" : title.toLowerCase(Locale.ROOT);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_black));


        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().show();
        getSupportActionBar();


        rv_vieolist = (RecyclerView) findViewById(R.id.rv_vieolist);
        mAdapter = new ThumbAdapter(activity, list);
        // The grid has two columns.
        manager = new GridLayoutManager(activity, 2);
        rv_vieolist.setLayoutManager(manager);


        // Data loads at once when online; offline, the dialog's skip loads it once a network is
        // back.
        if (AppUtils.isConnectedToNetwork(getApplicationContext())) {
            getTheme(category);
        } else {
            showOfflineDialog();
        }
    }

    @Override
    protected void onDestroy() {
        // reference stays null when getTheme never ran, for example when the offline dialog was
        // never skipped, so there is nothing to detach.
        if (reference != null) {
            reference.removeEventListener(valueListener);
            reference.removeEventListener(childListener);
        }
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow acts like the back button and closes this screen.
        onBackPressed();
        return true;
    }
}
