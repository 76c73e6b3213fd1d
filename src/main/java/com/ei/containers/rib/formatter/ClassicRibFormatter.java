/*
 * Formats a Rib for display; any other source gives null.
 */
package com.ei.containers.rib.formatter;

import com.ei.containers.Rib;
import com.ei.containers.common.Formatter;

public class ClassicRibFormatter implements Formatter{

	@Override
    public String format(Object source, String... params) {
		if (source instanceof Rib){
			Rib rib = (Rib) source;
			// A null value gives an empty string; 21 characters or more are cut to the first 21
			// and split 5/5/11, dropping any rest.
			return	rib.getRib() != null
						?	rib.getRib().length() < 21
								?	rib.getRib()
								:	rib.getRib().substring(0, 5)+" "+rib.getRib().substring(5, 10)+" "+rib.getRib().substring(10, 21)
						:	"";
		}
		return null;
	}

}
