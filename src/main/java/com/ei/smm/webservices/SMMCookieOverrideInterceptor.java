/*
 * Adds a Cookie header to each outgoing OkHttp request by combining the cookies the WebView
 * CookieManager holds for the request URL with an extra cookie string read from the current
 * activity's preferences under DevIdentUtils.ADDITIONAL_COOKIE.
 */
package com.ei.smm.webservices;

import android.text.TextUtils;
import android.webkit.CookieManager;

import com.ei.EIApplication;
import com.ei.preferences.NullPreferencesException;
import com.ei.smm.utils.DevIdentUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class SMMCookieOverrideInterceptor implements Interceptor {

    @Override
    public Response intercept (Chain chain) throws IOException {
        Request request = chain.request();
        String cookie = CookieManager.getInstance().getCookie(request.url().toString());
        try {
            // For example, a WebView cookie a=1 and a stored b=2 give a=1; b=2, and with no
            // WebView cookie the stored value is used alone.
            String additionalCookie = EIApplication.getApplication().getCurrentActivity().getPreferences().retrieveObject(DevIdentUtils.ADDITIONAL_COOKIE, null);
            if (!TextUtils.isEmpty(additionalCookie) && !TextUtils.isEmpty(cookie)) {
                cookie += "; " + additionalCookie;
            } else if (!TextUtils.isEmpty(additionalCookie)) {
                cookie = additionalCookie;
            }
        } catch (NullPreferencesException | NullPointerException e) {
            // No preferences available: keep the WebView cookie only
        }
        Request newRequest;

        // header() replaces any Cookie header already on the request, and when cookie is still
        // null the original request is forwarded unchanged.
        if (cookie != null) {
            newRequest = request.newBuilder().header("Cookie", cookie)
                                .build();
        } else {
            newRequest = request;
        }

        return chain.proceed(newRequest);
    }

}
