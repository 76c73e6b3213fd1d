/*
 * Routes SPID links and item clicks to a local page, a native function or a web service call.
 * handleItemClick marks the item clicked and enables the inputs that depend on it before
 * navigating. handleLinkClick reports analytics, sends NATIVE links to the application and passes
 * other links to callSpidWebService. That method picks a multipart or a plain service depending on
 * whether a parameter has a content type, attaches the calling view, and then mocks, main-calls or
 * plain-calls it.
 */
package com.ei.spidengine.utils;

import android.view.View;

import com.ei.controls.common.EICommonInterface;
import com.ei.controls.fragments.EIFragment;
import com.ei.form.item.EIGenericFormItem;
import com.ei.spidengine.R;
import com.ei.spidengine.SpidApplication;
import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.bo.tabs.SpidTabs;
import com.ei.spidengine.controls.SpidActivity;
import com.ei.spidengine.webservice.SpidWebServiceListener;
import com.ei.spidengine.webservice.common.SpidWebServiceInterface;
import com.ei.utils.ResourcesUtils;
import com.ei.webservice.RequestParameter;
import com.ei.webservice.WebService;
import com.ei.webservice.WebServiceCallPolicy;

import java.util.List;

public class SpidUtils {

	public static Integer retrieveTemplateFromSpidView(SpidView content) {
		return retrieveTemplateFromSpidView (content.getLayout());
	}
	
	public static Integer retrieveTemplateFromSpidTabs(SpidTabs tabs) {
		return retrieveTemplateFromSpidView (tabs.getLayout());
	}
	
	public static Integer retrieveTemplateFromSpidView(String layout) {
		
		Integer res = null;
		
		// A null layout name gives null without a lookup; ResourcesUtils decides the result for an
		// unknown name.
		if (layout != null) {
			
			res = ResourcesUtils.getLayout (SpidApplication.getResourcesContext(), layout);
		}
		
		return res;
	}
	
	public static SpidWebServiceInterface callSpidWebService(EICommonInterface common, SpidLink link, List<RequestParameter> params, SpidWebServiceListener listener, View callingView) {
		// Defaults to allowing the main call, which handles loading and errors.
		return callSpidWebService(common, link, params, listener, callingView, true);
	}

	private static boolean hasFileParameter (List<RequestParameter> params) {
		boolean hasFile = false;
		if (params!=null)
		for (RequestParameter param:params) {
			// Any parameter with a content type counts as a file, and one such parameter is enough
			// to switch to multipart.
			if (param.contentType!=null) {
				hasFile=true;
				break;
			}
		}
		return hasFile;
	}
	
	public static SpidWebServiceInterface callSpidWebService(EICommonInterface common, SpidLink link, List<RequestParameter> params, SpidWebServiceListener listener, View callingView, boolean useCommonWebservice) {
		SpidWebServiceInterface ws = null;
				
		if (hasFileParameter(params)) {
			ws = SpidApplication.getSpidApplication().getMultipartSpidWebservice(link, params, listener);
		} else {
			ws = SpidApplication.getSpidApplication().getSpidWebservice(link, params, listener);	
		}
		// reset timestamp.
		SpidPerformanceWatcher.resetTimestamp(ws.getUuid());
		ws.setCallingView (callingView);
		// FILE links are checked first, so they are replayed from link.getUrl() even when loading
		// is dynamic.
		if (link.getType()!=null && link.getType().equals(SpidLink.SpidLinkType.FILE)) {
			// Perform mock on service using file.
			SpidMocker.mockServiceCall((WebService) ws,link.getUrl());
		} else if (! ws.isDynamicLoading() && useCommonWebservice) {
			// Only non-dynamic calls with useCommonWebservice set take the main call, which
			// handles loading and errors and ignores view reload; every other call goes through
			// callWebService.
			common.callMainWebService((WebService) ws,WebServiceCallPolicy.HANDLE_LOADING | WebServiceCallPolicy.HANDLE_ERRORS | WebServiceCallPolicy.IGNORE_RELOAD_VIEW);
		} else {
			common.callWebService((WebService) ws);
		}
		return ws;
	}
	
	/**
	 * Action performed when an item is clicked. 
	 * - Sets the value of itemBeenClicked parameter to true.
	 * - Enable items linked to the clicked item.
	 * - Call the called page.
	 * @param item
	 * @param spidFragment
	 * @param view
	 */
	public static void handleItemClick(SpidItem item, EIFragment spidFragment, View view) {
		item.setHasBeenClicked(true);

		// Enables the items that depend on this item.
		if (item.getItemsRequiringClick() != null) {
			for (EIGenericFormItem requiringItem : item.getItemsRequiringClick()) {
				// Inputs that wait on this item are enabled now that it has been clicked.
				View requiringItemInput = requiringItem.getLayout().findViewById(R.id.spid_technical_input);
				requiringItemInput.setEnabled(true);
			}
		}

		// Local next content takes precedence over the item's link.
		if (item.getNextContent() != null) {
			// Start local page
			SpidActivity.startWithSpidResponse(item.getNextContent(), spidFragment,view);
		} else {
			// Call external webservice
			SpidUtils.handleLinkClick(item.getLink(), null, spidFragment, view);
		}
	}

	public static void handleLinkClick(SpidLink link, List<RequestParameter> list, EICommonInterface common, View callingView) {
		// A null link makes the click a no-op.
		if (link!=null) {

			if ((link.getAnalytics()!=null) && !link.getAnalytics().isEmpty()) {
				// Non-empty analytics are reported before the link is acted on.
				SpidApplication.getSpidApplication().onAnalyticsReceived(common.getEIActivity(), link.getAnalytics(), true);
			}
			
			// Links that are not NATIVE, including FILE ones, fall through to the service call,
			// which casts common to SpidWebServiceListener.
			if (link.getType() == SpidLink.SpidLinkType.NATIVE) {
				SpidLink.SpidNativeFunction function = SpidApplication.getSpidApplication().getNativeFunctionSupport(link);

				// no supported native function => let the app handle the request.
				if (function == null) {
					SpidApplication.getSpidApplication().nativeFunctionRequested(common, link, callingView);
				} else {
					// supported native function => handle it.
					SpidApplication.getSpidApplication().nativeFunctionHandled(common, link, callingView, function);
				}
				
			} else {
				// call ws.
				SpidUtils.callSpidWebService(common, link, list, (SpidWebServiceListener)common,callingView);
			}
		}
	}

}
