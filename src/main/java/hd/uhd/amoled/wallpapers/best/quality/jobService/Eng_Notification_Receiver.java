/*
 * Runs as a self-rescheduling JobScheduler job that posts a re-engagement notification when the
 * app has gone unopened for a long time. onStartJob stores the application context.
 * checkAndSchedule then reads the notification switches and the last-open timestamp from shared
 * preferences, queues the next run under the same job id and finishes the job. A notification is
 * posted only when the main switch is on, more than 450000 seconds have passed since the last
 * open, and the local hour is 10 through 20. The sound and vibration switches live in fields that
 * showNotification reads later, so the preference read must come first.
 */
package hd.uhd.amoled.wallpapers.best.quality.jobService;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import hd.uhd.amoled.wallpapers.best.quality.R;
import hd.uhd.amoled.wallpapers.best.quality.activities.SplashScreenNew;
import hd.uhd.amoled.wallpapers.best.quality.utils.RequestCodes;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class Eng_Notification_Receiver extends JobService
{
    SharedPreferences prefs;
    Context context;
    /**
     * These field defaults are overwritten on each run by the stored values, whose fallbacks
     * differ: sound false, main true, vibration false.
     */
    boolean soundEnabled = true;
    boolean mainEnabled = true;
    boolean vibrationEnabled = false;

    /**
     * Preference keys for the three boolean switches, read from the file named by
     * R.string.pref_label.
     */
    private static String soundNotificationKey = "NOTIFICATIONSOUND";
    private static String mainNotificationKey = "MAINNOTIFICATION";
    private static String vibrationNotificationKey = "NOTIFICATIONVIBRATION";

    /**
     * On every path without an exception, this reschedules before calling jobFinished, so the
     * chain of runs never stops on its own.
     */
    private void checkAndSchedule(JobParameters jobParam)
    {
        // False asks scheduleJob for a run 8 to 25 days out, true for a run tomorrow.
        Boolean nextDay = false;
        try
        {
            prefs = context.getSharedPreferences(context.getString(R.string.pref_label), MODE_PRIVATE);
            soundEnabled = prefs.getBoolean(soundNotificationKey, false);
            mainEnabled = prefs.getBoolean(mainNotificationKey, true);
            vibrationEnabled = prefs.getBoolean(vibrationNotificationKey, false);

            DateTimeFormatter parser = ISODateTimeFormat.dateTime();
            // The fallback is a fixed instant far in the past, so a device with no recorded open
            // gets a large elapsed time and passes the threshold.
            String appOpenDateTime = prefs.getString("APP_OPEN_DATENTIME", "1994-12-31T18:20:55.445Z");
            DateTime currentAppOpenedTime = parser.parseDateTime(appOpenDateTime);

            if (mainEnabled)
            {
                // 450000 seconds is about 5.2 days (450000 / 86400).
                int time = secondsBetween(DateTime.now(), currentAppOpenedTime);

                // Notify only when the app has not been opened for more than 450000 seconds, between 10:00 and 21:00
                if (time > 450000 &&
                        Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 10
                        && Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 21)
                {
                    // Scheduling before posting means the next run is already queued even if
                    // building the notification throws.
                    scheduleJob(nextDay);
                    showNotification();
                    jobFinished(jobParam, false);
                }
                else
                {
                    // The app was opened too recently or it is outside the hour window, so the
                    // check is retried tomorrow instead of 8 to 25 days out.
                    nextDay = true;
                    scheduleJob(nextDay);
                    jobFinished(jobParam, false);
                }
            }
            else
            {
                // With notifications switched off, the job still reschedules far ahead, so turning
                // them back on takes effect at a later run without new scheduling.
                scheduleJob(nextDay);
                jobFinished(jobParam, false);
            }
        }
        catch (Exception ex)
        {
            // Any exception ends the run here after being recorded, and the remaining scheduling,
            // notification and jobFinished steps are skipped.
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Builds a Duration from the open time to now and truncates it to whole seconds. A negative
     * span, from a timestamp later than the device clock, is clamped to 0, so it never triggers a
     * notification.
     */
    private int secondsBetween(DateTime now, DateTime currentAppOpenedTime)
    {
        Duration duration = new Duration(currentAppOpenedTime, now);
        if (duration.getStandardSeconds() > 0)
            return (int) duration.getStandardSeconds();
        else
            return 0;
    }

    /**
     * Picks a random target time and converts it to a latency from now. The hour is 10 to 19
     * (nextInt(10) + 10), while minute and second keep their current values. For example, at 15:42
     * with hour 12 and nextDay true, the target is tomorrow at 12:42, about 21 hours ahead.
     */
    private void scheduleJob(Boolean nextDay)
    {
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        Date now = cal.getTime();
        int timeHour = (new Random().nextInt(10)) + 10;
        cal.set(Calendar.HOUR_OF_DAY, timeHour);

        if (nextDay)
        {
            // A lenient Calendar rolls a day past the month's end into the next month, so day 31 +
            // 1 becomes the 1st.
            cal.set(Calendar.DATE, cal.get(Calendar.DATE) + 1);
        }
        else
        {
            // nextInt(18) gives 0 to 17, so the offset is 8 to 25 days.
            cal.set(Calendar.DATE, cal.get(Calendar.DATE) + ((new Random().nextInt(18)) + 8));
        }
        Date scheduleDesiredTime = cal.getTime();

        // Every run uses the same job id, so scheduling replaces any job still pending under that
        // id rather than adding a second one.
        ComponentName serviceName = new ComponentName(getApplicationContext(), Eng_Notification_Receiver.class);
        JobScheduler jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
        // Before API 24 only a minimum latency is set, with no deadline.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
        {
            JobInfo jobInfo = new JobInfo.Builder(RequestCodes.settingsRequestCode, serviceName)
                    .setPersisted(true)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setMinimumLatency(scheduleDesiredTime.getTime() - now.getTime())
                    .build();
            jobScheduler.schedule(jobInfo);
        }
        else
        {
            long minimumLatency = scheduleDesiredTime.getTime() - now.getTime();
            // Moves the calendar 10 minutes past the target, so the job may run anywhere in a
            // 10-minute window after the minimum latency.
            cal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE) + 10);
            long overrideDeadline = cal.getTime().getTime() - now.getTime();
            JobInfo jobInfo = new JobInfo.Builder(RequestCodes.settingsRequestCode, serviceName)
                    .setPersisted(true)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setOverrideDeadline(overrideDeadline)
                    .setMinimumLatency(minimumLatency)
                    .build();
            jobScheduler.schedule(jobInfo);
        }
    }

    /**
     * Returns false because all work, including jobFinished, runs synchronously here. The context
     * must be assigned before checkAndSchedule, which uses it immediately.
     */
    @Override
    public boolean onStartJob(JobParameters jobParam)
    {
        context = getApplicationContext();
        checkAndSchedule(jobParam);

        return false;
    }

    /**
     * Tapping the notification opens SplashScreenNew. Below API 26, sound and vibration are set on
     * the builder itself. From API 26 on, the channel's importance decides sound: ENG_SOUND at
     * default importance, or ENG_NO_SOUND at low importance when sound is off.
     */
    private void showNotification()
    {
        int currentapiVersion = Build.VERSION.SDK_INT;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, SplashScreenNew.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, RequestCodes.settingsRequestCode, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder;
        String channelId = "ENG_SOUND";
        builder = new NotificationCompat.Builder(context, "ENGAGE");
        builder.setContentTitle(context.getString(R.string.app_name));
        builder.setSmallIcon(getNotificationIcon());
        builder.setContentIntent(pendingIntent);
        String message = randomMessage();
        builder.setContentText(message);
        builder.setAutoCancel(true);
        builder.setShowWhen(true);
        if (soundEnabled && currentapiVersion < Build.VERSION_CODES.O){
            builder.setSound(soundUri);
        }
        if (vibrationEnabled && currentapiVersion < Build.VERSION_CODES.O){
            // Pattern in milliseconds: no delay, vibrate 300, pause 200, vibrate 300.
            builder.setVibrate(new long[]{0, 300, 200, 300});
        }

        if (currentapiVersion >= Build.VERSION_CODES.O)
        {
            int importance;
            if (!soundEnabled)
            {
                channelId = "ENG_NO_SOUND";
                importance = NotificationManager.IMPORTANCE_LOW;
            }

            else{
                importance = NotificationManager.IMPORTANCE_DEFAULT;
            }

            // Creating an existing channel id again does not change its importance, so edits to
            // importance here only reach devices where that channel does not exist yet.
            NotificationChannel channel = new NotificationChannel(channelId, "Change in App Setting", importance);
            notificationManager.createNotificationChannel(channel);
            // Replaces the ENGAGE channel given to the builder's constructor.
            builder.setChannelId(channelId);
        }

        // The fixed notification id means a new notification replaces an earlier one that is still
        // shown.
        if (notificationManager != null) notificationManager.notify(RequestCodes.settingsRequestCode, builder.build());
    }

    /**
     * Picks one of the fixed messages uniformly. The bound 6 must equal the array length, or an
     * index can fall out of range.
     */
    public String randomMessage()
    {
        String messages[] = {
                "New 4K AMOLED Wallpapers Added!",
                "Fresh New 4K AMOLED Wallpapers Added!",
                "Have You Seen the New 4K AMOLED Wallpapers?",
                "Get the Latest 4K AMOLED Wallpapers.",
                "Check Out New 4K AMOLED Wallpapers.",
                "It's been long time. Check Out New 4K AMOLED Wallpapers!",
        };

        return messages[(new Random()).nextInt(6)];
    }

    /**
     * From API 21 on, a white photo icon is used as the small icon; older versions use the
     * launcher icon.
     */
    public int getNotificationIcon()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            return R.drawable.ic_photo_white_24dp;
        }
        else
        {
            return R.mipmap.ic_launcher;
        }
    }

    /**
     * Returning false tells the scheduler not to retry this run if the system stops it early.
     */
    @Override
    public boolean onStopJob(JobParameters jobParam)
    {
        return false;
    }
}
