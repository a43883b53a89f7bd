/*
 * Inserts a MediaStore image row, streams a JPEG into that row's URI, and deletes the row again
 * when writing fails.
 */
package com.draletor.app.utils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.OutputStream;

public class ImageUtility {

    /** Saves the bitmap as a JPEG named fileName in the gallery; false when it fails. */
    public static boolean saveImageToGallery(Context context, Bitmap bitmap, String fileName) {
        ContentValues values = new ContentValues();
        // ".jpg" is added unless the name already ends with it, so "photo" becomes "photo.jpg".
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName.endsWith(".jpg") ? fileName : fileName + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) return false;
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            if (out != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on a null stream, a failed compress or an exception; deleting the row keeps an
        // empty entry out of the gallery.
        context.getContentResolver().delete(uri, null, null);
        return false;
    }
}
