/*
 * Caches, in a static field, the Resources of the context given to init and resolves string ids
 * through it. getString before any init throws NullPointerException, and a later init switches the
 * language.
 */
package app.common.util.res;

import android.content.Context;
import android.content.res.Resources;

/**
 * Gives strings, the app's and android.R.string ones, in the language of the context last
 * passed to init.
 */
public final class LocalizedStrings {
    private static Resources resources;

    public static void init(Context context) {
        resources = context.getResources();
    }

    public static String getString(int id) {
        return resources.getString(id);
    }
}
