package com.ei.containers.date.formatter;

import com.ei.EIApplication;
import com.ei.containers.Date;
import com.ei.containers.common.Formatter;

import java.text.SimpleDateFormat;

/**
 * Classical formatter for Date to be included in webservice calls
 * Template :
 *    with simpleDateFormat : "yyyyMMddHHmmss"
 * or ${year}${month}${day}${hour}${minute}${second}
 */
public class ClassicWSDateFormatter implements Formatter {

    /**
     * Fourteen-digit stamp, e.g. 2024-03-05 14:07:09 gives "20240305140709". Any non-Date input
     * gives null.
     */
    @Override
    public String format(Object container, String... data) {

        if(container instanceof Date) {

            Date date = (Date) container;

            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", EIApplication.getLocale());

            return sdf.format(date.getDate());
        }

        return null;
    }
}
