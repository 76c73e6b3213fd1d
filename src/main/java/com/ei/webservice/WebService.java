/*
 * Runs one HTTP request through an OkHttp client shared by all instances. Subclasses supply the
 * base URL, the method and the parsing; callers add parameters, headers and resource ids, then
 * call start(). start() marks the instance running, posts onServiceStarted through a Handler made
 * on the calling thread and checks connectivity. It then builds the request and either executes it
 * on the caller's thread or enqueues it. A successful response goes to a strategy chosen from its
 * headers, while every failure path runs through handleConnectionExceptions, which ends with
 * serviceFinished(true) and clears the request parameters.
 */
package com.ei.webservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.util.Pair;

import com.ei.EIApplication;
import com.ei.utils.Log;
import com.ei.utils.ObserverService;
import com.ei.utils.ThreadUtils;
import com.ei.webservice.exceptions.ConnectionException;
import com.ei.webservice.exceptions.NetworkException;
import com.ei.webservice.exceptions.WebServiceException;
import com.ei.webservice.interceptors.EICookieInterceptor;
import com.ei.webservice.utils.WebServiceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.HttpMethod;

import org.acra.ACRA;
import org.xml.sax.InputSource;

public abstract class WebService implements Callback {

    /**
     * Each timeout is in milliseconds (20 seconds) and is applied once in buildOkHttpClient.
     */
    private static final long       CONNECT_TIMEOUT = 20_000L;
    private static final long       READ_TIMEOUT    = 20_000L;
    private static final long       WRITE_TIMEOUT   = 20_000L;

    protected static final MediaType MEDIA_TYPE_URL_ENCODED_UTF8    = MediaType.parse("application/x-www-form-urlencoded;charset=utf-8");

    private final WebServiceListener             wsListener;
    private       Headers                        responseHeaderFields;
    private       int                            responseHttpCode;
    /**
     * Set only by startSynchronous and never reset, so later start() calls on the same instance
     * also execute synchronously.
     */
    private       boolean                        synchronousCall        = false;
    protected     String                         url;
    private final List<RequestParameter>         requestParameters;
    private final List<Pair<String, String>>     optionalUrlParameters;
    private final List<Pair<String, String>>     resourcesIds;
    /**
     * Headers are added with Request.Builder.addHeader in insertion order, so a repeated key
     * produces repeated header lines rather than replacing the earlier value.
     */
    private final List<Pair<String, String>>     headerParameters       = new ArrayList<>();
    /**
     * When true, start() sends a close connection header and handleConnectionExceptions skips the
     * listener's onError.
     */
    private       boolean                        disconnect             = false;
    /**
     * Built once when the class loads, so the cookie interceptor and the timeouts apply to every
     * service.
     */
    private static final OkHttpClient            client = buildOkHttpClient();

    /**
     * When true, serviceFinished(true) skips ObserverService.notifyError, but the listener's
     * onError is still posted.
     */
    protected     boolean                        dontNotifyError        = false;
    /**
     * Created in start() or mockStart(), so the listener callbacks run on the Looper of whichever
     * thread called it; that thread needs a Looper.
     */
    protected     Handler                        publishHandler         = null;
    protected     boolean                        canBeFile              = false;
    private       Call                           call;
    /**
     * Written under the lock of the synchronized start() and interrupt(), set in serviceStarted
     * and cleared by serviceFinished or interrupt.
     */
    private       boolean                        running           = false;

    public enum HTTP_METHOD {
        GET, POST, PUT, DELETE
    }

    private static OkHttpClient buildOkHttpClient() {
        OkHttpClient.Builder okHttpClientB = new OkHttpClient.Builder();

        okHttpClientB.addInterceptor(new EICookieInterceptor());

        okHttpClientB.connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS);
        okHttpClientB.readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS);
        okHttpClientB.writeTimeout(WRITE_TIMEOUT, TimeUnit.MILLISECONDS);

        return okHttpClientB.build();
    }

    public OkHttpClient getOkhttpClient() {
        return client;
    }

    protected List<Pair<String, String>> getResourcesIds() {
        return resourcesIds;
    }

    protected List<RequestParameter> getRequestParameters() {
        return requestParameters;
    }

    protected List<Pair<String, String>> getOptionalUrlParameters() {
        return optionalUrlParameters;
    }

    /**
     * disconnect is fixed for the life of the instance and controls both the close header and
     * whether listener errors are suppressed.
     */
    public WebService(String url, WebServiceListener webServiceListener, boolean disconnect) {
        wsListener = webServiceListener;
        this.url = url;
        this.disconnect = disconnect;

        requestParameters = new ArrayList<>();
        optionalUrlParameters = new ArrayList<>();
        resourcesIds = new ArrayList<>();
    }

    public WebService(String url, WebServiceListener webServiceListener) {
        this(url, webServiceListener, false);
    }

    /**
     * Runs on every start(); because serviceFinished clears the parameter list, each run adds
     * _media only once.
     */
    protected void addDefaultParameters() {
        RequestParameter rp = new RequestParameter("_media", "AN");
        getRequestParameters().add(rp);
    }

    /**
     * A null value is stored as a null header value and passed to addHeader unchanged in start().
     */
    public void addHeaderParameters(String key, Object value) {
        if (value == null) {
            headerParameters.add(new Pair<>(key, null));
        } else {
            headerParameters.add(new Pair<>(key, value.toString()));
        }
    }

    protected void addDefaultHeaders() {
        headerParameters.add(new Pair<>("Accept", "text/html,application/xml,application/json"));
    }

    protected MediaType getMediaType() {
        return MEDIA_TYPE_URL_ENCODED_UTF8;
    }

    protected String getEncoding() {
        return null;
    }

    protected String getUserAgent() {
        return "AndroidVersion:" + Build.VERSION.RELEASE + ";Model:" + Build.MODEL;
    }

    public Integer getExpireReturnCode() {
        return 1;
    }

    /**
     * A parameter without a content type goes through the name/value path in WebServiceUtils; one
     * with a content type is added as it is.
     */
    public void addParameter(RequestParameter rp) {
        if (rp.contentType == null) {
            addParameter(rp.name, rp.value);
        } else {
            getRequestParameters().add(rp);
        }
    }

    public void addParameter(String name, Object value) {
        WebServiceUtils.addParameter(getRequestParameters(), name, value);
    }

    public void addOptionalUrlParameter(String name, Object value) {
        WebServiceUtils.addOptionalUrlParameter(getOptionalUrlParameters(), name, value);
    }

    public void addRessourceIdentifier(String name, String value) {
        WebServiceUtils.addResourceIdentifier(getResourcesIds(), name, value);
    }

    /**
     * The URL is built from getBaseUrl, url and the resource ids, and HttpUrl.parse returns null
     * if the result cannot be parsed, which then fails inside start() and lands in its catch. For
     * example, a GET with parameters a="1" and b="" plus an optional c=2 produces ?a=1&c=2,
     * because b is skipped.
     */
    public HttpUrl getHttpUrl() {
        HttpUrl baseUrl = HttpUrl.parse(WebServiceUtils.getCompleteURL(getBaseUrl(), this.url, getResourcesIds()));

        List<Pair<String, String>> additions = getOptionalUrlParameters();

        // POST, PUT and DELETE permit a body, so when there are no optional parameters their URL
        // is returned without a query.
        if (HttpMethod.permitsRequestBody(this.getHttpMethod().toString())
                && (additions == null || additions.isEmpty())) {
            return baseUrl;
        }

        HttpUrl.Builder urlB = baseUrl.newBuilder();

        // Methods without a body carry their parameters in the query string
        if (!HttpMethod.permitsRequestBody(this.getHttpMethod().toString()))
            for (RequestParameter parameter : getRequestParameters()) {
                if  (parameter.name == null || parameter.name.length() == 0
                        || parameter.value == null
                        || !(parameter.value instanceof String)
                        || ((String) parameter.value).length() == 0) continue;

                urlB.addQueryParameter(parameter.name, ((String) parameter.value));
            }

        // Optional parameters go into the query string for every method, after any parameters
        // copied from the request.
        if (additions != null && !additions.isEmpty()) {
            for (Pair<String, String> vars : additions) {
                urlB.addQueryParameter(vars.first, vars.second);
            }
        }

        return urlB.build();
    }

    private void checkHttpPrefixPresence() throws Exception {
        WebServiceUtils.getCompleteURL(getBaseUrl(), this.url, getResourcesIds());
    }

    /**
     * For GET this returns no body. With no parameters, POST and PUT get an empty body with no
     * media type (OkHttp requires a body for them), while DELETE gets none. Otherwise every
     * parameter goes into a form body wrapped in EIFormBody with getMediaType(). A null value is
     * sent as an empty string, and a value that is not a String makes the cast throw, which
     * start() catches.
     */
    protected RequestBody getRequestBody() {
        if (!HttpMethod.permitsRequestBody(getHttpMethod().toString()))
            return null;

        List<RequestParameter> rps = getRequestParameters();

        if (rps == null || rps.isEmpty()) {
            if (HttpMethod.requiresRequestBody(getHttpMethod().toString()))
                return RequestBody.create(null, new byte[0]);

            return null;
        }

        FormBody.Builder bodyB = new FormBody.Builder();

        for (RequestParameter rp : rps) {
            bodyB.add(rp.name, rp.value == null ? "" : ((String) rp.value));
        }

        return new EIFormBody(bodyB.build(), getMediaType());
    }

    /**
     * When no listener was given, each call returns a new listener that only logs the events it
     * receives.
     */
    public WebServiceListener getWsListener() {
        return wsListener != null ? wsListener : (new WebServiceListener() {

            @Override
            public void onServiceStarted(WebService wsInstance) {
                Log.w("Sending onServiceStarted to a fake webServiceListener for service " + wsInstance.getClass().getName());
            }

            @Override
            public void onServiceFinished(WebService wsInstance) {
                Log.w("Sending onServiceFinished to a fake webServiceListener for service " + wsInstance.getClass().getName());
            }

            @Override
            public void onError(WebServiceException error, WebService wsInstance) {
                Log.e("Sending onError to a fake webServiceListener for service " + wsInstance.getClass().getName());
                Log.e(error);
            }
        });
    }

    public abstract boolean needsAuthentication();

    public Headers getResponseHeaderFields() {
        return responseHeaderFields;
    }

    public int getResponseHttpCode() {
        return responseHttpCode;
    }

    /**
     * Reads the active network from the application context; a null network, or one that is not
     * connected, counts as no connectivity.
     */
    private boolean hasNetworkConnectivity() {
        ConnectivityManager cm = (ConnectivityManager) EIApplication.getResourcesContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Blocks the caller until the response or the failure has been handled. It must not run on the
     * main thread or while this instance is already running.
     */
    public void startSynchronous() {
        if (ThreadUtils.isMainThread())
            throw new IllegalThreadStateException("Cannot run a synchronous WebService in the MainThread");

        if (isRunning())
            throw new IllegalStateException("WebService is already Running, cannot start it twice in a synchronous call");

        synchronousCall = true;

        start();
    }


    public void start(boolean dontNotifyError) {
        this.dontNotifyError = dontNotifyError;

        start();
    }

    /**
     * The order matters: running is set and onServiceStarted is posted before anything can fail,
     * so every exit afterwards, including the missing-network one, ends with serviceFinished.
     */
    public synchronized void start() {
        HttpUrl httpUrl = null;
        try {
            if (running) {
                Log.w("this instance of " + getClass().getSimpleName() + " is already running");

                return;
            }

            publishHandler = new Handler();
            serviceStarted();
            // The defaults are added before the URL and the body are built, so _media ends up in
            // the query string for GET and in the body otherwise.
            addDefaultParameters();
            addDefaultHeaders();

            // Without a network, the listener gets a NetworkException and the run finishes with an
            // error before any request is built.
            if (!hasNetworkConnectivity()) {
                NetworkException ne = new NetworkException("Device has no network connectivity.", null);
                Log.e(ne);
                notifyErrorToListener(ne, this);
                serviceFinished(true);

                return;
            }

            httpUrl = getHttpUrl();
            Request.Builder reqB = new Request.Builder().url(httpUrl);

            for (Pair<String, String > pair: headerParameters) {
                reqB.addHeader(pair.first, pair.second);
            }
            if (disconnect) reqB.addHeader("connection", "close");

            reqB.addHeader("User-Agent", getUserAgent());

            // Request.Builder.method rejects a null body for POST and PUT and any body for GET,
            // which getRequestBody matches.
            reqB.method(getHttpMethod().name(), getRequestBody());

            call = getOkhttpClient().newCall(reqB.build());

            // execute() blocks on this thread, and its result or IOException goes through the same
            // onResponse and onFailure that the enqueued callback uses.
            if (synchronousCall) {
                try {
                    onResponse(call, call.execute());
                } catch (IOException e) {
                    onFailure(call, e);
                }
            } else call.enqueue(this);
        } catch (Throwable t) {
            // running is passed as it is now; interrupt() may have cleared it, which marks the
            // report as CANCELLED and skips the listener error. The URL is the one built above,
            // null when building it failed.
            handleConnectionExceptions(t, running, httpUrl);
        }
    }

    /**
     * The URL is rebuilt from the instance's current state, only for the report and for the error
     * message.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        handleConnectionExceptions(e, running, getHttpUrl());
    }

    /**
     * Headers and code are stored before the status check, so they can be read even for an error
     * status. A non-2xx code throws unless allowAllHttpCodes is true. Any exception cancels the
     * call and goes to handleConnectionExceptions. The body is closed after the strategy returns,
     * so the strategy has to read it inside its own onResponse.
     */
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            responseHeaderFields = response.headers();
            responseHttpCode = response.code();

            if (!response.isSuccessful() && !allowAllHttpCodes()) {
                throw new IOException("Unexpected code: " + response);
            }

            DealWithResponseStrategyInterface strategy = getDealWithResponseStrategy(response.headers());

            strategy.onResponse(this, call, response);
        } catch (Exception e) {
            call.cancel();

            handleConnectionExceptions(e, running, getHttpUrl());
        } finally {
            response.body().close();
        }
    }

    /**
     * Subclasses override this to handle responses with a strategy other than the one
     * DealWithResponseDefaultStrategy picks from the headers.
     */
    protected DealWithResponseStrategyInterface getDealWithResponseStrategy(Headers headers) {
        DealWithResponseStrategyInterface strategy;

        strategy = DealWithResponseDefaultStrategy.getStrategy(headers);

        Log.v("chosen strategy is: " + strategy);

        return strategy;
    }

    /**
     * running is cleared before cancel(), so the failure the cancellation triggers is reported as
     * CANCELLED and the listener's onError is skipped.
     */
    public synchronized void interrupt() {
        if (running) {
            running = false;

            call.cancel();
        }
    }

    public boolean isRunning() {
        return running;
    }

    public boolean allowAllHttpCodes() {
        return false;
    }

    protected abstract String getBaseUrl();

    /**
     * running is cleared at once, but onServiceFinished is posted and arrives later on the
     * handler's thread. On error, ObserverService.notifyError is sent unless dontNotifyError is
     * set; on success, ObserverService.notify is sent.
     */
    protected void serviceFinished(final boolean onError) {
        running = false;

        publishHandler.post(new Runnable() {

            public void run() {
                getWsListener().onServiceFinished(WebService.this);

                if (onError) {
                    if (!dontNotifyError)
                        ObserverService.notifyError(WebService.this.getClass().getName());
                } else
                    ObserverService.notify(WebService.this.getClass().getName());
            }
        });

        // Clearing the parameters lets a restarted instance add its defaults and parameters again
        // without duplicates.
        if (requestParameters != null) requestParameters.clear();
    }

    protected void serviceStarted() {
        running = true;

        publishHandler.post(new Runnable() {

            public void run() {
                getWsListener().onServiceStarted(WebService.this);
            }
        });
    }

    public void notifyErrorToListener(final WebServiceException wse, final WebService wsInstance) {
        publishHandler.post(new Runnable() {
            public void run() {
                getWsListener().onError(wse, wsInstance);
            }
        });
    }

    /**
     * When shouldReportConnectionException allows it, which is always by default, a silent ACRA
     * report is sent from a new thread that sets and then removes the custom data. For example, a
     * cancelled MyService with message "timeout" and no extra info gets the description
     * "-_MyService CANCELLED timeout _-".
     */
    protected void handleConnectionExceptions(final Throwable t, final boolean running, final HttpUrl url) {
        if (shouldReportConnectionException(t, running, url)) {
            final String description = "-_" + getClass().getSimpleName() + " "
                    + (running ? "" : "CANCELLED ") + t.getMessage() + " "
                    + getLogcrashAdditionalInfo() + "_-";

            Thread thread = new Thread(new Runnable() {

                public void run() {
                    ACRA.getErrorReporter().putCustomData("-_DESCRIPTION_-", description);
                    ACRA.getErrorReporter().putCustomData("-_LEVEL_-", "-_WARNING_-");
                    ACRA.getErrorReporter().handleSilentException(t);
                    ACRA.getErrorReporter().removeCustomData("-_DESCRIPTION_-");
                    ACRA.getErrorReporter().removeCustomData("-_LEVEL_-");
                }
            });
            thread.start();
        }

        // Only a run that is still running notifies the listener, and not when disconnect is set.
        // A WebServiceException is passed on as it is; anything else is wrapped in a
        // ConnectionException carrying its message or "Could not connect to " plus the URL.
        if (running) {
            Log.e(t);
            if (!disconnect) notifyErrorToListener(
                    (t instanceof WebServiceException) ? ((WebServiceException) t)
                            : new ConnectionException(t.getMessage() != null ? t.getMessage() : "Could not connect to " + url, t), this);
        }

        serviceFinished(true);
    }

    protected String getLogcrashAdditionalInfo() {
        return "";
    }

    protected boolean shouldReportConnectionException(Throwable t, boolean running, HttpUrl url) {
        return true;
    }

    public abstract boolean parseResponse(InputSource is);

    public WebServiceException handleCustomWebServiceException(WebServiceResponseInterface wsri) {
        return null;
    }

    public boolean isReturnCodeRequestingNewSession(int returnCode) {
        return false;
    }

    /**
     * By default only a return code of 0 counts as success.
     */
    public boolean isReturnCodeSuccess(int returnCode) {
        return returnCode == 0;
    }

    public HTTP_METHOD getHttpMethod() {
        return HTTP_METHOD.POST;
    }

    public final boolean isDisconnected() {
        return disconnect;
    }

    /**
     * Creates the handler without sending a request, so the posted callbacks can be used without
     * calling start().
     */
    public void mockStart() {
        publishHandler = new Handler();
    }
}
