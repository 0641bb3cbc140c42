/*
 * Implements PreferenceUtils by forwarding every save and get call, keys and values unchanged, to
 * one PreferenceUtilsImpl built from the given Context. Each save returns the implementation's
 * boolean result and each get its value; the proxy keeps no copy of its own, so a get reflects
 * whatever the implementation holds at call time.
 */
package fm.taolue.letu.proxy;

import android.content.Context;

import fm.taolue.letu.util.PreferenceUtils;
import fm.taolue.letu.util.PreferenceUtilsImpl;

public class PreferenceUtilsProxy implements PreferenceUtils {
	private PreferenceUtils preferenceUtils;

	public PreferenceUtilsProxy(Context ctx) {
		preferenceUtils = new PreferenceUtilsImpl(ctx);
	}

	@Override
	public boolean saveLong(String key, long value) {
		return preferenceUtils.saveLong(key, value);
	}

	@Override
	public long getLong(String key) {
		return preferenceUtils.getLong(key);
	}

	/**
	 * The value stays a boxed Integer here, so a null is passed to the implementation as is.
	 */
	@Override
	public boolean saveInt(String key, Integer value) {
		return preferenceUtils.saveInt(key, value);
	}

	@Override
	public int getInt(String key) {
		return preferenceUtils.getInt(key);
	}

	@Override
	public boolean saveBoolean(String key, boolean value) {
		return preferenceUtils.saveBoolean(key, value);
	}

	@Override
	public boolean getBoolean(String key) {
		return preferenceUtils.getBoolean(key);
	}

	@Override
	public boolean saveStr(String key, String value) {
		return preferenceUtils.saveStr(key, value);
	}

	@Override
	public String getStr(String key) {
		return preferenceUtils.getStr(key);
	}

	@Override
	public boolean saveFloat(String key, float value) {
		return preferenceUtils.saveFloat(key, value);
	}

	@Override
	public float getFloat(String key) {
		return preferenceUtils.getFloat(key);
	}

	/**
	 * These overloads let the caller choose the fallback value; the one-argument getBoolean and
	 * getInt leave that choice to the implementation.
	 */
	@Override
	public boolean getBoolean(String key, boolean defValue) {
		return preferenceUtils.getBoolean(key, defValue);
	}

	@Override
	public int getInt(String key, int defValue) {
		return preferenceUtils.getInt(key, defValue);
	}
}
