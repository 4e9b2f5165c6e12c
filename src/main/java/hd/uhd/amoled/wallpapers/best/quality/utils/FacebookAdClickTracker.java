/*
 * Stores the time of the last click in SharedPreferences as an ISO-8601 string and reports how
 * many seconds have passed since then. Only the network or type name "facebook" is recorded or
 * read. Every other name, and any parse failure, yields the fixed value 1,000,000 seconds.
 */
package hd.uhd.amoled.wallpapers.best.quality.utils;

import android.content.SharedPreferences;
import android.util.Log;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class FacebookAdClickTracker
{
    public static int clickLimit = 1;
    public static int windowMillis = 80000;



    public static String clicksKey = "FACEBOOKADCLICKS";
    public static String clickDateKey = "FACEBOOKADCLICKDATENTIME";

    private static String nowIsoString() {
        DateTime now = DateTime.now();

        // DateTime.toString emits ISO-8601 with a zone offset, the same form
        // ISODateTimeFormat.dateTime() parses back in secondsSinceLastClick.
        return now.toString();
    }

    public static int secondsSinceLastClick(String networkName, SharedPreferences settings) {
        DateTimeFormatter fmt = ISODateTimeFormat.dateTime();
        DateTime clickDate = null;

        try {
            // A null network name throws inside the try block, so it also ends in the 1,000,000
            // result.
            if (networkName.equals("facebook"))
                clickDate = fmt.parseDateTime(settings.getString(clickDateKey,"1994-12-31T18:20:55.445+05:30"));
        }catch (Exception e)
        {
            Log.e("AMOLEDLOG", "" + e.getMessage());
            // 1 * 1000 * 1000 = 1,000,000 seconds, about 11.6 days.
            return 1 * 1000 * 1000;
        }



        if(clickDate != null)
        {
            try
            {
                return secondsBetween(DateTime.now(), clickDate);
            }catch (Exception ex)
            {
                // falls through to the default value
            }
        }

        // Reached for any name other than "facebook", or when the subtraction fails.
        return 1 * 1000 * 1000;
    }

    private static int secondsBetween(DateTime dateTime1, DateTime dateTime2) {

        // The duration runs from the second argument to the first, so now minus the click time.
        // Example: a click at 10:00:00.000 and now at 10:01:20.500 gives 80 standard seconds,
        // because the fraction is truncated.
        Duration x = new Duration(dateTime2, dateTime1);

        // A click time in the future, for example after the device clock moved back, gives zero
        // instead of a negative count.
        if (x.getStandardSeconds() > 0L)
            return (int) x.getStandardSeconds();
        else
            return 0;
    }

    public static void recordClick(String typeName, SharedPreferences settings) {

        // Unlike the reader, a null type name here is not caught and throws NullPointerException.
        if (typeName.equals("facebook"))
        {
            SharedPreferences preff = settings;
            SharedPreferences.Editor edi;
            edi = preff.edit();

            edi.putString(clickDateKey, nowIsoString());
            edi.apply();
        }

    }
}
