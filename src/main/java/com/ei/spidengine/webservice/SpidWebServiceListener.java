package com.ei.spidengine.webservice;

import com.ei.spidengine.webservice.common.SpidWebServiceInterface;
import com.ei.webservice.WebServiceListener;

/**
 * Listener that receives parsed Spid responses together with the web service that produced them.
 */
public interface SpidWebServiceListener extends WebServiceListener {

	/**
	 * this method will be called after the WebServiceResponse is returned from the server and parsed to java
	 *
	 * @param response the data from the server
	 * @param sender   the webservice who gave this data
	 */
	void onSpidServiceResponse(SpidResponse response, SpidWebServiceInterface sender);

}
