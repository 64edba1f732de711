/*
 * A plain stand-in for the system settings extension that Huawei phones carry, with only the
 * members that effect/HuaWeiMT7 calls by reflection. Not the maker's class: it keeps the values
 * in Settings.System.
 */
package com.huawei.android.provider;

import android.content.ContentResolver;
import android.provider.Settings;

public class SettingsEx
{
	public static class Systemex
	{
		public static int getInt(ContentResolver resolver, String name, int def)
		{
			return Settings.System.getInt(resolver, name, def);
		}

		public static boolean putInt(ContentResolver resolver, String name, int value)
		{
			return Settings.System.putInt(resolver, name, value);
		}
	}
}
