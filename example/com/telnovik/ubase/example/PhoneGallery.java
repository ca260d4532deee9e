// Stand-in for Android's media provider (MediaStore, authority "media"), which Robolectric lacks:
// insert adds a row (content://media/.../ID), openFile opens the row's file in the app's cache
// folder, query lists the rows with the size of their file and the mime type its first bytes show,
// as the media scanner would. The host registers it once:
// Robolectric.setupContentProvider(PhoneGallery.class, MediaStore.AUTHORITY).
package com.telnovik.ubase.example;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PhoneGallery extends ContentProvider {

    /**
     * Row URIs in insertion order. A row's id is its 1-based position at insert time, and its last
     * path segment names its file under the cache folder's gallery directory.
     */
    private final List<Uri> mRows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        Uri row = ContentUris.withAppendedId(uri, mRows.size() + 1);
        mRows.add(row);
        return row;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only the exact URIs handed out by insert are accepted, so the same id under another path
        // is refused.
        if (!mRows.contains(uri)) {
            throw new FileNotFoundException("no row " + uri);
        }
        File file = file(uri);
        // Creates the gallery folder on first open. A write mode such as "w" then creates the file
        // itself.
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_size", "mime_type"});
        for (Uri row : mRows) {
            File file = file(row);
            // A row whose file was never written reports size 0 and a null mime type.
            cursor.addRow(new Object[]{ContentUris.parseId(row), file.length(), mimeType(file)});
        }
        return cursor;
    }

    private File file(Uri row) {
        return new File(getContext().getCacheDir(), "gallery/" + row.getLastPathSegment());
    }

    private static String mimeType(File file) {
        byte[] head = new byte[4];
        try (InputStream in = new FileInputStream(file)) {
            // Files shorter than four bytes get no type, even a JPEG, which needs only two.
            if (in.read(head) < 4) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        // Masking with 0xff compares unsigned values, because Java bytes are signed, so 0xff reads
        // as -1 unmasked.
        if ((head[0] & 0xff) == 0xff && (head[1] & 0xff) == 0xd8) {
            return "image/jpeg";
        }
        if ((head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return "image/png";
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Delete and update leave the rows alone and report no rows affected.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
