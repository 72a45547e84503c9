/*
 * Describes one camera capture mode: width, height and an fps range, always in NV21. Frame size is
 * computed lazily from the NV21 bits per pixel and then cached. Equality and hashing use width,
 * height and fps range only, since the image format cannot differ between instances.
 */
package com.netease.nrtc.video.capture;

import android.graphics.ImageFormat;

public class CaptureFormat {

    public final int width;
    public final int height;
    public final FpsRange fpsRange;
    private final int imageFormat = ImageFormat.NV21;
    /**
     * 0 means not yet computed; for a zero width or height the result stays 0 and is recomputed on
     * each call.
     */
    private int cachedFrameSize = 0;

    public CaptureFormat(int width, int height, FpsRange fpsRange) {
        this.width = width;
        this.height = height;
        this.fpsRange = fpsRange;
    }

    public int getFrameSize() {
        if (this.cachedFrameSize == 0) {
            this.cachedFrameSize = calculateFrameSize(this.width, this.height, this.imageFormat);
        }

        return this.cachedFrameSize;
    }

    public int getImageFormat() {
        return this.imageFormat;
    }

    private static int calculateFrameSize(int width, int height, int format) {
        // NV21 uses 12 bits per pixel, so 640x480 gives 640*480*12/8 = 460800 bytes; any other
        // format throws, though imageFormat is fixed to NV21 here.
        if (format != ImageFormat.NV21)
            throw new UnsupportedOperationException("Don\'t know how to calculate the frame size of non-NV21 image formats.");
        else
            return width * height * ImageFormat.getBitsPerPixel(format) / 8;
    }

    public String toString() {
        return this.width + "x" + this.height + "@" + this.fpsRange;
    }

    public boolean equals(Object other) {
        boolean result;
        if (other instanceof CaptureFormat) {
            CaptureFormat format = (CaptureFormat) other;
            result = this.width == format.width && this.height == format.height && this.fpsRange.equals(format.fpsRange);
        } else
            result = false;

        return result;
    }

    public int hashCode() {
        int hash = 251 * (65497 * this.width + this.height) + 1;
        return hash + this.fpsRange.hashCode();
    }

    /**
     * Bounds are in thousandths of a frame per second, as toString shows: FpsRange(15000, 30000)
     * prints [15.0:30.0].
     */
    public static class FpsRange {
        public int min;
        public int max;

        public FpsRange(int min, int max) {
            this.min = min;
            this.max = max;
        }

        public String toString() {
            return "[" + (float) this.min / 1000.0F + ":" + (float) this.max / 1000.0F + "]";
        }

        public boolean equals(Object other) {
            boolean result;
            if (other instanceof FpsRange) {
                FpsRange range = (FpsRange) other;
                result = this.min == range.min && this.max == range.max;
            } else
                result = false;

            return result;
        }

        public int hashCode() {
            int hash = 65537 * this.min + 1;
            return hash + this.max;
        }
    }
}
