/*
 * Builds a Rib from raw text with every space character removed; null or empty input gives null.
 */
package com.ei.containers.rib.parser;

import com.ei.containers.Rib;
import com.ei.containers.common.Container;
import com.ei.containers.common.Parser;

public class ClassicRibParser implements Parser {

	@Override
    public Container parse(String raw) {
		if (raw != null && ! "".equals(raw)){
			String rib	=	raw.replaceAll(" ", "");
			return	new Rib(rib);
		}
		return null;
	}
}
