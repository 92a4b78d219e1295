/*
 * Starts the app's shared services and holds the application context in a static field for code
 * that has no context of its own. onCreate stores the context first, then readies DownloadHelper
 * and the image loader with its default configuration. The Roboto getters share a cache keyed by
 * asset path, so each typeface file is read from assets at most once.
 */
package com.dk.dk15minutesapp;

import Managers.DownloadHelper;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;

/**
 * The application: keeps the context for the managers, readies the download helper and the image
 * loader, and loads the Roboto typefaces from assets once each.
 */
public class MSApplication extends Application {

    private static Context mContext;
    private static HashMap<String, Typeface> mTypefaces = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, because getContext and getRoboto read this field and would see
        // null before onCreate runs.
        mContext = getApplicationContext();
        DownloadHelper.getInstance().init();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * Builds the asset path from the weight, for example "Bold" gives "Roboto/Roboto-Bold.ttf".
     * The first call for a path loads the file; later calls return the same Typeface from the map.
     */
    private static Typeface getRoboto(String weight) {
        String path = "Roboto/Roboto-" + weight + ".ttf";
        if (!mTypefaces.containsKey(path)) {
            mTypefaces.put(path, Typeface.createFromAsset(mContext.getAssets(), path));
        }
        return mTypefaces.get(path);
    }

    public static Typeface getRobotoRegular() {
        return getRoboto("Regular");
    }

    public static Typeface getRobotoBold() {
        return getRoboto("Bold");
    }

    public static Typeface getRobotoLight() {
        return getRoboto("Light");
    }

    public static Typeface getRobotoLightItalic() {
        return getRoboto("LightItalic");
    }

    public static Typeface getRobotoMedium() {
        return getRoboto("Medium");
    }
}
