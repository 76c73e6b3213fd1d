/*
 * Holds a parsed Spid reply, with a view and/or tabs as its content and the SpidLink it came from.
 */
package com.ei.spidengine.webservice;

import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.bo.common.SpidNavigableContent;
import com.ei.spidengine.bo.tabs.SpidTabs;
import com.ei.webservice.WebServiceResponse;

import java.io.Serializable;
import java.util.UUID;

public class SpidResponse extends WebServiceResponse implements Serializable {

	private SpidView view;
	private SpidTabs tabs;

	private SpidLink fromLink;

	private final UUID uuid = null;

	public SpidView getView() {
		return view;
	}

	public void setView(SpidView view) {
		this.view = view;
	}

	public SpidTabs getTabs() {
		return tabs;
	}

	public void setTabs(SpidTabs tabs) {
		this.tabs = tabs;
	}

	public SpidLink getFromLink() {
		return fromLink;
	}

	public void setFromLink(SpidLink fromLink) {
		this.fromLink = fromLink;
	}

	public SpidNavigableContent getContent(){
		// The view wins when both are set and null is returned when neither is; a reply holding
		// only tabs yields those tabs.
		return getView()!=null ? getView() : getTabs();
	}

	public UUID getUuid() {
		return uuid;
	}
}
