/*
 * Holds the app's custom push-message permission name as a String constant.
 */
package com.fenlaza.wfbmstaff;

public final class Manifest
{
	public static final class permission
	{
		public static final String JPUSH_MESSAGE="com.fenlaza.wfbmstaff.permission.JPUSH_MESSAGE";
	}
}
