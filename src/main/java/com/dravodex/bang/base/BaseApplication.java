/*
 * Builds the shared image loader and four sets of display options in onCreate, so that screens can
 * use the static fields once the app has started.
 */
package com.dravodex.bang.base;

import android.app.Application;

import com.dravodex.bang.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Sets up the image loader and the display options that the screens share:
 * options (pictures), overOptions (head images), advOptions (banners), smallPhoto (thumbnails).
 */
public class BaseApplication extends Application {

    public static ImageLoader imageLoader;
    public static DisplayImageOptions options;
    public static DisplayImageOptions overOptions;
    public static DisplayImageOptions advOptions;
    public static DisplayImageOptions smallPhoto;

    @Override
    public void onCreate() {
        super.onCreate();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        // options, advOptions and smallPhoto are built alike with the same placeholder but kept as
        // separate objects.
        options = display(R.mipmap.jiatu).build();
        // Head images get a different placeholder and a rounded displayer with a 360-pixel corner
        // radius.
        overOptions = display(R.mipmap.huitouxiang).displayer(new RoundedBitmapDisplayer(360)).build();
        advOptions = display(R.mipmap.jiatu).build();
        smallPhoto = display(R.mipmap.jiatu).build();
    }

    private static DisplayImageOptions.Builder display(int placeholder) {
        // Uses one placeholder for loading, an empty url and a failure, with caching both in
        // memory and on disk.
        return new DisplayImageOptions.Builder().showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder).showImageOnFail(placeholder)
                .cacheInMemory(true).cacheOnDisk(true);
    }
}
