// Stand-in for the Mobile Vision API (com.google.android.gms:play-services-vision), which does its
// work through the Google Play services app, which these machines lack. Decoding is done by ZXing
// core (MultiFormatReader, CODE_128 only when asked, else every format), on the frame's NV21
// luminance as given and, when nothing is found, turned a quarter (a camera held upright sees a
// horizontal barcode standing).
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public class BarcodeDetector extends Detector<Barcode> {

    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);

    private BarcodeDetector(int formats) {
        // Only the CODE_128 bit is read. Asking for any other format leaves every format possible,
        // where the real detector limits itself to the formats asked for.
        if ((formats & Barcode.CODE_128) != 0) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.CODE_128));
        }
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    public static class Builder {
        private int formats;

        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int formats) {
            this.formats = formats;
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector(formats);
        }
    }

    /** At most one barcode per frame, under key 0. */
    @Override
    public SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> found = new SparseArray<>();
        int width = frame.getWidth();
        int height = frame.getHeight();
        ByteBuffer data = frame.getGrayscaleImageData();
        byte[] luminance = new byte[data.remaining()];
        data.duplicate().get(luminance);
        if (width <= 0 || height <= 0 || luminance.length < width * height) {
            return found;
        }
        Result result = decode(new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false));
        if (result == null) {
            result = decode(new PlanarYUVLuminanceSource(quarterTurn(luminance, width, height), height, width, 0, 0, height, width, false));
        }
        if (result != null) {
            found.put(0, new Barcode(result.getText()));
        }
        return found;
    }

    /** Clockwise: the result is height wide and width high. */
    private static byte[] quarterTurn(byte[] luminance, int width, int height) {
        byte[] turned = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                turned[x * height + (height - 1 - y)] = luminance[y * width + x];
            }
        }
        return turned;
    }

    private Result decode(LuminanceSource source) {
        MultiFormatReader reader = new MultiFormatReader();
        try {
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (ReaderException e) {
            return null;
        }
    }
}
