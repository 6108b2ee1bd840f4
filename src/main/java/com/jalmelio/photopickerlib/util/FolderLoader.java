/*
 * load keeps the callback and asks the activity's LoaderManager for a CursorLoader under loaderId.
 * Each finished cursor is folded into a new FolderInfo list for the callback. A repeat load with
 * the same id reuses the existing loader, so it only swaps the callback and may be answered at
 * once with the last result.
 */
package com.jalmelio.photopickerlib.util;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.jalmelio.photopickerlib.R;
import com.jalmelio.photopickerlib.model.FolderInfo;
import com.jalmelio.photopickerlib.model.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's pictures from the media store, newest first, and groups them by folder. The
 * first folder holds every picture; the others follow in the order of their newest picture. The
 * callback runs again whenever the media store changes.
 */
public class FolderLoader implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * onLoadFinished reads these by index 0, 1 and 2, so reordering them changes which value
     * becomes the path, the name and the time.
     */
    private static final String[] PROJECTION = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED};

    public interface FolderCallback {
        void onFoldersLoaded(List<FolderInfo> folders);
    }

    private FragmentActivity activity;
    private int loaderId;
    private FolderCallback callback;

    public FolderLoader(FragmentActivity activity, int loaderId) {
        this.activity = activity;
        this.loaderId = loaderId;
    }

    /**
     * The callback is stored before initLoader because a loader that already has data can deliver
     * it inside that call, and onLoadFinished uses callback without a null check.
     */
    public void load(FolderCallback callback) {
        this.callback = callback;
        activity.getSupportLoaderManager().initLoader(loaderId, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The descending DATE_ADDED order is what sorts both each folder and the folder list.
        return new CursorLoader(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_ADDED + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        FolderInfo all = new FolderInfo(activity.getString(R.string.all_images), "");
        // Insertion order, unlike a HashMap, keeps the folders in the order their newest picture
        // was met.
        Map<String, FolderInfo> folders = new LinkedHashMap<>();
        // A null or empty cursor still yields a list holding just the empty all-pictures entry.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String path = cursor.getString(0);
                ImageItem image = new ImageItem(path, cursor.getString(1), cursor.getLong(2));
                all.getImages().add(image);
                File dir = new File(path).getParentFile();
                // A path with no parent stays in the all-pictures entry only; continue in a
                // do-while still runs moveToNext, so the loop advances.
                if (dir == null) continue;
                // Keyed by absolute path, so two folders both named Camera in different places
                // stay separate.
                FolderInfo folder = folders.get(dir.getAbsolutePath());
                if (folder == null) {
                    folder = new FolderInfo(dir.getName(), dir.getAbsolutePath());
                    folders.put(dir.getAbsolutePath(), folder);
                }
                folder.getImages().add(image);
            } while (cursor.moveToNext());
        }
        List<FolderInfo> list = new ArrayList<>();
        list.add(all);
        list.addAll(folders.values());
        callback.onFoldersLoaded(list);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
