package com.zennolix.app.lock.bolo.lazyloader;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * Lazy loader of theme previews. The uri is "drawable name:theme package", for example
 * "large_theme:com.example.theme"; the drawable of that name is read from the theme package's own
 * resources. A package without it (such as this app's own entry) keeps the placeholder.
 */
public class ThemeImageLoader extends ImageLoaderBase {

    public ThemeImageLoader(Context context, int placeholder) {
        super(context, placeholder);
    }

    @Override
    protected Bitmap loadBitmap(String uri) {
        int split = uri.indexOf(':');
        String name = uri.substring(0, split);
        String packageName = uri.substring(split + 1);
        try {
            Resources res = context.getPackageManager().getResourcesForApplication(packageName);
            int id = res.getIdentifier(name, "drawable", packageName);
            if (id == 0) {
                return null;
            }
            return toBitmap(res.getDrawable(id));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
