package com.ei.containers.date.formatter;

import com.ei.EIApplication;
import com.ei.containers.Date;
import com.ei.containers.common.Formatter;

import java.text.SimpleDateFormat;

/**
 * Format Date to String with hours and minutes on 24 hours, e.g. "14:07"
 */
public class NumericalHourMinuteTimeFormatter implements Formatter {

    @Override
    public String format(Object container, String... data) {

        if (container instanceof Date) {

            Date date = (Date) container;

            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", EIApplication.getLocale());

            return sdf.format(date.getDate());
        }

        return null;
    }
}
