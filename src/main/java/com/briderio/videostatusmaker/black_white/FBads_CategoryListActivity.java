package com.briderio.videostatusmaker.black_white;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.briderio.videostatusmaker.R;
import com.briderio.videostatusmaker.black_white.adapter.FacebookMenuAdapter;
import com.briderio.videostatusmaker.black_white.model.MediaItem;
import com.briderio.videostatusmaker.util.AppUtils;
import com.briderio.videostatusmaker.util.ItemSelectListener;

import java.util.ArrayList;
import java.util.Random;

/**
 * Grid of the status videos under one category node, opened from a VideoListActivity tile with
 * the node key in "Category" and the heading in "Title". Items are read like VideoListActivity
 * reads "love", and a tap opens VideoPreviewActivity with the item under "MyClass".
 * GGLads_CategoryListActivity is the same screen with the Google-ads adapter.
 */
public class FBads_CategoryListActivity extends AppCompatActivity {

    private ArrayList<MediaItem> mData = new ArrayList<>();
    /**
     * Icon strings from the "thums" node; one is picked at random as each item's thumbnail.
     */
    private ArrayList<String> mThumb = new ArrayList<>();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;
    /** The child listeners on "thums" and the category, removed when the screen is destroyed. */
    private ChildEventListener thumbListener, itemListener;

    /**
     * The grid adapter; every seventh row of it is an ad row.
     */
    protected RecyclerView.Adapter<RecyclerView.ViewHolder> createAdapter(ArrayList<MediaItem> data, ItemSelectListener listener) {
        return new FacebookMenuAdapter(this, data, listener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bw_category_list);

        Toolbar toolbar = findViewById(R.id.bw_category_toolbar);
        toolbar.setTitle(getIntent().getStringExtra("Title"));
        toolbar.setTitleTextColor(getResources().getColor(R.color.White));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_action_back));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The same grid as VideoListActivity: eight spans, every seventh item (an ad row) takes
        // the whole row and the others half of it.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 8);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position % 7 == 6 ? 8 : 4;
            }
        });
        RecyclerView recyclerView = findViewById(R.id.bw_category_list);
        recyclerView.setLayoutManager(gridLayoutManager);
        mAdapter = createAdapter(mData, new ItemSelectListener() {
            @Override
            public void Listener(MediaItem item) {
                startActivity(new Intent(FBads_CategoryListActivity.this, VideoPreviewActivity.class).putExtra("MyClass", item));
            }
        });
        recyclerView.setAdapter(mAdapter);

        final String category = getIntent().getStringExtra("Category");
        final DatabaseReference thums = FirebaseDatabase.getInstance().getReference().child("thums");
        thums.addChildEventListener(thumbListener = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                mThumb.add(snapshot.child("icon").getValue().toString());
            }
            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) { }
            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) { }
            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) { }
            @Override
            public void onCancelled(@NonNull DatabaseError error) { }
        });
        // The value event comes after the icons' child events, so mThumb is filled before the
        // category's items are read.
        thums.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot datasnapshot) {
                FirebaseDatabase.getInstance().getReference().child(category).addChildEventListener(itemListener = new ChildEventListener() {
                    @Override
                    public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                        mData.add(new MediaItem(snapshot.child("name").getValue().toString(), snapshot.child("image").getValue().toString(), snapshot.child("video").getValue().toString(), (mThumb.isEmpty() ? null : mThumb.get(new Random().nextInt(mThumb.size()))), AppUtils.frames[new Random().nextInt(AppUtils.frames.length)]));
                        mAdapter.notifyDataSetChanged();
                    }
                    @Override
                    public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) { }
                    @Override
                    public void onChildRemoved(@NonNull DataSnapshot snapshot) { }
                    @Override
                    public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) { }
                    @Override
                    public void onCancelled(@NonNull DatabaseError error) { }
                });
            }
            @Override
            public void onCancelled(@NonNull DatabaseError error) { }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FirebaseDatabase.getInstance().getReference().child("thums").removeEventListener(thumbListener);
        if (itemListener != null) {
            FirebaseDatabase.getInstance().getReference().child(getIntent().getStringExtra("Category")).removeEventListener(itemListener);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
