// Stand-in for the Mobile Vision API (com.google.android.gms:play-services-vision), which does its
// work through the Google Play services app, which these machines lack. A frame is NV21 image data
// with its width and height.
package com.google.android.gms.vision;

import android.graphics.ImageFormat;

import java.nio.ByteBuffer;

public class Frame {

    private ByteBuffer imageData;
    private int width;
    private int height;

    private Frame() {
    }

    public static class Builder {
        private final Frame frame = new Frame();

        /** Only ImageFormat.NV21 is taken. */
        public Builder setImageData(ByteBuffer data, int width, int height, int format) {
            // The real builder also takes NV16 and YV12. Other formats throw in both.
            if (format != ImageFormat.NV21) {
                throw new IllegalArgumentException("Unsupported image format: " + format);
            }
            frame.imageData = data;
            frame.width = width;
            frame.height = height;
            return this;
        }

        public Frame build() {
            if (frame.imageData == null) {
                throw new IllegalStateException("Missing image data");
            }
            return frame;
        }
    }

    /** The NV21 data: its first width*height bytes are the luminance. */
    public ByteBuffer getGrayscaleImageData() {
        return imageData;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
