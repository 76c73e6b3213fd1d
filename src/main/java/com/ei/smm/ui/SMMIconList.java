/*
 * Lazily creates one shared, empty static icon map on the first request and returns that same
 * instance to every later caller, with no synchronization.
 */
package com.ei.smm.ui;

import com.ei.EIApplication;

import java.util.HashMap;

public class SMMIconList {

    private static HashMap<String,SMMIconMap> iconsMap;


    private static void init(){
        iconsMap = new HashMap<>();
        EIApplication.getResourcesContext().getResources();
    }

    public static HashMap<String,SMMIconMap> getIconsMap() {
        if(iconsMap==null)
            init();
        return iconsMap;
    }


}
