/*
 * Static version numbers shared app-wide; both start at 0.
 */
package com.selvolix.VJcms.tool;

public class Global {
	// 本地版本，默认是0
	public static int localVersion = 0;
	public static int serverVersion = 0;
}
