/*
 * Saves itself in a static field when created, so the static helpers can read and write strings in
 * the private "numeroslib" preferences file without being given a Context.
 */
package me.numeros.numeroslib;

import android.app.Application;
import android.content.SharedPreferences;

/**
 * The library's Application: keeps what Storage boxes in SharedPreferences.
 */
public class NumerosLibApp extends Application {
    private static NumerosLibApp _instance;

    @Override
    public void onCreate() {
        super.onCreate();
        _instance = this;
    }

    /**
     * Works only after onCreate has run; until then _instance is null.
     */
    private static SharedPreferences preferences() {
        return _instance.getSharedPreferences("numeroslib", MODE_PRIVATE);
    }

    public static void storeString(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    /**
     * Returns null when nothing is stored under the key.
     */
    public static String restoreString(String key) {
        return preferences().getString(key, null);
    }
}
