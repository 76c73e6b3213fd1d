package com.ei.preferences.bo;

/**
 * Base bean of the items of a preferences screen (EIPreferencesFragment): a title, the name of
 * the preference it shows and a summary.
 */
public abstract class EIPreferencesItem {

	private final String title;
	private final String preferenceName;
	private final String summary;

	/**
	 * @param title title of the item
	 * @param preferenceName key of the preference, also the name of the resource of its default value
	 * @param summary summary of the item, may be null
	 */
	public EIPreferencesItem(final String title, final String preferenceName, final String summary) {
		// The values are kept as given and none is checked. The summary may be null, so code
		// showing it must allow for that.
		this.title = title;
		this.preferenceName = preferenceName;
		this.summary = summary;
	}

	public String getTitle() {
		return title;
	}

	public String getPreferenceName() {
		return preferenceName;
	}

	public String getSummary() {
		return summary;
	}
}
