package com.belrelix.app.pro.nim.avchat;

import android.content.Context;

import java.io.File;

/**
 * Where the call screens' images are cached: cacheDir, or the app's cache folder when null.
 */
public class ImageLoaderKit {
    private final Context context;
    private final File cacheDir;

    public ImageLoaderKit(Context context, File cacheDir) {
        this.context = context;
        this.cacheDir = cacheDir != null ? cacheDir : new File(context.getCacheDir(), "image");
    }
}
