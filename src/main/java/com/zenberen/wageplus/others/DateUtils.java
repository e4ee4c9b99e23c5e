/*
 * Formats epoch milliseconds and counts whole days between two date strings, using
 * SimpleDateFormat in the default locale and time zone.
 */
package com.zenberen.wageplus.others;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    public String formatMillis(long millis, String format) {
        // Built per call, so no formatter instance is shared between calls.
        SimpleDateFormat mSDF = new SimpleDateFormat(format);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return mSDF.format(calendar.getTime());

    }

    public Long daysBetween(String startDate, String endDate, String dateFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);

        Date date1 = null;
        Date date2 = null;
        try {
            date1 = sdf.parse(startDate);
            date2 = sdf.parse(endDate);

        } catch (ParseException e) {
            e.printStackTrace();
            // A parse failure returns 0, the same result as two equal dates.
            return Long.valueOf("0");
        }
        // The absolute value makes argument order irrelevant; 71 hours across a clock change is
        // 2.96 days, which rounds to 3.
        long difference = Math.abs(date1.getTime() - date2.getTime());
        // Rounded, as a daylight-saving change makes a span of local days an hour short or long
        long differenceDates = Math.round(difference / (24 * 60 * 60 * 1000.0));
        return differenceDates;
    }
}
