package com.ei.containers.date.formatter;

import android.content.Context;
import android.text.format.DateFormat;

import com.ei.EIApplication;
import com.ei.containers.Date;
import com.ei.containers.common.Formatter;

import java.text.SimpleDateFormat;

/**
 * Format Date to String with day and month and location-dependant order
 */
public class NumericalSeparatedDayMonthDateFormatter implements Formatter {

    /**
     * These instances are kept per formatter and SimpleDateFormat is not thread-safe, so one
     * instance should not be shared across threads.
     */
    private final SimpleDateFormat MM;
    private final SimpleDateFormat dd;

    public NumericalSeparatedDayMonthDateFormatter() {

        MM = new SimpleDateFormat("MM", EIApplication.getLocale());
        dd = new SimpleDateFormat("dd", EIApplication.getLocale());

    }

    @Override
    public String format(Object container, String... data) {

        if (container instanceof Date) {

            Date date = (Date) container;

            Context context = EIApplication.getResourcesContext();

            // Location-dependant order in string (day then month for France, month then day for US...)
            char[] format;
            try {
                // Uses the device's date field order. If that order cannot be resolved, the
                // fallback is day then month.
                format = DateFormat.getDateFormatOrder(context);
            } catch (IllegalArgumentException e) {
                format = new char[]{'d', 'M'};
            }

            // Joining on the date separator the elements that are necessary to the date, in location-dependant order
            String res = "";
            // The year is skipped. For 5 March, a day-first order gives "05" + separator + "03".
            for (char c : format) {

                if (c == 'y') {
                    continue;
                }
                if (c == 'M') {
                    // The separator goes only between fields, never before the first one.
                    res += (res.length() == 0 ? "" : Date.getDateSeparator()) + MM.format(date.getDate());
                }
                if (c == 'd') {
                    res += (res.length() == 0 ? "" : Date.getDateSeparator()) + dd.format(date.getDate());
                }
            }

            return res;
        }

        return null;
    }

}
