/*
 * Base Android application for the SPID engine: it installs a process-wide Picasso instance whose
 * downloads go through an OkHttp client with a header interceptor and a disk cache, and it
 * declares the factories subclasses must supply for web services, fragment template classes and
 * activity classes. It also maps links whose URL starts with a native-function scheme to browser,
 * e-mail, dialer or disconnect actions. It lazily caches the template mapping config and the names
 * of visibility-aware layouts, and offers empty hooks for analytics, processed views and root
 * intents.
 */
package com.ei.spidengine;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.ei.EIApplication;
import com.ei.controls.activities.EIActivity;
import com.ei.controls.common.EICommonInterface;
import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.bo.common.SpidNavigableContent;
import com.ei.spidengine.bo.page.SpidAnalytics;
import com.ei.spidengine.bo.tabs.SpidTabView;
import com.ei.spidengine.bo.tabs.SpidTabs;
import com.ei.spidengine.config.SpidTemplateMappingConfig;
import com.ei.spidengine.controls.SpidActivity;
import com.ei.spidengine.controls.interceptor.EIPicassoHeaderInterceptor;
import com.ei.spidengine.controls.templates.SpidDetailFragmentTemplate;
import com.ei.spidengine.controls.templates.SpidFormFragmentTemplate;
import com.ei.spidengine.controls.templates.SpidListFragmentTemplate;
import com.ei.spidengine.controls.templates.SpidWebViewFragmentTemplate;
import com.ei.spidengine.controls.templates.tabs.SpidPagerFragmentTemplate;
import com.ei.spidengine.controls.templates.tabs.SpidPlaceholderLoadingFragment;
import com.ei.spidengine.webservice.MultipartSpidWebService;
import com.ei.spidengine.webservice.SpidWebServiceListener;
import com.ei.spidengine.webservice.SpidWebservice;
import com.ei.utils.EIIntentUtils;
import com.ei.utils.Log;
import com.ei.webservice.RequestParameter;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public abstract class SpidApplication extends EIApplication {

    private static final String PICASSO_CACHE = "picasso-cache";

    /**
     * Cap on the Picasso disk cache: 50 * 1024 * 1024 = 52,428,800 bytes.
     */
    private static final int CACHE_SIZE = 50 * 1024 * 1024; // 50 MB
    private SpidTemplateMappingConfig templateMappingConfig;

    /**
     * Casts the global EIApplication instance, so this only works when the running application
     * extends SpidApplication.
     */
    public static SpidApplication getSpidApplication () { return (SpidApplication) EIApplication.getApplication(); }

    private ArrayList<String> visibilityAwareLayoutNames = null;

    /**
     * The config is built on first use through the overridable getTemplateMappingConfig and then
     * kept on the application instance, so that override is consulted only once per process.
     */
    public static SpidTemplateMappingConfig getTemplateMapConf () {
        SpidApplication spidApp = getSpidApplication();
        if (spidApp.templateMappingConfig == null)
            spidApp.templateMappingConfig = spidApp.getTemplateMappingConfig();
        return spidApp.templateMappingConfig;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Picasso accepts its singleton only once, so it is installed here at application creation
        // before any image load. Failed loads are only logged as warnings with the URI and the
        // exception.
        Picasso.setSingletonInstance(new Picasso.Builder(this)

        .downloader(new OkHttp3Downloader(getOkHttpClient()))
                .listener(new Picasso.Listener()
                {
                  @Override
                  public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception)
                  {
                      Log.w("Picasso failed to load uri: " + uri);
                      Log.w(exception);
                  }})
                .build());
    }

    @Override
    public OkHttpClient getOkHttpClient()
    {
        // Each call builds a new client from the parent's client, adding
        // EIPicassoHeaderInterceptor and a disk cache under the app cache directory. The directory
        // is created first if it does not exist.
        OkHttpClient.Builder builder = super.getOkHttpClient().newBuilder();
        builder.addInterceptor(new EIPicassoHeaderInterceptor());
        File cache = new File(getCacheDir(), PICASSO_CACHE);
        if (!cache.exists()) {
            cache.mkdirs();
        }
        builder.cache(new Cache(cache, CACHE_SIZE));
        return builder.build();
    }

    public abstract SpidWebservice getSpidWebservice (SpidLink link, List<RequestParameter> params, SpidWebServiceListener listener);

    public abstract MultipartSpidWebService getMultipartSpidWebservice (SpidLink link, List<RequestParameter> params, SpidWebServiceListener listener);

    public abstract String getSpidRootUrl ();

    public abstract Class<? extends SpidFormFragmentTemplate> getSpidFormFragmentTemplateClass(SpidView template, Bundle args );

    public abstract Class<? extends SpidDetailFragmentTemplate> getSpidDetailFragmentTemplateClass(SpidView template, Bundle args );

    public abstract Class<? extends SpidListFragmentTemplate> getSpidListFragmentTemplateClass(SpidView template, Bundle args );

    public abstract Class<? extends SpidWebViewFragmentTemplate> getSpidWebViewFragmentTemplateClass(SpidView template, Bundle args );

    public abstract Class<? extends SpidPagerFragmentTemplate> getSpidTabFragmentTemplateClass(SpidTabs tabs, Bundle args );

    public abstract Class<? extends SpidPlaceholderLoadingFragment> getSpidTabLoadingFragmentTemplateClass(SpidTabView child, Bundle args );

    public abstract Class<? extends SpidActivity> getSpidActivityClass(SpidView view, HashMap<String, Serializable> extras, View transitionSource, Bundle bundle, EIActivity currentActivity);

    public abstract Class<? extends SpidActivity> getSpidActivityClass(SpidTabs view, HashMap<String, Serializable> extras, View transitionSource, Bundle bundle, EIActivity currentActivity);

    public abstract void nativeFunctionRequested (EICommonInterface parent, SpidLink link, View source);

    public String getProviderPath () {
        return null;
    }

    public void onAnalyticsReceived(final Activity activity, final ArrayList<SpidAnalytics> values, final boolean newPage) {
        // Nothing to do, up to the child implementation to use it or not.
    }

    public void onSpidViewProcessed(SpidView processedView) {
        // Nothing to do by default. Apps can extend this to add features.
    }

    public List<Intent> onRootIntentCreated(Intent mainIntent, SpidNavigableContent rootView ) {
        // Nothing to do by default, returns null
        return null;
    }

    /**
     * The target is the link URL minus its first scheme.length() characters, which assumes the URL
     * starts with that scheme, as getNativeFunctionSupport checks; a 9-character scheme on a
     * 20-character URL leaves 11 characters for the intent. A null scheme makes the switch throw
     * NullPointerException. DISCONNECT ignores link and source, and any other function is only
     * logged.
     */
    public void nativeFunctionHandled (EICommonInterface parent, SpidLink link, View source, SpidLink.SpidNativeFunction scheme)
    {
        Log.i("SPID native call: " + scheme);
        switch (scheme)
        {
            case BROWSER :
                EIIntentUtils.fireWebIntent(parent.getEIActivity(), link.getUrl().substring(scheme.scheme.length()));
                break;
            case MAIL_TO :
                EIIntentUtils.fireEmailIntent(parent.getEIActivity(), link.getUrl().substring(scheme.scheme.length()), null, null);
                break;
            case DIAL_PHONE :
                EIIntentUtils.fireDialerIntent(parent.getEIActivity(), link.getUrl().substring(scheme.scheme.length()));
                break;
            case DISCONNECT:
                getCurrentActivity().disconnect();
                break;
            default:
                break;
        }
    }

    /**
     * Returns the first enum constant, in declaration order, whose scheme is a prefix of the link
     * URL, or null when none matches. If one scheme were a prefix of another, the one declared
     * earlier would win.
     */
    public SpidLink.SpidNativeFunction getNativeFunctionSupport (SpidLink link)
    {
        for (SpidLink.SpidNativeFunction function : SpidLink.SpidNativeFunction.values())
        {
            if (link.getUrl().startsWith(function.scheme))
                return function;
        }
        return null;
    }

    public abstract int[] getVisibilityAwareLayouts ();

    /**
     * Resolves each id from getVisibilityAwareLayouts to its resource entry name once and caches
     * the list. A null array yields an empty cached list, and later changes to the array are not
     * reflected.
     */
    public ArrayList<String> getVisibilityAwareLayoutsNames () {
        if (visibilityAwareLayoutNames == null) {
            visibilityAwareLayoutNames = new ArrayList<>();
            if (getVisibilityAwareLayouts () != null) {
                for (int id : getVisibilityAwareLayouts())
                {
                    visibilityAwareLayoutNames.add(getResources ().getResourceEntryName(id));
                }
            }
        }
        return visibilityAwareLayoutNames;
    }

    /**
     * Returns a new default config on each call; getTemplateMapConf caches the first result.
     */
    public SpidTemplateMappingConfig getTemplateMappingConfig () {
        return new SpidTemplateMappingConfig();
    }

}
