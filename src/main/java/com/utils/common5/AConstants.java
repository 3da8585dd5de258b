/*
 * Holds a single shared string constant exposed as USER_KEY.
 */
package com.utils.common5;

public class AConstants {
	
	public static final String USER_KEY = "userPrinipal";
	
}
