/*
 * Sends a multipart request for a SpidLink by extending MultipartWebService and forwarding each
 * Spid-specific concern to a single SpidWebServiceCommonImpl built with this instance. The
 * constructor hands the link URL to the superclass, then calls init on the helper with the link,
 * parameters and listener. Parameters, headers, response parsing, calling view, HTTP method, URLs,
 * OkHttp client, UUID, the SSL setting and the SpidLink all come from that helper. Subclasses
 * supply only the Spid base URL and version.
 */
package com.ei.spidengine.webservice;

import android.os.Handler;
import android.view.View;

import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.webservice.common.SpidWebServiceCommonImpl;
import com.ei.spidengine.webservice.common.SpidWebServiceCommonInterface;
import com.ei.spidengine.webservice.common.SpidWebServiceInterface;
import com.ei.webservice.MultipartWebService;
import com.ei.webservice.RequestParameter;
import com.ei.webservice.WebService;

import java.util.List;
import java.util.UUID;

import okhttp3.OkHttpClient;

import org.xml.sax.InputSource;

public abstract class MultipartSpidWebService extends MultipartWebService implements SpidWebServiceInterface {
	
	/**
	 * One helper per service, created with this instance; every overridden method below reads its
	 * state from it.
	 */
	private final SpidWebServiceCommonInterface commonWebServiceImpl = new SpidWebServiceCommonImpl(this);

	/**
	 * link must not be null, because getUrl is called on it before anything else runs.
	 */
	public MultipartSpidWebService(SpidLink link, List<RequestParameter> parameters, SpidWebServiceListener webServiceListener) {
		super(link.getUrl(), webServiceListener);
		// init runs after super returns, giving the helper the same link, parameters and listener
		// this service was built with.
		commonWebServiceImpl.init(link, parameters, webServiceListener);
	}

	/**
	 * gets called by the WebService; adds the global Spid parameters before the default ones
	 */
	@Override
	protected void addDefaultParameters() {
		commonWebServiceImpl.addDefaultParameters();
		super.addDefaultParameters();
	}

	@Override
	public boolean parseResponse(InputSource response) {
		// The inherited publishHandler is passed along so the helper works with the handler this
		// service holds; mockStart is one place that sets it.
		return commonWebServiceImpl.parseResponse(response, publishHandler);
	}

	@Override
	public View getCallingView() {
		return commonWebServiceImpl.getCallingView();
	}

	@Override
	public void setCallingView(View callingView) {
		commonWebServiceImpl.setCallingView(callingView);
	}

	@Override
	public boolean isDynamicLoading() {
		return commonWebServiceImpl.isDynamicLoading();
	}
	
	@Override
	public void mockStart(){
		// new Handler() binds to the Looper of the calling thread, so mockStart must run on a
		// thread that has one.
		publishHandler = new Handler();
	}
	
	@Override
	public HTTP_METHOD getHttpMethod(){
		// The helper's choice wins when present; for example, if it returns POST that is used, and
		// if it returns null the superclass method decides.
		HTTP_METHOD result = commonWebServiceImpl.getHttpMethod();
		if(result!=null){
			return result;
		} else {
			return super.getHttpMethod();
		}
	}
	
	/**
	 * gets the complete url of this webService
	 * 
	 * @return the url of this webservice
	 */
	public String getSpidCompleteUrl() {
		return commonWebServiceImpl.getSpidCompleteUrl();
	}

	@Override
	public String getBaseUrl() {
		return commonWebServiceImpl.getBaseUrl();
	}

	/**
	 * gets called by the WebService; adds the global Spid headers after the default ones
	 */
	@Override
	protected void addDefaultHeaders() {
		super.addDefaultHeaders();
		// url is the inherited request URL field, passed so the helper sees it when adding its
		// headers.
		commonWebServiceImpl.addDefaultHeaders(url);
	}

	@Override
	public OkHttpClient getOkhttpClient() {
		// The superclass client is built first and handed over; the helper returns the client
		// actually used, which may be that one or another.
		return commonWebServiceImpl.getOkhttpClient(super.getOkhttpClient());
	}

	@Override
	public UUID getUuid() {
		return commonWebServiceImpl.getUuid();
	}

	@Override
	public boolean disableSSLChecks() {
		return commonWebServiceImpl.disableSSLChecks();
	}

	@Override public SpidLink getSpidLink() {
		return commonWebServiceImpl.getSpidLink();
	}

	/**
	 * Redeclared abstract so every concrete subclass must supply the Spid base URL and, below, the
	 * Spid version.
	 */
	@Override
	public abstract String getSpidBaseUrl();

	@Override
	public abstract String getSpidVersion();

}
