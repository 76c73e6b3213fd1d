package com.ei.smm.configuration;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.ei.EIApplication;
import com.ei.bo.EIMenuEntry;
import com.ei.smm.R;
import com.ei.smm.controls.activities.SMMMenuActivity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Configuration du menu
 */
public class MenuConfiguration {

    /**
     * Built on the first call and cached after that, so later changes to the resources are not
     * seen.
     */
    private static ArrayList<EIMenuEntry> entries;

    /**
     * Permet de recuperer le menu de l'application
     */
    public static ArrayList<EIMenuEntry> getMenuEntries() {
        // The null check is not synchronized, so it relies on being called from a single thread.
        if (entries == null) {
            entries = new ArrayList<>();
            Context c = EIApplication.getResourcesContext();
            Resources res = c.getResources();
            TypedArray categoryGroupTitles = res.obtainTypedArray(R.array.menu_entries_titles);
            TypedArray categoryGroupUrls = res.obtainTypedArray(R.array.menu_entries_url);
            TypedArray categoryGroupDrawable = res.obtainTypedArray(R.array.menu_entries_drawables);

            // Checked before the loop so the loop can index all three arrays with the title count.
            checkMenuIntegrity(categoryGroupTitles, categoryGroupUrls, categoryGroupDrawable);

            for (int i = 0; i < categoryGroupTitles.length(); i++) {
                // Every entry opens SMMMenuActivity with its URL as the extra and no flags.
                addEntry(categoryGroupTitles.getString(i), categoryGroupDrawable.getDrawable(i), SMMMenuActivity.class, categoryGroupUrls.getString(i));
            }
        }
        return entries;
    }

    /**
     * Vérifie l'intégrité des resources, pour être sur que les arrays sont correctement remplies.
     * Lance une exception si ce n'est pas le cas
     */
    private static void checkMenuIntegrity(TypedArray categoryGroupTitles, TypedArray categoryGroupUrls, TypedArray categoryGroupDrawable) {
        // Throws RuntimeException on a null array or on differing lengths, so a bad resource setup
        // fails at the first menu load.
        if (categoryGroupTitles == null || categoryGroupUrls == null || categoryGroupDrawable == null) {
            // One of them is null which means they are wrong
            throw new RuntimeException("menu_entries_titles and/or menu_entries_url and/or menu_entries_drawables is/are null");
        } else if (categoryGroupTitles.length() != categoryGroupUrls.length() || categoryGroupTitles.length() != categoryGroupDrawable.length()) {
            // One of them is not the same size as the others, this is a problem
            throw new RuntimeException("menu_entries_titles and menu_entries_url and menu_entries_drawables must be of the same size");
        }
    }

    /**
     * Ajoute une cellule au menu en affectant n'importe quel Serializable en extra et une série de flags
     */
    private static EIMenuEntry addEntry(final String title, final Drawable icon, Class<?> actClass, Serializable extra, int... flags) {
        EIMenuEntry me = new EIMenuEntry(title, icon, actClass);
        if (extra != null) {
            me.addExtra("single_extra", extra);
        }
        for (int flag : flags) {
            me.addFlags(flag);
        }
        me.setListener(new EIMenuEntry.EIMenuEntryListener() {
            @Override
            public void onIntentToBeFired(EIMenuEntry entry, Intent i) {
                // Clears selection on every entry before marking the clicked one, so only one
                // entry stays selected.
                for (EIMenuEntry e : getMenuEntries()) {
                    e.setSelected(false);
                }
                entry.setSelected(true);
            }
        });
        // Relies on entries having already been created by getMenuEntries.
        entries.add(me);
        return me;
    }
}
