package com.ei.spidengine.controls.interceptor;

import android.os.Build;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Gives image and file requests (Picasso, SpidFileDownloader) the User-Agent that the web
 * services send, so servers that serve SPID pages also serve their images and files. The session
 * cookie comes from the cookie interceptor of the base client.
 */
public class EIPicassoHeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Same value as WebService.getUserAgent; header() replaces the library's own User-Agent.
        Request request = chain.request().newBuilder()
                .header("User-Agent", "AndroidVersion:" + Build.VERSION.RELEASE + ";Model:" + Build.MODEL)
                .build();
        // Only the User-Agent changes. The method, URL, body and other headers come from the
        // original request.
        return chain.proceed(request);
    }
}
