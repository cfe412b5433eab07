package com.mj.app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	private static final String DAY_FORMAT = "yyyy-MM-dd";

	/** Reads a date "yyyy-MM-dd", with or without a time after it (ignored). */
	public static Date parseDate(String date) throws ParseException {
		return new SimpleDateFormat(DAY_FORMAT).parse(date);
	}

	/** Calendar days from one date to the other, negative when the second is earlier. */
	public static int daysBetween(Date from, Date to) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat(DAY_FORMAT);
		// Format then parse cuts each date to local midnight, so the time of day never counts.
		long millis = format.parse(format.format(to)).getTime() - format.parse(format.format(from)).getTime();
		// Rounding keeps daylight-saving days whole: 23 hours is 0.96 days, counted as 1.
		return (int) Math.round(millis / 86400000.0);
	}
}
