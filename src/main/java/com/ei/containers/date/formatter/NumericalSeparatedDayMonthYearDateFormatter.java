package com.ei.containers.date.formatter;

import android.content.Context;
import android.text.format.DateFormat;

import com.ei.EIApplication;
import com.ei.containers.Date;
import com.ei.containers.common.Formatter;

import java.text.SimpleDateFormat;

/**
 * Format Date to String with day, month and year and location-dependant order
 */
public class NumericalSeparatedDayMonthYearDateFormatter implements Formatter {

    /**
     * These are created once per formatter, and SimpleDateFormat is not thread-safe.
     */
    private final SimpleDateFormat yy;
    private final SimpleDateFormat MM;
    private final SimpleDateFormat dd;

    public NumericalSeparatedDayMonthYearDateFormatter() {

        yy = new SimpleDateFormat("yyyy", EIApplication.getLocale());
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
                // If the locale order cannot be resolved, the fallback is day, month, year.
                format = DateFormat.getDateFormatOrder(context);
            } catch (IllegalArgumentException e) {
                format = new char[]{'d', 'M', 'y'};
            }

            // Joining on the date separator the elements that are necessary to the date, in location-dependant order
            String res = "";
            // Joins every field in locale order. For 5 March 2024, a day-first order gives "05" +
            // sep + "03" + sep + "2024".
            for (char c : format) {

                if (c == 'M') {
                    res += (res.length() == 0 ? "" : Date.getDateSeparator()) + MM.format(date.getDate());
                }
                if (c == 'y') {
                    res += (res.length() == 0 ? "" : Date.getDateSeparator()) + yy.format(date.getDate());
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
