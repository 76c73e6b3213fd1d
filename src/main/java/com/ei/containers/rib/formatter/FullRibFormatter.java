package com.ei.containers.rib.formatter;

import com.ei.containers.Rib;
import com.ei.containers.common.Formatter;

public class FullRibFormatter implements Formatter{

	@Override
    public String format(Object source, String... params) {
		if (source instanceof Rib){
			Rib rib = (Rib) source;
			// Values shorter than a full RIB (23 characters) come back unchanged; longer ones are
			// split 5/5/11/2.
			return	rib.getRib() != null
						?	rib.getRib().length() < 23
								?	rib.getRib()
								:	rib.getRib().substring(0, 5)+" "+rib.getRib().substring(5, 10)+" "+rib.getRib().substring(10, 21)+" "+rib.getRib().substring(21, 23)
						:	"";
		}
		// Any source that is not a Rib gives null rather than an empty string.
		return null;
	}
}
