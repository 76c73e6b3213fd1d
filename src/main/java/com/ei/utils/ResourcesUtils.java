package com.ei.utils;

import android.content.Context;

/**
 * Looks resources up by name, for the names given by the server pages (layouts, view ids,
 * drawables) or built from preference keys. The ids are 0 when no resource has that name.
 */
public class ResourcesUtils {

    /**
     * @return the id of the drawable of that name, or 0
     */
    public static int getDrawableId(Context context, String name) {
        // Like every lookup here, a null name gives 0 without searching.
        return getIdentifier(context, name, "drawable");
    }

    /**
     * @return the id (R.id) of that name, or 0
     */
    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    /**
     * @return the id of the layout of that name, or 0
     */
    public static int getLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    /**
     * @return the value of the integer resource of that name, or null if there is none
     */
    public static Integer getInteger(Context context, String name) {
        int id = getIdentifier(context, name, "integer");
        // 0 means no integer of that name, which is told apart from a stored value of 0.
        if (id == 0) {
            return null;
        }
        return context.getResources().getInteger(id);
    }

    /**
     * @return the value of the bool resource of that name, or false if there is none
     */
    public static boolean getBoolean(Context context, String name) {
        int id = getIdentifier(context, name, "bool");
        if (id == 0) {
            // A missing bool cannot be told apart from one set to false.
            return false;
        }
        return context.getResources().getBoolean(id);
    }

    private static int getIdentifier(Context context, String name, String type) {
        // A null name gives 0 without any lookup.
        if (name == null) {
            return 0;
        }
        // Only resources of the application's own package are searched, not those of the platform.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
