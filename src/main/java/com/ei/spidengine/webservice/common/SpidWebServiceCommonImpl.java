package com.ei.spidengine.webservice.common;

import android.os.Handler;
import android.view.View;

import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.webservice.SpidJSONParser;
import com.ei.spidengine.webservice.SpidResponse;
import com.ei.spidengine.webservice.SpidWebServiceListener;
import com.ei.webservice.RequestParameter;
import com.ei.webservice.WebService;
import com.ei.webservice.json.JSONUtils;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.OkHttpClient;

import org.xml.sax.InputSource;

/**
 * The SPID behaviour shared by SpidWebservice and MultipartSpidWebService: it sends the link's
 * parameters and the SPID version, and parses the reply into a {@link SpidResponse} that remembers
 * the link it came from.
 */
public class SpidWebServiceCommonImpl implements SpidWebServiceCommonInterface {

    /**
     * Name of the request parameter carrying the SPID version.
     */
    private static final String SPID_VERSION_PARAMETER = "_spidversion";

    /**
     * Name of the request parameter that marks a dynamic refresh of a form.
     */
    private static final String DYNAMIC_LOADING_PARAMETER = "dynamic_loading";

    /**
     * Must also be a WebService, since parseResponse casts it to one; any other owner throws
     * ClassCastException there.
     */
    private final SpidWebServiceInterface owner;
    private SpidLink link;
    private SpidWebServiceListener listener;
    private UUID uuid;
    private boolean dynamicLoading = false;
    private View callingView;

    /**
     * @param owner The web service this implementation works for; it must be a {@link WebService}.
     */
    public SpidWebServiceCommonImpl(SpidWebServiceInterface owner) {
        this.owner = owner;
    }

    @Override
    public void init(SpidLink link, List<RequestParameter> requestParameters, SpidWebServiceListener callback) {
        this.link = link;
        this.listener = callback;
        // Each init draws a new UUID, so an initialised call always gets a fresh identity.
        this.uuid = UUID.randomUUID();

        // The link's own parameters are added first, then the caller's request parameters, in
        // their list order.
        if (link.getParameters() != null) {
            for (Map.Entry<String, String> parameter : link.getParameters().entrySet()) {
                owner.addParameter(parameter.getKey(), parameter.getValue());
            }
        }
        if (requestParameters != null) {
            for (RequestParameter parameter : requestParameters) {
                // The dynamic_loading parameter only sets the flag; it is still sent with the
                // others.
                if (DYNAMIC_LOADING_PARAMETER.equals(parameter.name)) {
                    // True only for the text "true" in any case; "1", "yes" or a null value give
                    // false. When the parameter appears twice, the last one wins.
                    dynamicLoading = Boolean.parseBoolean(String.valueOf(parameter.value));
                }
                owner.addParameter(parameter);
            }
        }
    }

    @Override
    public void addDefaultParameters() {
        owner.addParameter(SPID_VERSION_PARAMETER, owner.getSpidVersion());
    }

    @Override
    public void addDefaultHeaders(String url) {
        // The base headers (Accept, User-Agent) and the session cookie of the shared client are
        // all a SPID call needs; the version travels as a parameter.
    }

    @Override
    public boolean disableSSLChecks() {
        return false;
    }

    @Override
    public String getSpidCompleteUrl() {
        return link.getFullUrl();
    }

    @Override
    public WebService.HTTP_METHOD getHttpMethod() {
        return link.getMethod();
    }

    @Override
    public OkHttpClient getOkhttpClient(OkHttpClient localOkHttpClient) {
        return localOkHttpClient;
    }

    @Override
    public String getBaseUrl() {
        // Relative links hang off the SPID root; absolute links carry their whole URL.
        if (link.getType() == SpidLink.SpidLinkType.RELATIVE) {
            return owner.getSpidBaseUrl();
        }
        // An empty base leaves the link's full URL as the whole address.
        return "";
    }

    @Override
    public boolean parseResponse(InputSource inputSource, Handler proxyHandler) {
        final SpidJSONParser parser = new SpidJSONParser();
        // When parsing fails, nothing is posted to the listener from here.
        boolean result = JSONUtils.parseInputSourceAndHandleErrorsAndDefaultMessages(parser, inputSource, listener, (WebService) owner);
        if (result) {
            final SpidResponse response = parser.getWebServiceResponse();
            // Kept with the response so that the page it opens can be reloaded from the same link.
            response.setFromLink(link);
            // The listener is called on the handler's thread, after this method has returned,
            // never on the parsing thread.
            proxyHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSpidServiceResponse(response, owner);
                }
            });
        }
        return result;
    }

    @Override
    public boolean isDynamicLoading() {
        return dynamicLoading;
    }

    @Override
    public UUID getUuid() {
        return uuid;
    }

    @Override
    public View getCallingView() {
        // Null until setCallingView is called.
        return callingView;
    }

    @Override
    public void setCallingView(View callingView) {
        this.callingView = callingView;
    }

    @Override
    public SpidLink getSpidLink() {
        return link;
    }
}
