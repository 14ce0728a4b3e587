/*
 * Loads a contact photo from a URI string through the ContentResolver, which handles both content:
 * and file: URIs, and returns null whenever no image can be had.
 */
package com.priririo.smartcontact.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtil {

    /**
     * Returns the photo at the given URI, or null when there is no URI or it cannot be read.
     */
    public static Bitmap loadContactPhoto(Context context, String uri) {
        if (uri == null) {
            return null;
        }
        // The stream is closed even when decoding fails. A missing file raises
        // FileNotFoundException, which is an IOException, so it also leads to null.
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri))) {
            // decodeStream returns null for data it cannot decode, so a file that is not an image
            // also yields null.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
