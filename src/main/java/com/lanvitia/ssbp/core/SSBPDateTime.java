/*
 * Static helpers that format, parse, shift and compare dates with SimpleDateFormat in
 * Locale.JAPANESE and Calendar in the device's default time zone. Each method builds its own
 * formatter or calendar, so no state is shared and calls can come in any order. Several methods
 * format a time and parse it back with the same pattern, which drops every field the pattern
 * lacks. Most failures are swallowed and turned into a fallback value: fourteen zeros, null, the
 * current time, 0, false, an empty string or the input unchanged.
 */
package com.lanvitia.ssbp.core;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * 共通処理：時刻管理
 */
public class SSBPDateTime {
	/*===================================================================================  Define Variable  ============================== */
	static final String 	TAG = SSBPDateTime.class.getSimpleName() + " - ";

	/**
	 * Pattern used by the N-day helpers and by the String overloads of isAfterCurrentDate and
	 * isBeforeCurrentDate.
	 */
	public static final String FORMAT_DATE						= "yyyyMMdd";
	public static final String FORMAT_DATE_1					= "yyyy-MM-dd";
	public static final String FORMAT_DATE_2 					= "yyyy/MM/dd";
	public static final String FORMAT_TIME 						= "HH:mm:ss";
	public static final String FORMAT_DATE_TIME 				= "yyyy/MM/dd HH:mm:ss";
	public static final String FORMAT_DATE_TIME_1 				= "yyyy-MM-dd HH:mm:ss";
	public static final String FORMAT_DATE_TIME_2 				= "yyyy:MM:dd HH:mm:ss";
	public static final String FORMAT_DATE_TIME_3 				= "yyyyMMddHHmm";
	public static final String FORMAT_DATE_TIME_4 				= "yyyy/MM/dd HH:mm";
	public static final String FORMAT_DATE_TIME_5 				= "yyyy/MM/dd HH:mm:ss";
	/**
	 * Day and hour run together with no separator, so both parsing and formatting expect the
	 * two-digit day to be followed directly by the two-digit hour.
	 */
	public static final String FORMAT_DATE_TIME_6 				= "yyyy/MM/ddHH:mm";
	public static final String FORMAT_DATE_TIME_7 				= "yyyy/MM/dd (E) HH:mm";

	/*===============================================================================  Public Function Methods  ========================== */
	public static String getCurrentDateTime() {
		return getCurrentDate(FORMAT_DATE_TIME);
	}

	public static String getCurrentDate() {
		return getCurrentDate(FORMAT_DATE);
	}

	public static long getDateTimeMillisCurrent() {
		Calendar cal = Calendar.getInstance();
		return cal.getTimeInMillis();
	}

	/**
	 * A bad pattern makes the SimpleDateFormat constructor throw IllegalArgumentException, which
	 * is caught here; the fourteen-zero fallback has the same length whatever pattern was asked
	 * for.
	 */
	public static String getCurrentDate(String formatDate) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(formatDate, Locale.JAPANESE);
			String dateTime = sdf.format(Calendar.getInstance().getTime());
			return dateTime;
		} catch (Exception ex) {
			return "00000000000000";
		}
	}

	/**
	 * Format then parse truncates now to the pattern, so FORMAT_DATE gives midnight today; only
	 * ParseException is caught, so a bad pattern throws out of the constructor.
	 */
	public static Date getCurrentDates(String formatDate) {
		SimpleDateFormat formatter = new SimpleDateFormat(formatDate, Locale.JAPANESE);
		Date date = null;
		try {
			date = formatter.parse(formatter.format(Calendar.getInstance().getTime()));
		} catch (ParseException ex) {
			LogUtil.i(SSBPDateTime.class.getSimpleName() + " - getCurrentDates - ERROR:" + ex);
			ex.printStackTrace();
		}
		return date;
	}

	/**
	 * Returns null for null input, an unparseable string or a bad pattern; parse(String) reads
	 * from the start and ignores trailing text.
	 */
	public static Date getDateWithFormat(String dateString, String format){
		try{
			if(dateString == null){
				return null;
			}
			SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.JAPANESE);
			Date date = sdf.parse(dateString);
			return date;
		}catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Counts back from now; DAY_OF_YEAR addition carries across month and year ends, so
	 * numberDayPast 3 gives the yyyyMMdd of three days ago, and a negative count moves forward.
	 */
	public static String getCurrentDateOfPastNDay(int numberDayPast) {
		try {
			Calendar cal = GregorianCalendar.getInstance();
			cal.setTime(new Date());
			cal.add(Calendar.DAY_OF_YEAR, -numberDayPast);
			Date pastDay = cal.getTime();
			SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_DATE, Locale.JAPANESE);
			String dateTime = sdf.format(pastDay);
			return dateTime;
		} catch (Exception ex) {
			ex.printStackTrace();
			return "00000000000000";
		}
	}

	/**
	 * A null date makes setTime throw, and the catch then returns the fourteen-zero string.
	 */
	public static String getCurrentDateOfPastNDay(Date date, int numberDayPast) {
		try {
			Calendar cal = GregorianCalendar.getInstance();
			cal.setTime(date);
			cal.add(Calendar.DAY_OF_YEAR, -numberDayPast);
			Date pastDay = cal.getTime();
			SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_DATE, Locale.JAPANESE);
			String dateTime = sdf.format(pastDay);
			return dateTime;
		} catch (Exception ex) {
			ex.printStackTrace();
			return "00000000000000";
		}
	}

	public static String getCurrentDateOfNextNDay(int numberDayNext) {
		try {
			Calendar cal = GregorianCalendar.getInstance();
			cal.setTime(new Date());
			cal.add(Calendar.DAY_OF_YEAR, numberDayNext);
			Date nextDay = cal.getTime();
			SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_DATE, Locale.JAPANESE);
			String dateTime = sdf.format(nextDay);
			return dateTime;
		} catch (Exception ex) {
			ex.printStackTrace();
			return "00000000000000";
		}
	}

	public static String getCurrentDateOfNextNDay(Date date, int numberDayNext) {
		try {
			Calendar cal = GregorianCalendar.getInstance();
			cal.setTime(date);
			cal.add(Calendar.DAY_OF_YEAR, numberDayNext);
			Date nextDay = cal.getTime();
			SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_DATE, Locale.JAPANESE);
			String dateTime = sdf.format(nextDay);
			return dateTime;
		} catch (Exception ex) {
			ex.printStackTrace();
			return "00000000000000";
		}
	}

	/**
	 * Unlike the String helpers, failure, such as a null date, yields the current time rather than
	 * null.
	 */
	public static Date getCurrentDateOfNextDay(Date date) {
		try {
			Calendar cal = GregorianCalendar.getInstance();
			cal.setTime(date);
			cal.add(Calendar.DAY_OF_YEAR, 1);
			Date nextDay = cal.getTime();
			return nextDay;
		} catch (Exception ex) {
			ex.printStackTrace();
			return new Date();
		}
	}

	/**
	 * Calendar.add on MONTH clamps the day to the target month's length, so day 31 minus one month
	 * into a 30-day month lands on day 30.
	 */
	public static Date getDateOfPastNMonth(Date date, int numberMonthPast) {
		try {
			Calendar cal = GregorianCalendar.getInstance();
			cal.setTime(date);
			cal.add(Calendar.MONTH, -numberMonthPast);
			Date pastDay = cal.getTime();
			return pastDay;
		} catch (Exception ex) {
			ex.printStackTrace();
			return new Date();
		}
	}

	public static Date getDateOfNextNMonth(Date date, int numberMonthNext) {
		try {
			Calendar cal = GregorianCalendar.getInstance();
			cal.setTime(date);
			cal.add(Calendar.MONTH, numberMonthNext);
			Date nextDay = cal.getTime();
			return nextDay;
		} catch (Exception ex) {
			ex.printStackTrace();
			return new Date();
		}
	}

	/**
	 * Returns the Calendar itself so callers can adjust further fields; a failure gives a fresh
	 * Calendar for now.
	 */
	public static Calendar getCalendarOfPastNMonth(Date date, int numberMonthPast) {
		try {
			Calendar cal = GregorianCalendar.getInstance();
			cal.setTime(date);
			cal.add(Calendar.MONTH, -numberMonthPast);
			return cal;
		} catch (Exception ex) {
			ex.printStackTrace();
			return GregorianCalendar.getInstance();
		}
	}

	public static Calendar getCalendarOfNextNMonth(Date date, int numberMonthNext) {
		try {
			Calendar cal = GregorianCalendar.getInstance();
			cal.setTime(date);
			cal.add(Calendar.MONTH, numberMonthNext);
			return cal;
		} catch (Exception ex) {
			ex.printStackTrace();
			return GregorianCalendar.getInstance();
		}
	}

	/**
	 * Assumes the input is in FORMAT_DATE_TIME_1, that is yyyy-MM-dd HH:mm:ss.
	 */
	public static String getDayOfWeekFromDate(Context context, String date, String lang, String country){
		return getDayOfWeekFromDate(context, date,FORMAT_DATE_TIME_1,lang,country);
	}

	/**
	 * The string is parsed with the default locale, but the SHORT weekday name comes from lang and
	 * country; only ParseException is caught, turning into an empty string.
	 */
	public static String getDayOfWeekFromDate(Context context, String date,String format, String lang, String country) {
		try {
			Locale locale = new Locale(lang, country);
			SimpleDateFormat dateFormat = new SimpleDateFormat(format);
			Date d = dateFormat.parse(date);
			Calendar c = Calendar.getInstance();
			c.setTime(d);
			return c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, locale);
		} catch (ParseException ex) {
			LogUtil.logWithStackTrace(ex.toString());
			return "";
		}
	}

	/**
	 * Change format Date from Other to Other
	 *
	 * @param datetime String
	 * @param formatStringInput String
	 * @param formatStringOutput String
	 * @return String
	 */
	public static String convertDateStringToString(String datetime, String formatStringInput, String formatStringOutput) {

		// Null gives an empty string, while an unparseable string is returned as it was, so
		// callers may get text in the input format.
		if (datetime == null)
			return "";

		SimpleDateFormat formatter = new SimpleDateFormat(formatStringInput, Locale.JAPANESE);
		Date date = null;
        try {
            date = formatter.parse(datetime);
		} catch (ParseException ex) {
			ex.printStackTrace();
		}

		formatter = new SimpleDateFormat(formatStringOutput, Locale.JAPANESE);
		if (date == null)
			return datetime;
		return formatter.format(date);
    }

	/**
	 * Convert Date String To Date
	 *
	 * @param formatDateOutput Date output format, Ex: "yyyy/MM/dd HH:mm:ss"
	 * @param dateString Date(string)
	 * @return The date has been changed
	 */
	public static Date convertDateStringToDate(String dateString, String formatDateOutput) {

		// The pattern passed as formatDateOutput is what parses dateString; null comes back when
		// parsing fails.
		SimpleDateFormat formatter = new SimpleDateFormat(formatDateOutput, Locale.JAPANESE);
		Date date = null;
		try {
			date = formatter.parse(dateString);
		} catch (ParseException ex) {
            LogUtil.i(TAG + "convertStringToDate - ERROR:" + ex);
			ex.printStackTrace();
		}
		return date;
	}

	/**
	 * Same pattern for format and parse, so "yyyy/MM/dd HH:mm" zeroes seconds and milliseconds,
	 * and FORMAT_DATE gives midnight of the same day.
	 */
	public static Date convertDateToDate(Date date, String formatDateOutput) {
		SimpleDateFormat sdf = new SimpleDateFormat(formatDateOutput, Locale.JAPANESE);
		String dateTime = sdf.format(date);
		SimpleDateFormat formatter = new SimpleDateFormat(formatDateOutput, Locale.JAPANESE);
		Date dateNew = null;
		try {
			dateNew = formatter.parse(dateTime);
		} catch (ParseException ex) {
			LogUtil.i(TAG + "convertDateToDate - ERROR:" + ex);
			ex.printStackTrace();
		}
		return dateNew;
	}

	public static Date convertDateStringToDate(String dateString, String formatStringInput, String formatStringOutput) {
		SimpleDateFormat formatter = new SimpleDateFormat(formatStringOutput, Locale.JAPANESE);
		Calendar chooseDate = Calendar.getInstance();
		// A null, blank or unreadable dateString falls back to the current time.
		if (dateString != null && dateString.trim().length() > 0) {
			SimpleDateFormat inputFormatter = new SimpleDateFormat(formatStringInput, Locale.JAPANESE);
			Date date = null;
			try {
				date = inputFormatter.parse(dateString);
			} catch (ParseException ex) {
				ex.printStackTrace();
			}
			if (date != null)
				chooseDate.setTime(date);
		}
		// The round trip through the output pattern truncates the chosen time; an input of
		// "yyyyMMddHHmm" with FORMAT_DATE as output yields midnight of that day.
		Date date = null;
		try {
			String dateStr = formatter.format(chooseDate.getTime());
			date = formatter.parse(dateStr);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return date;
	}

	/**
	 * Get the hour of day from a date time string
	 *
	 * @param date
	 * @param format
	 *            input format date
	 * @return
	 */
	public static int convertDateStringToInt(String date, String format) {
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.JAPANESE);
		Date d = null;
		try {
			d = formatter.parse(date);
		} catch (ParseException ex) {
			ex.printStackTrace();
		}
		// An unreadable date falls back to the current time.
		if (d != null)
			calendar.setTime(d);
		// HOUR_OF_DAY is the 24-hour value, 0 to 23.
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		return hour;
	}

	/**
	 * Null or unparseable input returns 0, the same value as the epoch instant itself.
	 */
	public static long convertStringToMillisecond(String dateString, String formatStringInput) {

		if (dateString == null)
			return 0;

		SimpleDateFormat formatter = new SimpleDateFormat(formatStringInput, Locale.JAPANESE);
		Date date = null;
		try {
			date = formatter.parse(dateString);
		} catch (ParseException ex) {
			LogUtil.i(TAG + "convertStringToMillisecond - ERROR:" + ex);
			ex.printStackTrace();
			return 0;
		}
		return date.getTime();
	}

	/**
	 * Add an interval in seconds to a date
	 * @param dateTime
	 * @param interval
	 * @return
	 */
	public static Date dadIntervalToDate(Date  dateTime, int interval) {		
		// Starts from now, so if dateTime is null the caught exception leaves the current time as
		// the result. The 1000L keeps the product in long: an interval of 3,000,000 seconds times
		// 1000 would overflow an int, whose maximum is 2,147,483,647.
		Date current  = new Date();
		try {
			 current.setTime(dateTime.getTime() + interval * 1000L);
		} catch (Exception e) {
			 e.printStackTrace();
		}
		return current;
	}

	/**
	 * Return Time in Float format
	 * @param milis
	 * @return
	 */
	public static float convertDateMilliToFloat(long milis) {
		// Turns the clock time of milis in the default time zone into decimal hours; 13:30:36
		// gives 13 + 30/60 + 36/3600 = 13.51, and any failure leaves 0.
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.JAPANESE);
		float result = 0;

		try {
			calendar.setTimeInMillis(milis);
			String dateString = formatter.format(calendar.getTime());
			String[] time = dateString.split(":");
			
			float second = Float.valueOf(time[2]) / 3600;
			float minute = Float.valueOf(time[1]) / 60;
			float hour = Float.valueOf(time[0]);
			
			result = hour + minute + second;
		} catch(Exception ex) {
			 ex.printStackTrace();
		}
		return result;
	}


	/**
	 * get string formated date by Country
	 *
	 * @param dateString
	 *            format yyyyMMdd
	 * @param language
	 *            current language,Default is "en"
	 * @param country
	 *            current country
	 * @param dayName
	 *
	 * @param monthName
	 *
	 * @param yearName
	 * @return
	 */
	public static String getDateByCountry(Context context,String dateString, String language, String country,
															 String dayName, String monthName, String yearName,boolean isHasDayOfMonth,boolean isHasDayOfWeek) {

		// The first eight characters are read as yyyyMMdd; null or shorter input comes back
		// unchanged, and non-digit text throws NumberFormatException, which is not caught. The
		// Calendar recomputes only when read, so setting day before month is harmless here.
		if(dateString!=null && dateString.length()>=8){
			StringBuilder fullDate = new StringBuilder();
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.DAY_OF_MONTH,Integer.parseInt(dateString.substring(6,8)));
			calendar.set(Calendar.MONTH,Integer.parseInt(dateString.substring(4,6))-1);
			calendar.set(Calendar.YEAR,Integer.parseInt(dateString.substring(0,4)));

			// Vietnamese layout is "dayName DD/MM/YYYY", or "monthName MM/YYYY" without the day of
			// month, optionally prefixed by the long weekday name and a comma.
			if (language.equalsIgnoreCase("vi")) {
				String dayStr="";
				dayStr = dayName+" "+dateString.substring(6,8)+"/";
				if(!isHasDayOfMonth){
					dayStr = monthName+" ";
				}
				fullDate.append(dayStr).append(dateString.substring(4,6)).append("/").append(dateString.substring(0,4));
				if(isHasDayOfWeek){
					String dayLongName = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, new Locale(language,country)) + ",";

					fullDate.insert(0," ").insert(0,dayLongName);
				}


			} else if (language.equalsIgnoreCase("ja")) {
				String dayStr="";
				dayStr = dateString.substring(6,8) + dayName;
				if(!isHasDayOfMonth){
					dayStr = "";
				}
				fullDate.append(dateString.substring(0,4)).append(yearName).append(dateString.substring(4,6)).append(monthName).append(dayStr);

				if(isHasDayOfWeek){
					String dayLongName = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, new Locale(language,country));
					if(dayLongName!=null && dayLongName.trim().length()>1){
						// Only the first character of the long weekday name is kept, for the short
						// bracketed form.
						dayLongName = dayLongName.substring(0,1);
					}
					fullDate.append(" (").append(dayLongName).append(")");
				}
			} else {
				// Any other language gets the month name in English regardless of the language and
				// country arguments, while the weekday name still uses them; the layout is "Month
				// DD, YYYY".
				String month = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, new Locale("en"));
				String dayStr="";
				dayStr = " "+ dateString.substring(6,8);
				if(!isHasDayOfMonth){
					dayStr = "";
				}
				fullDate.append(month).append(dayStr).append(", ").append(dateString.substring(0,4));
				if(isHasDayOfWeek){
					String dayLongName = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, new Locale(language,country));

					fullDate.insert(0,", ").insert(0,dayLongName);
				}

			}

			return fullDate.toString();
		}else{
			return dateString;
		}
	}

	/**
	 * A null argument counts as time 0, and the difference is whole seconds truncated toward zero,
	 * so 2,500 ms gives 2 and -2,500 ms gives -2.
	 */
	public static long getDiffTime(Date dateBegin, Date dateEnd){
		long timeBegin = 0;
		long timeEnd = 0;
		long timeDiff = 0;
		if(dateBegin!=null){
			timeBegin = dateBegin.getTime();
		}
		if(dateEnd!=null){
			timeEnd = dateEnd.getTime();
		}
		timeDiff = (timeEnd-timeBegin)/1000;
		return timeDiff;
	}

	/**
	 * type is a Calendar field constant such as Calendar.MINUTE, read in the default time zone.
	 */
	public static int getTypeNumberFromDate(Date date, int type) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(type);
	}

	/**
	 * Rounds the minute down to a multiple of dividend and keeps seconds and milliseconds: minute
	 * 37 with dividend 15 leaves 37 % 15 = 7, so 7 minutes are taken off to reach minute 30. A
	 * dividend of 0 returns the date unchanged.
	 */
	public static Date roundMinutesFromDate(Date date, int dividend) {
		int dateMinute = getTypeNumberFromDate(date, Calendar.MINUTE);
		if(dividend != 0 && dateMinute % dividend != 0) {
			int timeToDecrease = (dateMinute % dividend) * 60 * 1000;
			return new Date(date.getTime() - timeToDecrease);
		}
		return date;
	}

	/**
	 * Minutes are not capped at 59; 3,725,000 ms is 62 minutes, and 3,725 minus 3,720 seconds
	 * gives "62:05".
	 */
	public static String getDurationFromMillisecond(long lengthMillisecond){
		String duration = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(lengthMillisecond),
				TimeUnit.MILLISECONDS.toSeconds(lengthMillisecond) -
						TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(lengthMillisecond)));
		return duration;
	}

	/**
	 * Strips '-', ' ' and ':'. Date-only mode keeps the first eight characters; otherwise anything
	 * shorter than 12 gets six zeros added, so an eight-digit date becomes 14 characters.
	 */
	public static String removeSpecialCharacter(String date , boolean isGetDateOnly){
		String newDate = date.replaceAll("-","").replaceAll(" ","").replaceAll(":","");
		if(isGetDateOnly){
			if(newDate.length() > 8){
				newDate = newDate.substring(0,8);
			}
		}else{
			if(newDate.length() < 12){
				newDate = newDate + "000000";
			}
		}
		return newDate;
	}

	/**
	 * yyyyMMdd parses to midnight, so today's date returns false because midnight has already
	 * passed; unparseable input also returns false.
	 */
	public static boolean isAfterCurrentDate(String date){
		boolean compare = false;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_DATE, Locale.JAPANESE);
			Date selectDate = sdf.parse(date);
			compare = selectDate.after(new Date());
		} catch (Exception ig) {

		}
		LogUtil.e(TAG + "isAfterCurrentDate - compare=" + compare);
		return compare;
	}

	/**
	 * A null date throws inside the try and leaves false.
	 */
	public static boolean isAfterCurrentDate(Date date){
		boolean compare = false;
		try {
			compare = date.after(new Date());
		} catch (Exception ig) {

		}
		return compare;
	}

	/**
	 * Parsed as midnight, so today's date counts as before now except at exactly midnight;
	 * unparseable input gives false.
	 */
	public static boolean isBeforeCurrentDate(String date){
		boolean compare = false;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_DATE, Locale.JAPANESE);
			Date selectDate = sdf.parse(date);
			compare = selectDate.before(new Date());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return compare;
	}

	public static boolean isBeforeCurrentDate(Date date){
		boolean compare = false;
		try {
			compare = date.before(new Date());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return compare;
	}

	/**
	 * True only when date1 is strictly earlier than date2; equal dates or a null on either side
	 * give false.
	 */
	public static boolean compareDateWithDate(Date date1, Date date2) {
		boolean compare = false;
		try {
			compare = date1.before(date2);
		} catch (Exception ig) {

		}
		return compare;
	}

	/**
	 * Each string is parsed with its own pattern, and a failed parse yields null and therefore
	 * false.
	 */
	public static boolean compareDateWithDate(String dateString1,String formatString1, String dateString2,String formatString2) {
		Date date1 = SSBPDateTime.convertDateStringToDate(dateString1, formatString1);
		Date date2 = SSBPDateTime.convertDateStringToDate(dateString2, formatString2);
		return compareDateWithDate(date1,date2);
	}
}
