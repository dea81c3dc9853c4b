/*
 * Static helpers for formatting, parsing and shifting dates in three fixed patterns, plus a random
 * id. Each call builds its own SimpleDateFormat, so no formatter instance is shared between
 * threads.
 */
package core.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/**
 * 日期与编号的公共方法
 */
public class ComUtil {

	private static final String DATE_STYLE = "yyyy-MM-dd";

	private static final String TIME_STYLE = "HH:mm:ss";

	private static final String DATE_TIME_STYLE = DATE_STYLE + " " + TIME_STYLE;

	/** 当前时间是否在区间内（含两端） */
	public static boolean validateInDayDuring(Date start, Date end) {
		Date now = new Date();
		// Inclusive at both ends: a now equal to start or to end returns true.
		return !now.before(start) && !now.after(end);
	}

	/** yyyy-MM-dd HH:mm:ss 转日期 */
	public static Date String2Time(String str) {
		return parse(str, DATE_TIME_STYLE);
	}

	/** yyyy-MM-dd 转日期 */
	public static Date String2Date(String str) {
		return parse(str, DATE_STYLE);
	}

	/** 日期转 yyyy-MM-dd */
	public static String Date2String(Date date) {
		return new SimpleDateFormat(DATE_STYLE).format(date);
	}

	/** 日期转 yyyy-MM-dd HH:mm:ss */
	public static String Date2StringHMS(Date date) {
		return new SimpleDateFormat(DATE_TIME_STYLE).format(date);
	}

	/** 日期转 HH:mm:ss */
	public static String Date2TimeString(Date date) {
		return new SimpleDateFormat(TIME_STYLE).format(date);
	}

	/** 日期加减天数 */
	public static Date Date2Days(Date date, int days) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Negative days move backwards, and Calendar carries over month and year ends.
		cal.add(Calendar.DATE, days);
		return cal.getTime();
	}

	/** 生成唯一编号 */
	public static String getId() {
		// A 36-character UUID minus its four hyphens leaves 32 hex characters.
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static Date parse(String str, String style) {
		try {
			return new SimpleDateFormat(style).parse(str);
		} catch (ParseException e) {
			// Unparseable text becomes an unchecked IllegalArgumentException wrapping the
			// ParseException, so callers need no throws clause.
			throw new IllegalArgumentException(e);
		}
	}
}
