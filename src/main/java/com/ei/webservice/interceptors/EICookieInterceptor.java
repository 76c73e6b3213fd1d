package com.ei.webservice.interceptors;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Keeps the session in the WebView {@link CookieManager}: its cookies for the request URL are sent,
 * and the cookies the server sets are stored back, so web services and WebViews share the session.
 */
public class EICookieInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String url = request.url().toString();
        CookieManager cookieManager = CookieManager.getInstance();

        String cookie = cookieManager.getCookie(url);
        // With no stored cookie the request is sent unchanged.
        if (cookie != null && !cookie.isEmpty()) {
            // header() replaces any Cookie header the request already had.
            request = request.newBuilder().header("Cookie", cookie).build();
        }

        Response response = chain.proceed(request);

        List<String> setCookies = response.headers("Set-Cookie");
        if (!setCookies.isEmpty()) {
            for (String setCookie : setCookies) {
                // Every Set-Cookie header is stored on its own, under the request URL.
                cookieManager.setCookie(url, setCookie);
            }
            // Written to storage only when the server set something.
            flush(cookieManager);
        }

        return response;
    }

    @SuppressWarnings("deprecation")
    private static void flush(CookieManager cookieManager) {
        // flush() exists from Lollipop; before that CookieSyncManager.createInstance must have
        // been called, or getInstance throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
    }
}
