/*
 * Turns timestamps into the short labels a chat UI shows, and decides when a time separator or a
 * refresh is due. Labels fall into today, yesterday, recent-weekday and older-date buckets
 * measured against the start of the local day. Text comes from the app context's string resources,
 * with Chinese literals used when no context is available. Some class-level state is shared by
 * every caller: the weekday names loaded once at class initialisation, two reused formatters used
 * by getTimeDisplayV2, and the last call time kept by toRefresh.
 */
package com.brivazo.im.utils;

import android.content.Context;

import com.brivazo.im.R;
import com.brivazo.im.app.APPEntrance;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	private static Date preRefreshDateTime;
	private static SimpleDateFormat formatYear = new SimpleDateFormat("yy/MM/dd");
	private static SimpleDateFormat formatToday = new SimpleDateFormat("HH:mm");
	private static String[] WEEKDAYS = null;
	static {
		Context context = APPEntrance.getInstance().getContext();
		if (context != null) {
			WEEKDAYS = context.getResources().getStringArray(R.array.im_week_date_array);
		} else {
			WEEKDAYS = new String[]{"星期日", "星期一", "星期二", "星期三","星期四", "星期五", "星期六"};
		}
	}
	/**
	 * Returns true on the first call and whenever an hour or more has passed since the previous
	 * call. Every call moves the mark, so calls at 0, 40 and 80 minutes give true, false, false.
	 */
	public static boolean toRefresh() {
		boolean needRefresh = true;
		Date curdate = new Date();
		if (preRefreshDateTime == null) {
			preRefreshDateTime = curdate;
		} else {
			long timediff = (curdate.getTime() - preRefreshDateTime.getTime());
			preRefreshDateTime = curdate;
			if (timediff < 1 * 60 * 60 * 1000) {
				needRefresh = false;
			}
		}
		return needRefresh;
	}



	/**
	 * Formatting to whole seconds and parsing back drops the milliseconds, so 1500 yields a Date
	 * at 1000. Values below 1 give null, and a null argument fails on unboxing with
	 * NullPointerException.
	 */
	public static Date getDateTime(Long dateLong) {
		Date date = null;
		if (dateLong < 1) {
			return null;
		} else {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String d = format.format(dateLong);
			try {
				date = format.parse(d);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return date;
	}

	/**
	 * Gives the local time of day as HH:mm:ss; CalcUtil uses it to label checkpoints.
	 */
	public static String getDateStyle(Long dateLong) {
		String result;
		if (dateLong < 1) {
			return null;
		} else {
			SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
			result = format.format(dateLong);
		}
		return result;
	}

	public static String getDateString(Long dateLong) {
		String result;
		if (dateLong < 1) {
			return null;
		} else {
			SimpleDateFormat format = new SimpleDateFormat("MM-dd");
			result = format.format(dateLong);
		}
		return result;
	}
	public static Date toDate(Timestamp timestamp) {
		long milliseconds = timestamp.getTime();
		return new Date(milliseconds);
	}
	/**
	 * Returns true when either date is null or the gap is five minutes or more. A curdate earlier
	 * than predate gives a negative gap and therefore false.
	 */
	public static boolean needDisplayTime(Date predate, Date curdate) {
		boolean needdisplay = true;
		if (predate==null || curdate==null) {
			return true;
		}
		long timediff = curdate.getTime() - predate.getTime();
		if (timediff < 5 * 60 * 1000) {
			needdisplay = false;
		}
		return needdisplay;
	}

	/**
	 * Compares calendar fields down to the minute. So 10:00:59 and 10:01:00 return true although
	 * they are one second apart, while 10:01:00 and 10:01:59 return false.
	 */
	public static boolean needDisplayTimeChangePage(Date predate, Date curdate) {
		boolean needdisplay = true;
		if (predate==null || curdate==null) {
			return true;
		}
		Calendar preCalendar = Calendar.getInstance();
		preCalendar.setTime(predate);

		Calendar curCalendar = Calendar.getInstance();
		curCalendar.setTime(curdate);

		int preYear = preCalendar.get(Calendar.YEAR);
		int preMonth = preCalendar.get(Calendar.MONTH);
		int preDay = preCalendar.get(Calendar.DAY_OF_MONTH);
		int preHour = preCalendar.get(Calendar.HOUR_OF_DAY);
		int preMinute = preCalendar.get(Calendar.MINUTE);
		int preSecond = preCalendar.get(Calendar.SECOND);

		int curYear = curCalendar.get(Calendar.YEAR);
		int curMonth = curCalendar.get(Calendar.MONTH);
		int curDay = curCalendar.get(Calendar.DAY_OF_MONTH);
		int curHour = curCalendar.get(Calendar.HOUR_OF_DAY);
		int curMinute = curCalendar.get(Calendar.MINUTE);
		int curSecond = curCalendar.get(Calendar.SECOND);
		if (preYear == curYear && preMonth == curMonth && preDay == curDay
				&& preHour == curHour && preMinute == curMinute) {
			needdisplay = false;
		}
		return needdisplay;
	}
	/**
	 * today is the start of the current day and yesterday the start of the day before. Hour and
	 * minute are zero-padded by hand, so 9 and 5 become 09 and 05. Times after today's start show
	 * only the time, with spaces around the colon. Times in the previous day get the yesterday
	 * prefix, and older ones get year-month-day with a 1-based, unpadded month and day.
	 */
	public static String getTimeDiffDesc(Date date) {
		String result;
		if (date == null) {
			return null;
		} else {
			Context context = APPEntrance.getInstance().getContext();
			Calendar curCalendar = Calendar.getInstance();
			Date curDate = new Date();
			curCalendar.setTime(curDate);
			Calendar thenCalendar = Calendar.getInstance();
			thenCalendar.setTime(date);
			Calendar current = Calendar.getInstance();

			Calendar today = Calendar.getInstance();
			today.set(Calendar.YEAR, current.get(Calendar.YEAR));
			today.set(Calendar.MONTH, current.get(Calendar.MONTH));
			today.set(Calendar.DAY_OF_MONTH, current.get(Calendar.DAY_OF_MONTH));
			today.set(Calendar.HOUR_OF_DAY, 0);
			today.set(Calendar.MINUTE, 0);
			today.set(Calendar.SECOND, 0);

			Calendar yesterday = Calendar.getInstance();
			yesterday.setTime(curDate);
			yesterday.add(Calendar.DATE, -1);
			yesterday.set(Calendar.HOUR_OF_DAY, 0);
			yesterday.set(Calendar.MINUTE, 0);
			yesterday.set(Calendar.SECOND, 0);

			int thenYear = thenCalendar.get(Calendar.YEAR);
			int thenMonth = thenCalendar.get(Calendar.MONTH);
			int thenDay = thenCalendar.get(Calendar.DAY_OF_MONTH);

			int h = thenCalendar.get(Calendar.HOUR_OF_DAY);
			int m = thenCalendar.get(Calendar.MINUTE);
			String hm = "";
			String sm = "";
			if (h < 10) {
				hm = "0";
			}
			if (m < 10) {
				sm = "0";
			}
			if (thenCalendar.after(today)) {
				result = hm + h + " : " + sm + m;
			} else if (thenCalendar.before(today) && thenCalendar.after(yesterday)) {
				if (context != null) {
					String yesterdayStr = context.getResources().getString(R.string.im_yesterday_str);
					result = yesterdayStr + " " + hm + h + " : " + sm + m;
				} else {
					result = "昨天 " + hm + h + ":" + sm + m;
				}
			} else {
				result = thenYear + "-" + (thenMonth + 1) + "-" + thenDay + " " + hm + h + ":" + sm + m;
			}
		}
		return result;
	}
	public static String getTimeDisplay(Date date) {
		String result;
		if (date == null) {
			return null;
		} else {
			Context context = APPEntrance.getInstance().getContext();
			Calendar curCalendar = Calendar.getInstance();
			Date curDate = new Date();
			curCalendar.setTime(curDate);
			Calendar thenCalendar = Calendar.getInstance();
			thenCalendar.setTime(date);
			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives an
			// index from 0 to 6 into WEEKDAYS.
			int w = thenCalendar.get(Calendar.DAY_OF_WEEK) - 1;
			if (w < 0) w = 0;
			Calendar current = Calendar.getInstance();

			Calendar today = Calendar.getInstance();
			today.set(Calendar.YEAR, current.get(Calendar.YEAR));
			today.set(Calendar.MONTH, current.get(Calendar.MONTH));
			today.set(Calendar.DAY_OF_MONTH, current.get(Calendar.DAY_OF_MONTH));
			today.set(Calendar.HOUR_OF_DAY, 0);
			today.set(Calendar.MINUTE, 0);
			today.set(Calendar.SECOND, 0);

			Calendar yesterday = Calendar.getInstance();
			yesterday.setTime(curDate);
			yesterday.add(Calendar.DATE, -1);
			yesterday.set(Calendar.HOUR_OF_DAY, 0);
			yesterday.set(Calendar.MINUTE, 0);
			yesterday.set(Calendar.SECOND, 0);
			Calendar sevendaysago = Calendar.getInstance();
			sevendaysago.setTime(curDate);
			sevendaysago.add(Calendar.DATE, -7);
			sevendaysago.set(Calendar.HOUR_OF_DAY, 0);
			sevendaysago.set(Calendar.MINUTE, 0);
			sevendaysago.set(Calendar.SECOND, 0);

			// This is positive for a past date. A future date gives a negative value, so if it
			// falls after today's start it lands in the just-now branch.
			long timediff = curDate.getTime() - date.getTime();


			int theYear = thenCalendar.get(Calendar.YEAR);
			int thenMonth = thenCalendar.get(Calendar.MONTH);
			int thenDay = thenCalendar.get(Calendar.DAY_OF_MONTH);
			if (thenCalendar.after(today)) {  //今天
				if (timediff < 5 * 60 * 1000) {
					if (context != null) {
						result = context.getResources().getString(R.string.im_just_now_str);
					} else {
						result = "刚刚";
					}
				} else if (timediff < 60 * 60 * 1000) {
					if (context != null) {
						// Whole minutes are counted by integer division, so a gap of 59.9 minutes
						// shows 59.
						result = (timediff / 60 / 1000) + context.getResources().getString(R.string.im_minutes_ago_str);
					} else {
						result = (timediff / 60 / 1000) + "分钟之前";
					}
				} else {
					if (context != null) {
						// Whole hours are counted the same way, so a gap of 150 minutes shows 2.
						result = (timediff / 60 / 60 / 1000) + context.getResources().getString(R.string.im_hours_ago_str);
					} else {
						result = (timediff / 60 / 60 / 1000) + "小时之前";
					}
				}
			} else if (thenCalendar.before(today) && thenCalendar.after(yesterday)) {  //昨天
				if (context != null) {
					result = context.getResources().getString(R.string.im_yesterday_str);
				} else {
					result = "昨天";
				}
			} else if (thenCalendar.before(yesterday) && thenCalendar.after(sevendaysago)) {
				result = WEEKDAYS[w];
			} else {
				// Older dates show the year minus 2000, followed by an unpadded 1-based month and
				// day.
				result = "" + (theYear - 2000) + "-" + (thenMonth + 1) + "-" + thenDay;
			}
		}
		return result;
	}



	public static String getTime4TimeTitle(Date date) {
		// Locale.CHINA sets the language of the a marker for morning and afternoon, and hh is the
		// 12-hour clock.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd a hh:mm", Locale.CHINA);
		return format.format(date);
	}

	public static int getCurTimeStamp() {
		// Seconds since the epoch, narrowed to int.
		return (int)(System.currentTimeMillis() / 1000L);
	}

	/**
	 * messageDate is in seconds and is scaled to milliseconds. Zero or negative input, a null
	 * result and an exception all give an empty string.
	 */
	public static String getTimeDisplayV2(long messageDate) {
		if (messageDate > 0)
		{
			try {
				String timeDisplayV2 = getTimeDisplayV2(new Date(messageDate * 1000L));
				if(timeDisplayV2 != null)
					return timeDisplayV2;
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		return "";
	}
	public static String getTimeDisplayV2(Date date)
	{
		String result;
		if (date == null) {
			return null;
		}
		long messageTimeStamp = date.getTime();
		long currentTimeStamp = System.currentTimeMillis();
		long todayTimeStamp = getTimesmorning();
		// rangeWeekStamp is local midnight six days before today, so the weekday bucket covers the
		// six days before today.
		long rangeWeekStamp = todayTimeStamp - 1000L * 60 * 60 * 24 * 6;

		long diff = currentTimeStamp - messageTimeStamp;
		long diffToday = currentTimeStamp - todayTimeStamp;

		// Comparing gaps from now is the same as comparing the message time with each boundary, so
		// the message counts as today when it is after today's midnight. A future message has a
		// negative diff and also takes this branch.
		if(diff < diffToday)
			return formatToday.format(Long.valueOf(messageTimeStamp));
		long diffWeek = currentTimeStamp - rangeWeekStamp;
		if(diff < diffWeek)
		{
			long yesterday = todayTimeStamp - 1000L * 60 * 60 * 24;
			long diffYesterday = currentTimeStamp - yesterday;
			// For example, with now 10 hours after midnight and a message 3 hours before midnight,
			// diff is 13 hours, diffToday 10 and diffYesterday 34, so the result is yesterday.
			if(diff < diffYesterday){
				Context context = APPEntrance.getInstance().getContext();
				if (context != null) {
					result = context.getResources().getString(R.string.im_yesterday_str);
				} else {
					result = "昨天";
				}
				return result;
			}
			Calendar thenCalendar = Calendar.getInstance();
			thenCalendar.setTimeInMillis(messageTimeStamp);
			int w = thenCalendar.get(Calendar.DAY_OF_WEEK) - 1;
			if (w < 0)
				w = 0;
			return WEEKDAYS[w];
		}
		// Anything earlier than the six-day range is shown as yy/MM/dd.
		return formatYear.format(Long.valueOf(messageTimeStamp));
	}

	/**
	 * Returns today's local midnight in milliseconds. Every field below the day is cleared, so the
	 * boundaries computed from it are exact.
	 */
	public static long getTimesmorning()
	{
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

}
