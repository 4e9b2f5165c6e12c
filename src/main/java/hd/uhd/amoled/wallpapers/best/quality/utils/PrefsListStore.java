/*
 * Persists lists in the default SharedPreferences as one string per key, with entries joined by a
 * fixed multi-character separator and split on it when read back. A missing key reads as an empty
 * list, because TextUtils.split returns an empty array for empty input.
 */
package hd.uhd.amoled.wallpapers.best.quality.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;

public class PrefsListStore {
    private SharedPreferences prefs;

    public PrefsListStore(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public ArrayList<Integer> getIntList(String key) {
        String listString = prefs.getString(key, "");
        // Every entry must parse as an int; any other text throws NumberFormatException.
        ArrayList<String> strings = new ArrayList<String>(Arrays.asList(TextUtils.split(listString, "‚‗‚")));
        ArrayList<Integer> ints = new ArrayList<Integer>();
        for (String s : strings) {
            ints.add(Integer.parseInt(s));
        }
        return ints;
    }

    public ArrayList<String> getStringList(String key) {
        String listString = prefs.getString(key, "");
        // Entries must not contain the separator themselves, or they come back split into several
        // entries.
        return new ArrayList<String>(Arrays.asList(TextUtils.split(listString, "‚‗‚")));
    }

    public void putIntList(String key, ArrayList<Integer> list) {
        Integer[] a = new Integer[list.size()];
        list.toArray(a);
        // apply() updates the in-memory value at once and writes to disk in the background.
        prefs.edit().putString(key, TextUtils.join("‚‗‚", a)).apply();
    }

    public void putStringList(String key, ArrayList<String> strings) {
        String[] a = new String[strings.size()];
        strings.toArray(a);
        prefs.edit().putString(key, TextUtils.join("‚‗‚", a)).apply();
    }
}
