/*
 * Formats dates as text. Two helpers format a Date with a fixed pattern or a pattern the caller
 * supplies. getEasyDate turns an epoch-millisecond timestamp into a short relative label such as
 * "3h ago", "12d ago" or "2Mth ago", and into a full date once the gap exceeds 720 days. Each call
 * creates its own SimpleDateFormat.
 */
package com.priririo.smartcontact.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
    private static final String TAG = DateUtil.class.getSimpleName();

    public static String getDateFormat(Date date) {
        // The pattern gives the date, 24-hour time and milliseconds ("S").
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
        return dateFormat.format(date);
    }

    public static String getDateFormat(Date date, String formatStr) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(formatStr);
        return dateFormat.format(date);
    }

    public static String getEasyDate(Long timeAtMiliseconds) {
        Log.d(TAG, "timeAtMiliseconds: " + timeAtMiliseconds);

        // Zero yields an empty label. A null Long throws a NullPointerException when it is unboxed
        // here.
        if (timeAtMiliseconds == 0) {
            return "";
        }
        String pattern = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        // Both the current time and the timestamp are formatted to whole seconds and parsed back,
        // so milliseconds drop out of the difference.
        String currentTime = simpleDateFormat.format(new Date());
        Calendar c = Calendar.getInstance();
        long milliseconds = timeAtMiliseconds;
        c.setTimeInMillis(milliseconds);
        String dateTimeS = simpleDateFormat.format(c.getTime());

        try {
            Date date1 = simpleDateFormat.parse(currentTime);
            Date date2 = simpleDateFormat.parse(dateTimeS);


            // The absolute value means a future timestamp gets the same label as a past one at the
            // same distance.
            long difference = Math.abs(date1.getTime() - date2.getTime());

            // Example: 90,061,000 ms gives 1 day, leaving 3,661,000 ms, which splits into 1 h, 1 m
            // and 1 s, so the label is "1d ago".
            long diffDays = difference / (24 * 60 * 60 * 1000);

            difference = (difference % (24 * 60 * 60 * 1000));

            long diffhours = difference / (60 * 60 * 1000);

            difference = difference % (60 * 60 * 1000);
            long diffMinutes = difference / (60 * 1000);

            difference = (difference % (60 * 1000));
            long diffSeconds = difference / 1000;

            // Within the same day, hours win over minutes, so 2 h 30 m gives "2h ago". A gap under
            // one minute falls through to the final "now".
            if (diffDays == 0) {
                if (diffhours != 0) {
                    return diffhours + "h ago";

                } else if (diffMinutes != 0) {
                    return diffMinutes + "m ago";
                } else if (diffSeconds < 0) {
                    return "0 s";
                } else if (diffDays > 0 && diffSeconds < 59) {
                    return "now";
                }

            } else if (diffDays > 0) {
                // Months are counted as 29-day bands. For example, 30 days gives "1Mth ago" and 59
                // days gives "2Mth ago". Gaps of 361 to 720 days give "1 year ago".
                if (diffDays <= 29) {
                    return diffDays + "d ago";
                } else if (diffDays > 29 && diffDays <= 58) {
                    return "1Mth ago";
                } else if (diffDays > 58 && diffDays <= 87) {
                    return "2Mth ago";
                } else if (diffDays > 87 && diffDays <= 116) {
                    return "3Mth ago";
                } else if (diffDays > 116 && diffDays <= 145) {
                    return "4Mth ago";
                } else if (diffDays > 145 && diffDays <= 174) {
                    return "5Mth ago";
                } else if (diffDays > 174 && diffDays <= 203) {
                    return "6Mth ago";
                } else if (diffDays > 203 && diffDays <= 232) {
                    return "7Mth ago";
                } else if (diffDays > 232 && diffDays <= 261) {
                    return "8Mth ago";
                } else if (diffDays > 261 && diffDays <= 290) {
                    return "9Mth ago";
                } else if (diffDays > 290 && diffDays <= 319) {
                    return "10Mth ago";
                } else if (diffDays > 319 && diffDays <= 348) {
                    return "11Mth ago";
                } else if (diffDays > 348 && diffDays <= 360) {
                    return "12Mth ago";
                } else if (diffDays > 360 && diffDays <= 720) {
                    return "1 year ago";
                } else if (diffDays > 720) {
                    // The day, the full month name and the year are shown in the default locale.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(milliseconds);
                    return sdf.format(calendar.getTime()) + "";
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }


        // Reached for a gap under one minute, and also when parsing fails.
        return "now";
    }
}
