/*
 * Formats epoch milliseconds with a SimpleDateFormat pattern, in the default time zone and the
 * Chinese locale.
 */
package com.cyveto.baonovel.reader.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtils {

    public static String dateConvert(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }
}
