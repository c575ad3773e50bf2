/*
 * Reads and writes string, int and float values in one private preferences file named by SP_NAME,
 * each call going straight to the SharedPreferences instance opened in the constructor.
 */
package app.params;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small SharedPreferences wrapper for the device parameters the SDK core caches.
 */
public class SpHelper {

    public static final String SP_NAME = "ap_core_params";

    private final SharedPreferences mSp;

    public SpHelper(Context context) {
        mSp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return mSp.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply() returns before the write reaches disk, and a get right after it already sees the
        // new value; every put and remove here works that way.
        mSp.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return mSp.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        mSp.edit().putInt(key, value).apply();
    }

    public float getFloat(String key, float defValue) {
        return mSp.getFloat(key, defValue);
    }

    public void putFloat(String key, float value) {
        mSp.edit().putFloat(key, value).apply();
    }

    public void remove(String key) {
        mSp.edit().remove(key).apply();
    }
}
