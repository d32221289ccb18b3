/*
 * string looks up the identifier of that name in the app's own package. getIdentifier answers 0
 * when there is no such resource, and that 0 becomes null.
 */
package com.zalrevio.core.utils;

import android.content.Context;

/**
 * Looks up the app's resources by name.
 */
public class ResFinder {
    /**
     * The string resource of that name, null when the app has none.
     */
    public static String string(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }
}
