package com.briderio.videostatusmaker.black_white.ImageSelector;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Reads the device's photos from MediaStore and groups them by bucket (folder).
 */
public final class AlbumLoader {

    public static final class Photo {
        /**
         * Plain file path, without a "file://" prefix.
         */
        public final String path;

        Photo(String path) {
            this.path = path;
        }
    }

    public static final class Album {
        public final String bucketName;
        /**
         * The first photo the query returned for this bucket, i.e. its newest.
         */
        public Photo coverPhoto;
        public final ArrayList<Photo> photos = new ArrayList<>();

        Album(String bucketName) {
            this.bucketName = bucketName;
        }
    }

    /**
     * Albums in the order their newest photo appears, photos newest first. Empty when the query
     * gives no cursor.
     */
    @SuppressWarnings("deprecation")
    public static ArrayList<Album> loadAlbums(Context context) {
        LinkedHashMap<String, Album> albums = new LinkedHashMap<>();
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int bucketColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            while (cursor.moveToNext()) {
                String bucketName = cursor.getString(bucketColumn);
                Album album = albums.get(bucketName);
                if (album == null) {
                    album = new Album(bucketName);
                    albums.put(bucketName, album);
                }
                Photo photo = new Photo(cursor.getString(dataColumn));
                if (album.coverPhoto == null) {
                    album.coverPhoto = photo;
                }
                album.photos.add(photo);
            }
            cursor.close();
        }
        return new ArrayList<>(albums.values());
    }
}
