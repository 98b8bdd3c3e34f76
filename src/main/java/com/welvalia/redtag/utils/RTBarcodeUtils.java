/*
 * Turns a text into a barcode bitmap with ZXing's MultiFormatWriter, writing one pixel per matrix
 * cell: black where the cell is set and white elsewhere.
 */
package com.welvalia.redtag.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Draws barcodes with ZXing.
 */
public class RTBarcodeUtils {

    /**
     * Encodes the contents as a black-on-white bitmap of the given size. Returns null when there
     * is nothing to encode or the format cannot hold the contents.
     */
    public static Bitmap encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        if (contents == null || contents.length() == 0) {
            return null;
        }
        BitMatrix matrix;
        try {
            matrix = new MultiFormatWriter().encode(contents, format, width, height);
        } catch (IllegalArgumentException e) {
            return null;
        }
        // The matrix can come back at a size other than the requested one, so the bitmap takes the
        // matrix's own size.
        int matrixWidth = matrix.getWidth();
        int matrixHeight = matrix.getHeight();
        int[] pixels = new int[matrixWidth * matrixHeight];
        for (int y = 0; y < matrixHeight; y++) {
            // Row-major order: in a matrix 3 cells wide, cell (1, 2) lands at index 2 * 3 + 1 = 7.
            int offset = y * matrixWidth;
            for (int x = 0; x < matrixWidth; x++) {
                pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
        return bitmap;
    }
}
