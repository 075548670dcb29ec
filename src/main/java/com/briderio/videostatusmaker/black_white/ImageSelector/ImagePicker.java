/*
 * Lets the user pick up to a caller-set number of device photos and hands their paths back. Albums
 * are read once in onCreate; tapping an album puts its photo list into the grid. Each grid tap
 * adds a path to selectedPaths and to the strip. A removal in the strip deletes from selectedPaths
 * by position. The two lists stay in step only through these two listeners, and the done button
 * returns whatever selectedPaths holds at that moment.
 */
package com.briderio.videostatusmaker.black_white.ImageSelector;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briderio.videostatusmaker.R;
import com.briderio.videostatusmaker.black_white.ImageSelector.adapter.AlbumAdapter;
import com.briderio.videostatusmaker.black_white.ImageSelector.adapter.ImageAdapter;
import com.briderio.videostatusmaker.black_white.ImageSelector.adapter.SelectedImageAdapter;
import com.briderio.videostatusmaker.black_white.ImageSelector.listener.OnImageRemoveListener;
import com.briderio.videostatusmaker.black_white.ImageSelector.listener.OnImageSelectListener;
import com.briderio.videostatusmaker.black_white.ImageSelector.listener.OnItemClickListener;
import com.briderio.videostatusmaker.util.AppUtils;

import java.util.ArrayList;

/**
 * Albums on the left, the tapped album's photos on the right, the picked ones in the strip below.
 * Done returns the picked "file://" paths under "result"; back returns RESULT_CANCELED.
 */
public class ImagePicker extends AppCompatActivity {
    /**
     * Defaults to 0 when the extra is missing, so then every tap is refused with the toast, since
     * 0 >= 0.
     */
    private int maxCount;
    /**
     * Paths in the order they were tapped; nothing checks for duplicates, so a photo tapped twice
     * is stored twice and counts twice toward maxCount.
     */
    private final ArrayList<String> selectedPaths = new ArrayList<>();
    private ImageAdapter imageAdapter;
    private SelectedImageAdapter selectedImageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_picker);
        // The caller sets how many photos may be picked.
        maxCount = getIntent().getIntExtra(AppUtils.ImageKey, 0);

        // Read only once; later album taps reuse these lists, so photos added while the screen is
        // open do not show up.
        ArrayList<AlbumLoader.Album> albums = AlbumLoader.loadAlbums(this);

        RecyclerView rvAlbum = findViewById(R.id.rv_picker_album);
        rvAlbum.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        AlbumAdapter albumAdapter = new AlbumAdapter(this);
        albumAdapter.setItemclick(new OnItemClickListener() {
            @Override
            public void itemclick(AlbumLoader.Album album, int position) {
                // imageAdapter is assigned further down, but taps only arrive after onCreate
                // returns, so it is set by then.
                imageAdapter.setData(album.photos);
            }
        });
        rvAlbum.setAdapter(albumAdapter);
        albumAdapter.setData(albums);

        RecyclerView rvImage = findViewById(R.id.rv_picker_image);
        rvImage.setLayoutManager(new GridLayoutManager(this, 3));
        imageAdapter = new ImageAdapter(this);
        imageAdapter.setImageSelect(new OnImageSelectListener() {
            @Override
            public void OnSelect(String path) {
                // With maxCount 3 and three paths already held, a fourth tap shows the toast and
                // adds nothing; removing one in the strip frees the slot again.
                if (selectedPaths.size() >= maxCount) {
                    Toast.makeText(ImagePicker.this, "You can select only " + maxCount + " photos", Toast.LENGTH_SHORT).show();
                    return;
                }
                selectedPaths.add(path);
                // selectedImageAdapter is also created below this listener, which works for the
                // same reason: no tap can come before onCreate ends.
                selectedImageAdapter.setData(path);
            }
        });
        rvImage.setAdapter(imageAdapter);
        // The first album's photos show until another album is tapped.
        if (!albums.isEmpty()) {
            imageAdapter.setData(albums.get(0).photos);
        }

        RecyclerView rvSelected = findViewById(R.id.rv_picker_selected);
        rvSelected.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        selectedImageAdapter = new SelectedImageAdapter(this);
        selectedImageAdapter.setOnImageRemove(new OnImageRemoveListener() {
            @Override
            public void OnRemove(int position) {
                // Removing by index only works if the strip's position n matches the nth path
                // appended here, so both lists must grow and shrink in the same order.
                selectedPaths.remove(position);
            }
        });
        rvSelected.setAdapter(selectedImageAdapter);

        findViewById(R.id.btn_picker_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedPaths.isEmpty()) {
                    Toast.makeText(ImagePicker.this, "Select at least one photo", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent result = new Intent();
                // Copied, so the result intent does not share the activity's live list.
                result.putStringArrayListExtra("result", new ArrayList<>(selectedPaths));
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Cancels even when photos were picked, so the caller gets no paths from the back button.
        setResult(RESULT_CANCELED);
        finish();
    }
}
