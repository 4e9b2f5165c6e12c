/*
 * Keeps the daily wallpaper change time in SharedPreferences: the chosen hour and minute as ints,
 * a 12-hour display text, and the next change instant as an ISO-8601 string. saveTimeOfDayText
 * writes the text and then calls saveTimeOfDay with the same editor, which stores the ints and the
 * next instant.
 */
package hd.uhd.amoled.wallpapers.best.quality.utils;

import android.content.SharedPreferences;

import org.joda.time.DateTime;

public class WallpaperTimePrefs {

    public static void resetChangeTime(SharedPreferences.Editor editor)
    {
        // Puts the stored change instant five minutes in the past relative to now.
        editor.putString("TOBECAHNGEWALLTIMEOFTHEDAY", DateTime.now().minusMinutes(5).toString());
        editor.apply();
    }
    public static void saveTimeOfDay(SharedPreferences.Editor editor, int hour, int minutes)
    {
            // Starts from now in the default zone and sets the hour, minute and seconds, so the
            // date part stays today.
            DateTime dt = new DateTime();
            dt = dt.withHourOfDay(hour);
            editor.putInt("TIMEOFTHEDAYHOUR", hour);
            editor.apply();
            dt = dt.withMinuteOfHour(minutes);
            editor.putInt("TIMEOFTHEDAYMINUTE",minutes);
            editor.apply();

            dt = dt.withSecondOfMinute(0);
            dt = dt.withDayOfMonth(dt.getDayOfMonth());

            // If that time has already passed today, tomorrow is used. Example: at 18:40 with
            // 07:30 chosen, the stored instant is 07:30 the next day, while 19:00 stays today.
            if (DateTime.now().isAfter(dt))
                dt = dt.plusDays(1);

            editor.putString("TOBECAHNGEWALLTIMEOFTHEDAY", dt.toString());
            editor.apply();
    }
    public static void saveTimeOfDayText(SharedPreferences preferences,int hour, int minutes)
    {
        SharedPreferences.Editor editor = preferences.edit();
        String amPm = "";

        int displayHour = hour;

        // Converts 24-hour to 12-hour form: hour 0 gives "12:05 AM", hour 12 gives "12:05 PM", and
        // hour 13 gives "01:05 PM" for minute 5.
        if(displayHour >= 12){
            amPm = "PM";
            if(displayHour > 12){
                displayHour -= 12;
            }
        }else{
            amPm = "AM";
            if(displayHour==0){
                displayHour = 12;
            }
        }
        editor.putString("TIMEOFTHEDAYTEXT", String.format("%02d:%02d", displayHour, minutes) + " " + amPm);

        editor.apply();

        // The same editor is reused, so its later apply() calls also commit the text written
        // above.
        saveTimeOfDay(editor, hour,minutes);
    }
}
