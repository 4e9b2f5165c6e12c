package hd.uhd.amoled.wallpapers.best.quality.utils;

import android.content.SharedPreferences;

import org.joda.time.DateTime;

public class WallpaperTimePrefs {

    public static void resetChangeTime(SharedPreferences.Editor editor)
    {
        // Stores a time five minutes before now, so any later comparison with the current time
        // sees it as already past.
        editor.putString("TOBECAHNGEWALLTIMEOFTHEDAY", DateTime.now().minusMinutes(5).toString());
        editor.apply();
    }
    /**
     * The caller's editor is reused, so anything already put on it is applied too.
     */
    public static void saveTimeOfDay(SharedPreferences.Editor edi, int hour, int minutes)
    {
            DateTime dt = new DateTime();
            dt = dt.withHourOfDay(hour);
            edi.putInt("TIMEOFTHEDAYHOUR", hour);
            edi.apply();
            dt = dt.withMinuteOfHour(minutes);
            edi.putInt("TIMEOFTHEDAYMINUTE",minutes);
            edi.apply();

            dt = dt.withSecondOfMinute(0);
            dt = dt.withDayOfMonth(dt.getDayOfMonth());

            // Today at hour:minutes:00, moved to tomorrow if that moment has passed. At 14:30,
            // 09:00 becomes tomorrow 09:00.
            if (DateTime.now().isAfter(dt))
                dt = dt.plusDays(1);

            edi.putString("TOBECAHNGEWALLTIMEOFTHEDAY", dt.toString());
            edi.apply();
    }
    public static void saveTimeOfDayText(SharedPreferences preff,int hour, int minutes)
    {
        SharedPreferences.Editor edi = preff.edit();
        String tod = "";

        int hour_of_day = hour;

        // 24-hour to 12-hour: 0 becomes 12 AM, 12 becomes 12 PM, and 13 becomes 01 PM, e.g. 13:05
        // is shown as "01:05 PM".
        if(hour_of_day >= 12){
            tod = "PM";
            if(hour_of_day > 12){
                hour_of_day -= 12;
            }
        }else{
            tod = "AM";
            if(hour_of_day==0){
                hour_of_day = 12;
            }
        }
        edi.putString("TIMEOFTHEDAYTEXT", String.format("%02d:%02d", hour_of_day, minutes) + " " + tod);

        edi.apply();

        saveTimeOfDay(edi, hour,minutes);
    }
}
