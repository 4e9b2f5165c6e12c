/*
 * Reads and writes the app's theme name under a single key in a private preferences file named by
 * a string resource; "BlackBlueTheme" is returned until a theme has been saved.
 */
package hd.uhd.amoled.wallpapers.best.quality.utils;

import android.content.Context;
import android.content.SharedPreferences;

import hd.uhd.amoled.wallpapers.best.quality.R;

public class ThemePreferences {
    SharedPreferences prefs;

    public ThemePreferences(Context context) {
        prefs = context.getSharedPreferences(context.getString(R.string.pref_label), Context.MODE_PRIVATE);
    }

    public String getTheme() {
        return prefs.getString("APPTHEMEPREF", "BlackBlueTheme");
    }
    public void setTheme(String theme)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("APPTHEMEPREF", theme);
        // apply() makes the new value readable at once and writes it to disk in the background.
        editor.apply();
    }
}
