/*
 * Reads and writes simple values in one private preference file named "r2cn_sp". Each method opens
 * that file lazily into the shared static field on first use and reuses it afterwards, so only the
 * first Context passed matters. Writes use commit, which blocks until the value is stored. Missing
 * keys fall back to fixed defaults.
 */
package com.taltarex.unity.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class SharedPreferenceUtil
{
	/**
	 * Public and shared by all the methods; replacing it from outside redirects every later read
	 * and write.
	 */
	public static SharedPreferences sharedPreferences = null;

	public static void putStringValue(Context context, String key, String value)
	{
		if (sharedPreferences == null)
		{
			sharedPreferences = context.getSharedPreferences("r2cn_sp", Context.MODE_PRIVATE);
		}

		// commit writes on the calling thread, and its boolean result is ignored.
		sharedPreferences.edit().putString(key, value).commit();
	}

	public static String getStringValue(Context context, String key)
	{
		if (sharedPreferences == null)
		{
			sharedPreferences = context.getSharedPreferences("r2cn_sp", Context.MODE_PRIVATE);
		}

		return sharedPreferences.getString(key, "");
	}

	public static void putIntValue(Context context, String key, int value)
	{
		if (sharedPreferences == null)
		{
			sharedPreferences = context.getSharedPreferences("r2cn_sp", Context.MODE_PRIVATE);
		}

		sharedPreferences.edit().putInt(key, value).commit();
	}

	public static void putBooleanValue(Context context, String key, boolean value)
	{
		if (sharedPreferences == null)
		{
			sharedPreferences = context.getSharedPreferences("r2cn_sp", Context.MODE_PRIVATE);
		}

		sharedPreferences.edit().putBoolean(key, value).commit();
	}

	public static boolean getBooleanValue(Context context, String key)
	{
		if (sharedPreferences == null)
		{
			sharedPreferences = context.getSharedPreferences("r2cn_sp", Context.MODE_PRIVATE);
		}

		return sharedPreferences.getBoolean(key, false);
	}

	public static int getIntValue(Context context, String key)
	{
		if (sharedPreferences == null)
		{
			sharedPreferences = context.getSharedPreferences("r2cn_sp", Context.MODE_PRIVATE);
		}

		// -1 is returned for a missing key, so a stored -1 cannot be told apart from no value.
		return sharedPreferences.getInt(key, -1);
	}

	public static Set<String> getStringSetValue(Context context, String key)
	{
		if (sharedPreferences == null)
		{
			sharedPreferences = context.getSharedPreferences("r2cn_sp", Context.MODE_PRIVATE);
		}

		// A new empty set is the default for a missing key.
		return sharedPreferences.getStringSet(key, new HashSet<String>());
	}

    public static void clearByKey(Context context, String key) {
		if (sharedPreferences == null)
		{
			sharedPreferences = context.getSharedPreferences("r2cn_sp", Context.MODE_PRIVATE);
		}

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.remove(key);
		editor.commit();
    }
}
