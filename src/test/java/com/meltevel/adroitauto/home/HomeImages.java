package com.meltevel.adroitauto.home;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.OpenableColumns;

import org.robolectric.Robolectric;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * The phone's gallery as the image picker hands its pictures on (content://AUTHORITY/name.png): the provider
 * answers name and size, the content resolver serves the bytes.
 */
public class HomeImages extends ContentProvider {

    static final String AUTHORITY = "com.meltevel.adroitauto.home.images";
    private static final byte[] PNG = png();

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Puts a picture in the gallery and returns its content Uri. */
    static Uri picture(Context context, String name) {
        Robolectric.setupContentProvider(HomeImages.class, AUTHORITY);
        Uri uri = Uri.parse("content://" + AUTHORITY + "/" + name + ".png");
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(PNG));
        return uri;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String[] columns = projection != null ? projection : new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        Object[] row = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            row[i] = OpenableColumns.SIZE.equals(columns[i]) ? (Object) (long) PNG.length
                    : "mime_type".equals(columns[i]) ? "image/png" : uri.getLastPathSegment();
        }
        MatrixCursor c = new MatrixCursor(columns);
        c.addRow(row);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
