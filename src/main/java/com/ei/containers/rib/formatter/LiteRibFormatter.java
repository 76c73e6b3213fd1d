/*
 * Formats a Rib in a shortened form; any other source gives null.
 */
package com.ei.containers.rib.formatter;

import com.ei.containers.Rib;
import com.ei.containers.common.Formatter;

public class LiteRibFormatter implements Formatter{

	@Override
	public String format(Object source, String... params) {
		if (source instanceof Rib){
			Rib rib = (Rib) source;
			// From 21 characters on, characters 5-9, 13-18 and 19-20 are joined with spaces;
			// characters 0-4, 10-12 and from 21 on are left out.
			return	rib != null && rib.getRib() != null
						?	rib.getRib().length() < 21
								?	rib.getRib()
								:	rib.getRib().substring(5, 10)+" "+rib.getRib().substring(13, 19)+" "+rib.getRib().substring(19, 21)
						:	"";
		}
		return null;
	}
}
