/*
 * Static string checks that return true or false. The regex-based number checks and
 * validateIntegerArray throw NullPointerException on null input. validateCardList returns true for
 * null or empty, and the range, length, phone and email checks return false for null.
 */
package com.cyrarex.pws.blogic;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ValidationUtils {

	public static boolean validateUnsignedInteger(String value) {
		return value.matches("^\\d+$");
	}

	public static boolean validateSignedInteger(String value) {
		return value.matches("^-?\\d+$");
	}
	
	/**
	 * Both the digits and the dot are optional, so "", "." and "5." all match.
	 */
	public static boolean validateUnsignedFloat(String value) {
		return value.matches("^\\d*\\.?\\d*$");
	}
	
	public static boolean validateSignedFloat(String value) {
		return value.matches("^[-+]?\\d*\\.?\\d*$");
	}

	/**
	 * Each comma-separated entry needs 1 to 10 digits, so "12,,3" fails on its empty entry; split
	 * drops trailing empty strings, so "12,3," passes.
	 */
	public static boolean validateCardList(String value) {
		if ( value!=null && !value.isEmpty() ) {
			String[] list = value.split(",");
			for (int i = 0; i < list.length; i++) {
				if (!validateUnsignedInteger(list[i]) || list[i].length()>10) {
					return false;					
				}
			}
		}
		return true;
	}
	
	/**
	 * A numeric string outside the int range passes the regex but then makes parseInt throw
	 * NumberFormatException to the caller, whereas validateIntegerMinMax returns false for it.
	 */
	public static boolean validateInteger(String value, int minValue, int maxValue) {
		if ( value!=null && !value.isEmpty() ) {
			if ( !validateSignedInteger(value) ) return false;
			return ( Integer.parseInt(value)<=maxValue && Integer.parseInt(value)>=minValue );
		}
		else return false;		
	}
	
	/**
	 * Both bounds are inclusive; parseInt also accepts a leading plus, so "+5" within range
	 * returns true.
	 */
	public static boolean validateIntegerMinMax(String value, int minValue, int maxValue) {
		try {
			if ( value==null || value.isEmpty() ) return false;
			else return ( Integer.parseInt(value)<=maxValue && Integer.parseInt(value)>=minValue );
		} catch ( NumberFormatException e) {
			return false;
		}
	}
	
	public static boolean validateIntegerMinMax(String value, long minValue, long maxValue) {
		try {
			if ( value==null || value.isEmpty() ) return false;
			else return ( Long.parseLong(value)<=maxValue && Long.parseLong(value)>=minValue );
		} catch ( NumberFormatException e) {
			return false;
		}
	}
	
	public static boolean validateLengthString(String value, int minValue, int maxValue) {
		if ( value==null ) return false;
		else return ( value.length()>=minValue && value.length()<=maxValue );
	}
	
	public static boolean validateMinLength(String value, int minValue) {
		if ( value==null ) return false;
		else return ( value.length()>=minValue );
	}
	
	public static boolean validateMaxLength(String value, int maxValue) {
		if ( value==null ) return false;
		else return ( value.length()<=maxValue );
	}
	
	public static boolean validateIntegerArray(String[] value) {
		// The loop starts at index 0, so every element is checked.
		for ( int i=0; i<value.length; i++ ) {
			if ( !validateSignedInteger(value[i]) ) return false;
		}
		return true;
	}
	
	/**
	 * Needs a plus sign followed by 11 to 13 digits, with nothing else before or after.
	 */
	public static boolean validatePhone(String value) {
		if ( value!=null && !value.isEmpty() ) 
			if ( value.matches("^\\+\\d{11,13}") ) return true;
		return false;
	}
	
	public static boolean validateEmail(String value) {
		if ( value!=null && !value.isEmpty() ) 
			if ( value.matches("^[\\w\\.=-]+@[\\w\\.-]+\\.[\\w]{2,3}$") ) return true;
		return false;
	}
		
	/**
	 * Accepts dd.MM.yyyy or dd.MM.yyyy HH:mm:ss; the date stays valid until the midnight that
	 * starts the following day, so an expiry on day D passes for all of D. Unparseable text throws
	 * IllegalArgumentException.
	 */
	public static boolean validateExpirationDate(String date){
        if (date.length()==10) date += " 00:00:00";
        
        DateTimeFormatter formatter = DateTimeFormat.forPattern("dd.MM.yyyy HH:mm:ss");
        DateTime expDate = formatter.parseDateTime(date);
        expDate = expDate.plusDays(1);
        DateMidnight midnight = expDate.toDateMidnight();

        if  (midnight.isAfterNow()) return true;
        return false;
	}
	
}
