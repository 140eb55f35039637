// Stand-in for the host platform: date formats and environment settings.
package com.zk.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EnvironmentUtil {

	public static final String SHORT_DATE = "yyyy-MM-dd";
	public static final String LONG_DATE = "yyyy-MM-dd HH:mm:ss";

	public static String getCurrentDate() {
		return fmtShortDate(new Date());
	}

	public static String getCurrentDateTime() {
		return fmtLongDate(new Date());
	}

	public static String fmtShortDate(Date d) {
		return d == null ? null : new SimpleDateFormat(SHORT_DATE).format(d);
	}

	public static String fmtLongDate(Date d) {
		return d == null ? null : new SimpleDateFormat(LONG_DATE).format(d);
	}

	/** Months of event history considered (negative: back from now). */
	public static int eventTimeScope() {
		return -3;
	}
}
