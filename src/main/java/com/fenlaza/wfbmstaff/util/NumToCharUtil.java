package com.fenlaza.wfbmstaff.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NumToCharUtil {
	private static final String WEEK = "一二三四五六日";

	/**
	 * Weekday digits to Chinese, 7 being Sunday: "1,2,7" gives "一,二,日". Other characters are
	 * kept.
	 */
	public static String NumToChar(String cycle) {
		StringBuilder sb = new StringBuilder();
		for (char c : cycle.toCharArray()) {
			if (c >= '1' && c <= '7') {
				sb.append(WEEK.charAt(c - '1'));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * True when date ("yyyy/MM/dd" or "yyyy-MM-dd") is today or later.
	 */
	public static boolean compareCurDate(String date) {
		String today = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA).format(new Date());
		return date.replace('-', '/').compareTo(today) >= 0;
	}

	/**
	 * True when end is on or after start (both "yyyy/MM/dd" or "yyyy-MM-dd").
	 */
	public static boolean compareDate(String start, String end) {
		return end.replace('-', '/').compareTo(start.replace('-', '/')) >= 0;
	}

	/**
	 * Masks an ID-card number for display, keeping its length: the first 6 and last 4
	 * characters stay, the rest become '*'.
	 */
	public static String icNumToS(String idCard) {
		if (idCard.length() <= 10) {
			return idCard;
		}
		StringBuilder sb = new StringBuilder(idCard.substring(0, 6));
		for (int i = 6; i < idCard.length() - 4; i++) {
			sb.append('*');
		}
		return sb.append(idCard.substring(idCard.length() - 4)).toString();
	}
}
