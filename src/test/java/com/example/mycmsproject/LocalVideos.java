package com.example.mycmsproject;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The device's media provider (authority "media") for a run: lists the local video files added here, which
 * exist on external storage, with id, title, path, duration (one minute per id) and size. It has no
 * thumbnails: a thumbnail request finds none and the app shows an empty picture.
 */
public class LocalVideos extends ContentProvider {
    private static final List<File> FILES = new ArrayList<File>();

    /** Registers the provider, listing two videos: lecture.mp4 (300 KB) and campus.mp4 (200 KB). */
    static void install() {
        FILES.clear();
        Robolectric.setupContentProvider(LocalVideos.class, MediaStore.AUTHORITY);
        add("lecture.mp4", 300 * 1024);
        add("campus.mp4", 200 * 1024);
    }

    /** Writes a video file of size bytes under Movies/ on external storage and lists it (ids in the order added). */
    public static void add(String name, int size) {
        File file = file(name);
        byte[] bytes = new byte[size];
        new Random(name.hashCode()).nextBytes(bytes);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        FILES.add(file);
    }

    /** The listed file with this name. */
    public static File file(String name) {
        return new File(Environment.getExternalStorageDirectory(), "Movies/" + name);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        List<File> byTitle = new ArrayList<File>(FILES);
        byTitle.sort((a, b) -> a.getName().compareTo(b.getName()));
        for (File file : byTitle) {
            int id = FILES.indexOf(file) + 1;
            cursor.newRow()
                    .add(MediaStore.Video.Media._ID, id)
                    .add(MediaStore.Video.Media.TITLE, file.getName().replaceFirst("\\.[^.]*$", ""))
                    .add(MediaStore.Video.Media.DATA, file.getAbsolutePath())
                    .add(MediaStore.Video.Media.DURATION, 60000 * id)
                    .add(MediaStore.Video.Media.SIZE, file.length());
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
