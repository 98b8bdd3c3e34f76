/*
 * Reads the EXIF orientation tag from a photo file and applies the matching rotation or mirror to
 * an already decoded bitmap, returning a new upright bitmap. The original is recycled whenever a
 * new one is made, so callers must use only the returned bitmap.
 */
package com.welvalia.redtag.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.media.ExifInterface;

import java.io.IOException;

/**
 * Turns a decoded photo upright according to the EXIF orientation of its file.
 */
public class RTExifUtils {

    /**
     * Returns the bitmap rotated (and mirrored where EXIF says so) to the orientation stored in
     * the file at filePath. Returns the bitmap unchanged when the file has no orientation or
     * cannot be read.
     */
    public static Bitmap rotateBitmap(String filePath, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int orientation;
        try {
            orientation = new ExifInterface(filePath).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
            // An unreadable file leaves the bitmap as it is, and it is not recycled.
            return bitmap;
        }

        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setRotate(180);
                // postScale applies after the rotation: a half turn followed by a left-right
                // mirror gives a top-bottom flip.
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                // A quarter turn clockwise, then a left-right mirror.
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            default:
                // Normal, undefined or unknown values need no change, so the same bitmap comes
                // back without a copy.
                return bitmap;
        }
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can hand back the source itself, and recycling it then would ruin the
        // returned bitmap.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
