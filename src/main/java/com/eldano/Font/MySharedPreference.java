/*
 * Static helpers that read and write single String or int values in a private SharedPreferences
 * file named by sp_name, looking the file up again on every call. A missing key reads as "1" from
 * the three-argument getString and as 0 from getInt.
 */
package com.eldano.Font;

import android.content.Context;
import android.content.SharedPreferences;

public class MySharedPreference {

	// -----------------------------------读取String---------------------------------
	public static String getString(Context context, String sp_name, String key) {
		SharedPreferences settings = context.getSharedPreferences(sp_name,
				Context.MODE_PRIVATE);
		// DownloadService builds its download URL from this value, so a missing "url" key yields
		// the prefix "1".
		return settings.getString(key, "1");
	}

	public static String getString(Context context, String sp_name,
			String key, String default_value) {
		SharedPreferences settings = context.getSharedPreferences(sp_name,
				Context.MODE_PRIVATE);
		return settings.getString(key, default_value);
	}

	// -----------------------------------读取Int---------------------------------
	public static int getInt(Context context, String sp_name, String key) {
		SharedPreferences settings = context.getSharedPreferences(sp_name,
				Context.MODE_PRIVATE);
		return settings.getInt(key, 0);
	}

	// -----------------------------------写入String---------------------------------
	public static void write(Context context, String sp_name, String key,
			String value) {
		SharedPreferences settings = context
				.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		// commit writes synchronously on the caller's thread, and its boolean result is ignored.
		editor.commit();
	}

	// -----------------------------------写入Int---------------------------------
	public static void write(Context context, String sp_name, String key,
			int value) {
		SharedPreferences settings = context
				.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, value);
		editor.commit();
	}

}
