package com.student.chatmodule.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The current time in a given pattern.
 */
public class DateUtils {

    public static String format(String pattern) {
        // A new formatter per call, since SimpleDateFormat is not thread-safe; it uses the default
        // locale and time zone.
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
