package com.zk.patrol.util;

import javax.servlet.http.HttpServletRequest;
import java.sql.Timestamp;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Date helpers of the patrol module, in the JVM's default time zone. A new SimpleDateFormat is
 * made per call, as the event thread runs beside the web threads. Weekday indexes are 0..6 with
 * Sunday = 0, the positions of PatrolPlan.weekPlan.
 */
public class DateUtil {

	public static final String YYYY_MM_DD = "yyyy-MM-dd";

	public static final String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";

	private static final String HH_MM_SS = "HH:mm:ss";

	private static Date parse(String s, String pattern) {
		try {
			// SimpleDateFormat keeps state while parsing, so one per call keeps the event thread
			// and the web threads apart. Parsing is lenient by default, so "2030-02-30" rolls into
			// March.
			return new SimpleDateFormat(pattern).parse(s);
		} catch (ParseException e) {
			// Unparsable text becomes an unchecked exception naming the text and the pattern, so
			// callers need no try for ParseException.
			throw new IllegalArgumentException("Cannot parse '" + s + "' as " + pattern, e);
		}
	}

	/**
	 * The day of s at 00:00; text after the "yyyy-MM-dd" part, such as a time, is ignored.
	 */
	public static Date parseDate(String s) {
		return parse(s, YYYY_MM_DD);
	}

	/**
	 * "HH:mm:ss" on 1970-01-01, the date that java.sql.Time values carry.
	 */
	public static Date parseTime(String s) {
		return parse(s, HH_MM_SS);
	}

	public static Timestamp parseTimestamp(String s) {
		return new Timestamp(parse(s, YYYY_MM_DD_HH_MM_SS).getTime());
	}

	public static Calendar calendar(String s, String pattern) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(parse(s, pattern));
		return cal;
	}

	public static String formatDatetime(Date d, String pattern) {
		return new SimpleDateFormat(pattern).format(d);
	}

	// 当前时间 HH:mm:ss
	public static String currentTime() {
		return formatDatetime(now(), HH_MM_SS);
	}

	public static Date now() {
		return new Date();
	}

	/**
	 * A new calendar at d moved by the given years, months and days (negative: earlier).
	 */
	public static Calendar beforeOrAfterCalendar(Date d, int years, int months, int days) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(d);
		cal.add(Calendar.YEAR, years);
		cal.add(Calendar.MONTH, months);
		// The fields are added in turn. For Jan 31 plus one month and one day, the month step
		// gives Feb 28 (29 in a leap year) and the day step then gives Mar 1.
		cal.add(Calendar.DATE, days);
		return cal;
	}

	// 按天比较，忽略时分秒
	private static int compareDay(Date a, Date b) {
		// For four-digit years, "yyyy-MM-dd" text sorts the way the dates do, so comparing strings
		// compares days in the default zone.
		return formatDatetime(a, YYYY_MM_DD).compareTo(formatDatetime(b, YYYY_MM_DD));
	}

	public static boolean isBefore(Date a, Date b) {
		return compareDay(a, b) < 0;
	}

	public static boolean isAfter(Date a, Date b) {
		return compareDay(a, b) > 0;
	}

	// 是否同一天
	public static boolean isEqual(Date a, Date b) {
		return compareDay(a, b) == 0;
	}

	/**
	 * The weekday indexes (Sunday = 0) of the days from start to end, both included, ascending.
	 */
	public static List<Integer> dateToWeekDay(Date start, Date end) {
		List<Integer> weekDays = new ArrayList<Integer>();
		Calendar cal = Calendar.getInstance();
		cal.setTime(start);
		// At most seven days are taken, so a longer span lists each weekday once. A start after
		// end gives an empty list.
		for (int i = 0; i < 7 && !isAfter(cal.getTime(), end); i++) {
			// DAY_OF_WEEK is 1 for Sunday, and minus 1 gives index 0.
			weekDays.add(cal.get(Calendar.DAY_OF_WEEK) - 1);
			cal.add(Calendar.DATE, 1);
		}
		// Sorted, so a span from Friday to Monday gives [0, 1, 5, 6].
		Collections.sort(weekDays);
		return weekDays;
	}

	// 当前月份 1..12
	public static int month() {
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	// 当前是本月几号
	public static int dayOfMonth() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	// 当前是星期几，1..7，星期日为1
	public static int dayOfWeek() {
		return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
	}

	public static Date firstDayOfMonth() {
		Calendar cal = Calendar.getInstance();
		// Only the day moves; the current time of day stays.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		return cal.getTime();
	}

	public static Date lastDayOfMonth() {
		Calendar cal = Calendar.getInstance();
		// The maximum follows month and year, so February gives 29 in a leap year and 28
		// otherwise.
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		return cal.getTime();
	}

	// 星期几，0..6，星期日为0
	public static int getWeekOfDate(Date d) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(d);
		return cal.get(Calendar.DAY_OF_WEEK) - 1;
	}

	/**
	 * The short names, in the request's locale, of the weekdays marked '1' in weekPlan (index 0 =
	 * Sunday), comma-separated.
	 */
	public static String convertToWeekNames(String weekPlan, HttpServletRequest request) {
		// DateFormatSymbols numbers weekdays from Calendar.SUNDAY = 1
		return markedNames(weekPlan, symbols(request).getShortWeekdays(), 1);
	}

	/**
	 * The short names, in the request's locale, of the months marked '1' in monthPlan (index 0 =
	 * January), comma-separated.
	 */
	public static String convertToMonthNames(String monthPlan, HttpServletRequest request) {
		return markedNames(monthPlan, symbols(request).getShortMonths(), 0);
	}

	private static DateFormatSymbols symbols(HttpServletRequest request) {
		// A null request falls back to the JVM's default locale.
		return new DateFormatSymbols(request == null ? Locale.getDefault() : request.getLocale());
	}

	private static String markedNames(String flags, String[] names, int offset) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; flags != null && i < flags.length(); i++) {
			if (flags.charAt(i) == '1') {
				if (sb.length() > 0) {
					sb.append(',');
				}
				// getShortWeekdays has an empty slot 0, so Sunday sits at 1; months start at 0.
				// Weekday flags longer than 7, or month flags longer than 13, throw
				// ArrayIndexOutOfBoundsException.
				sb.append(names[i + offset]);
			}
		}
		return sb.toString();
	}
}
