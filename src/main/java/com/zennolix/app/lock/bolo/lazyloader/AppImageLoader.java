package com.zennolix.app.lock.bolo.lazyloader;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

/**
 * Lazy loader of application icons. The uri passed to DisplayImage is the package name; an app
 * that is not installed keeps the placeholder.
 */
public class AppImageLoader extends ImageLoaderBase {

    public AppImageLoader(Context context, int placeholder) {
        super(context, placeholder);
    }

    @Override
    protected Bitmap loadBitmap(String packageName) {
        try {
            return toBitmap(context.getPackageManager().getApplicationIcon(packageName));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
