/*
 * Typed key-value storage contract. Each save method reports success as a boolean and each getter
 * returns the value for a key; boolean and int also have overloads that take an explicit default.
 */
package fm.taolue.letu.util;

public interface PreferenceUtils {
    public boolean saveLong(String key, long value);
    public long getLong(String key);
    public boolean saveInt(String key, Integer value);
    public int getInt(String key);
    public boolean saveBoolean(String key, boolean value);
    public boolean getBoolean(String key);
    public boolean saveStr(String key, String value);
    public String getStr(String key);
    public boolean saveFloat(String key, float value);
    public float getFloat(String key);
    public boolean getBoolean(String key,boolean defValue);
    public int getInt(String key,int defValue);
}
