package com.ei.tools;

/**
 * 
 * All function to play with string.
 * 
 *
 */
public class StringTools {

	/**
	 * Add html tag to a string if there aren't already here with html link return
	 * @param content to parse
	 * @return String the string content with some html tag if there aren't already here with html link return
	 */
	public static String htmlParse(String content) {
		// Null and blank input are returned unchanged.
		if (content != null && !content.trim().equals("")) {
			// html tags
			String[] tags = new String[]{ "<html", "<head", "<body", "<div", "<p", "<span", "<a", "<img", "<table", "<ul", "<form", "<hr", "<object", "<embed", "<iframe", "<frameset", "<frame", "<pre"};
			boolean hasTag = false;


			for (String currentTag : tags) {
				// Matching is by prefix and ignores case, so "<a" also matches "<abbr" and "<p"
				// also matches "<pre".
				if (content.toLowerCase().contains(currentTag)) {
					hasTag = true;
					break;
				}
			}
			// add html return when there is no html format
			if (!hasTag) {
				// This only applies to plain text. "\r\n" is replaced before lone "\r" and "\n",
				// so one Windows line break gives one <br/>, not two.
				content = content.replace("\t", "&nbsp;&nbsp;&nbsp;&nbsp;");
				content = (content.replace("\r\n", "<br/>"));
				content = (content.replace("\r", "<br/>"));
				content = (content.replace("\n", "<br/>"));

			}
			boolean hasHTMLStartTag = content.toLowerCase().contains("<html");
			boolean hasBodyStartTag = content.toLowerCase().contains("<body");

			// Content with neither <html nor <body gets both wrappers. A body-only fragment gets
			// only <html>.
			if (!hasHTMLStartTag && !hasBodyStartTag) {
				content = "<html><body>" + content + "</body></html>";
			} else if (!hasHTMLStartTag) {
				content = "<html>" + content + "</html>";
			}

		}
		return content;
	}

}
