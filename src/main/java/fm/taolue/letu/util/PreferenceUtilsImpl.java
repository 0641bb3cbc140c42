/*
 * Stores typed values in the single SharedPreferences file letuPreference, opened in mode 0. Each
 * save gets a fresh editor, writes one key and commits, then returns commit's result, or false if
 * anything throws. Each getter returns the stored value, or a fixed default (0, false, empty
 * string or 0.0f) when the key is missing or the read throws, for example when the key holds
 * another type.
 */
package fm.taolue.letu.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

public class PreferenceUtilsImpl implements PreferenceUtils {
	private static final String PREF = "letuPreference";
	/**
	 * 0 is the value of Context.MODE_PRIVATE, which keeps the file private to the app.
	 */
	private static final int PRIVATE_MODE = 0;

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	public PreferenceUtilsImpl(Context mContext){
		preferences = new ContextWrapper(mContext).getSharedPreferences(PREF, PRIVATE_MODE);
	}

	@Override
	public boolean saveLong(String key, long value) {
		boolean result = false;
		try {
			// Replaced on every save, so the field only ever holds the latest editor; commit
			// writes to disk on the calling thread.
			editor = preferences.edit();
			editor.putLong(key, value);
			result = editor.commit();
		}catch(Exception e){}
		return result;
	}

	@Override
	public long getLong(String key) {
		long value = 0;
		try {
			value = preferences.getLong(key, 0);
		}catch(Exception e){}
		return value;
	}

	@Override
	public boolean saveInt(String key, Integer value) {
		boolean result = false;
		try {
			editor = preferences.edit();
			// A null Integer throws when it is unboxed here, and the catch turns that into a false
			// return.
			editor.putInt(key, value);
			result = editor.commit();
		}catch(Exception e){}
		return result;
	}

	@Override
	public int getInt(String key) {
		int value = 0;
		try {
			value = preferences.getInt(key, 0);
		}catch(Exception e){}
		return value;
	}

	@Override
	public boolean saveBoolean(String key, boolean value) {
		boolean result = false;
		try {
			editor = preferences.edit();
			editor.putBoolean(key, value);
			result = editor.commit();
		}catch(Exception e){}
		return result;
	}

	@Override
	public boolean getBoolean(String key) {
		boolean value = false;
		try {
			value = preferences.getBoolean(key, false);
		}catch(Exception e) {}
		return value;
	}

	@Override
	public boolean saveStr(String key, String value) {
		boolean result = false;
		try {
			editor = preferences.edit();
			editor.putString(key, value);
			result = editor.commit();
		}catch(Exception e){}
		return result;
	}

	@Override
	public String getStr(String key) {
		String value = "";
		try {
			value = preferences.getString(key, "");
		}catch(Exception e){}
		return value;
	}
	@Override
	public boolean saveFloat(String key, float value) {
		boolean result = false;
		try {
			editor = preferences.edit();
			editor.putFloat(key, value);
			result = editor.commit();
		}catch(Exception e){}
		return result;
	}

	@Override
	public float getFloat(String key) {
		float value = 0.0f;
		try {
			value = preferences.getFloat(key, 0.0f);
		}catch(Exception e){}
		return value;
	}

	@Override
	public boolean getBoolean(String key,boolean defValue) {
		boolean value = defValue;
		try {
			// The caller's default serves both as the preference fallback and as the result when
			// the read throws.
			value = preferences.getBoolean(key, value);
		}catch(Exception e){}
		return value;
	}

	@Override
	public int getInt(String key, int defValue) {
		int value = defValue;
		try {
			value = preferences.getInt(key,value);
		}catch(Exception e){}
		return value;
	}
}
