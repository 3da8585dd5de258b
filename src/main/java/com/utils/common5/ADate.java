/*
 * Wraps a java.util.Date together with a Calendar so callers can read its day, month, year and
 * time fields as numbers or as zero-padded strings. Instances come from a Date, from epoch
 * milliseconds, from the current time, or from a string parsed strictly in one of three dotted
 * formats; a failed parse leaves the wrapped Date null. The static helpers parse strings with the
 * same fallback order, format dates with seconds and count whole days between two dates. Each
 * instance keeps its own formatter, whose pattern the parsing constructors and most string getters
 * reset.
 */
package com.utils.common5;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The user defined date class.
 * A wrapper of java.util.Date.
 */
public class ADate {
	public enum Type {DATE, DATETIME, DATETIME_SECOND}
	
	private Log log = LogFactory.getLog(ADate.class);	
	/**
	 * This is 86,400,000 ms, which still fits in an int.
	 */
	private static final int MILLISECONDS_IN_DAY = 1000 * 60 * 60 * 24;
	
	public static final String DATE_FORMAT = "dd.MM.yyyy";
	public static final String DATETIME_FORMAT = "dd.MM.yyyy HH:mm";
	public static final String SECOND_FORMAT = "dd.MM.yyyy HH:mm:ss";
	
	private SimpleDateFormat formatter = new SimpleDateFormat();
	private Calendar calendar = Calendar.getInstance();
	private Date value;

	/**
	 * Constructor 
	 * @param date
	 */
	public ADate(Date date) {
		value = date;
		calendar.setTime(date);
	}	
	/**
	 * Constructor 
	 * @param millis
	 */
	public ADate(long millis) {
		this(new Date(millis));
	}
	/**
	 * Constructor 
	 */
	public ADate() {
		this(System.currentTimeMillis());
	}	
	/**
	 * Constructor 
	 * @param value
	 * @param type
	 */
	public ADate(String value, Type type) {
		// Strict parsing rejects out-of-range fields such as "32.01.2021" instead of rolling them
		// into the next month.
		formatter.setLenient(false);
		try {
			switch (type) {
			case DATE:
				formatter.applyPattern(DATE_FORMAT);
				break; 
			case DATETIME:
				formatter.applyPattern(DATETIME_FORMAT);
				break;
			case DATETIME_SECOND:
				formatter.applyPattern(SECOND_FORMAT);
				break;
			}
			// On a ParseException the failure is only logged at debug level, and value stays null.
			this.value = formatter.parse(value);
			calendar.setTime(this.value);
		} catch (ParseException e) {
			log.debug("Incorrect input value:" + value);
		}
	}
	/**
	 * Constructor; tries the seconds, minutes and date-only formats in turn.
	 * @param value
	 */
	public ADate(String value) {
		formatter.setLenient(false);
		// A null string skips parsing and leaves value null.
		if (value != null) {
			try {				
				// The longest pattern goes first because parse may stop before the end of the
				// input, so DATE_FORMAT alone would accept "05.03.2021 14:30:15" and drop the
				// time. With "05.03.2021 14:30", SECOND_FORMAT fails and DATETIME_FORMAT succeeds.
				formatter.applyPattern(SECOND_FORMAT);
				this.value = formatter.parse(value);
			} catch (ParseException e1) {
				try {				
					formatter.applyPattern(DATETIME_FORMAT);
					this.value = formatter.parse(value);
				} catch (ParseException e2) {
					try {				
						formatter.applyPattern(DATE_FORMAT);
						this.value = formatter.parse(value);
					} catch (ParseException e3) {
						log.debug("Incorrect input value:" + value);
					}
				}
			}
			if (this.value != null) {
				calendar.setTime(this.value);
			}	
		}
	}
	public int getDay() {
		return calendar.get(Calendar.DAY_OF_MONTH);
	}	
	public int getMonth() {
		// Calendar months are zero-based, so March is stored as 2 and returned as 3.
		return calendar.get(Calendar.MONTH) + 1;
	}
	public int getYear() {
		return calendar.get(Calendar.YEAR);
	}	
	public int getHour() {		
		return calendar.get(Calendar.HOUR_OF_DAY);
		
	}
	public int getMinute() {		
		return calendar.get(Calendar.MINUTE);		
	}
	public int getSecond() {		
		return calendar.get(Calendar.SECOND);		
	}
	public String getDayString() {		
		formatter.applyPattern("dd");
		return formatter.format(value);
	}	
	public String getMonthString() {
		SimpleDateFormat formatter = new SimpleDateFormat();
		formatter.applyPattern("MM");
		return formatter.format(value);
	}
	public String getYearString() {
		formatter.applyPattern("yyyy");
		return formatter.format(value);
	}	
	public String getHourString() {
		formatter.applyPattern("HH");
		return formatter.format(value);
	}	
	public String getMinuteString() {
		formatter.applyPattern("mm");
		return formatter.format(value);
	}	
	public String getSecondString() {
		formatter.applyPattern("ss");
		return formatter.format(value);		
	}
	public Date getDate() {
		return value;
	}
	@Override
	public String toString() {
		return getStringValue(value);
	}
	public static String getStringValue(Date date) {
		// A null date yields an empty string, so toString of an unparsed ADate is "".
		if (date == null) return "";
		SimpleDateFormat formatter = new SimpleDateFormat();
		formatter.applyPattern(SECOND_FORMAT);				
		return formatter.format(date); 
	}
	/**
	 * Parses the value trying the seconds, minutes and date-only formats in turn.
	 * @param value
	 * @param isLenient
	 * @return
	 * @throws ParseException
	 */
	public static Date parse(String value, boolean isLenient) throws ParseException {
		SimpleDateFormat formatter = new SimpleDateFormat();
		formatter.setLenient(isLenient);		
		formatter.applyPattern(SECOND_FORMAT);
		try {
			return formatter.parse(value);
		} catch (ParseException ex1) {
			formatter.applyPattern(DATETIME_FORMAT);
			try {
				return formatter.parse(value);
			} catch (ParseException ex2) {
				formatter.applyPattern(DATE_FORMAT);
				// If all three patterns fail, this last ParseException reaches the caller.
				return formatter.parse(value);						
			}
		}				
	}
	public static Date parse(String value) throws ParseException {
		return parse(value,false);
	}
	public static Date parse(String value, String format) throws ParseException {
		return parse(value,format,false);
	}
	public static Date parse(String value, String format, boolean isLenient) throws ParseException {
		SimpleDateFormat formatter = new SimpleDateFormat();
		formatter.setLenient(isLenient);
		formatter.applyPattern(format);
		return formatter.parse(value);		
	}
	public static int daysBetween(Date start, Date end){
		// Swapping the dates makes the result independent of argument order and never negative.
		if (end.before(start)) {
			Date tmp = start;
			start = end;
			end = tmp;			
		}
		Calendar cal1 = Calendar.getInstance();
	    Calendar cal2 = Calendar.getInstance();
	    cal1.setTime(start);
	    cal2.setTime(end);
	    
	    // Adding the zone and daylight-saving offsets shifts both instants to wall-clock time in
	    // the default time zone, so days are counted in local time.
	    long startTime = cal1.getTimeInMillis() + cal1.get(Calendar.ZONE_OFFSET) + cal1.get(Calendar.DST_OFFSET);
	    long endTime = cal2.getTimeInMillis() + cal2.get(Calendar.ZONE_OFFSET) + cal2.get(Calendar.DST_OFFSET);	    
	    
	    // Partial days are dropped: from 01.03 10:00 to 03.03 09:00 is 47 hours, and 47 ×
	    // 3,600,000 / 86,400,000 gives 1.
	    return ((int)Math.floor((endTime - startTime)/ MILLISECONDS_IN_DAY));
	}
		
}
