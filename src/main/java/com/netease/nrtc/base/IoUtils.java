package com.netease.nrtc.base;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {

    /**
     * Closes a stream that may be null; a failure to close is ignored.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
