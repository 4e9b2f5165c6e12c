/*
 * Drives the re-engagement job and the push messaging services inside Robolectric and checks what
 * they post and book. Each test sets the local hour and how long ago the app was last opened, then
 * runs the job by hand through runJob. It then reads the posted notifications from the shadow
 * NotificationManager and the next run from the JobScheduler. The default time zone and Joda's
 * clock are JVM-wide state, so tearDown puts both back after every test.
 */
package hd.uhd.amoled.wallpapers.best.quality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.iid.FirebaseInstanceId;

import hd.uhd.amoled.wallpapers.best.quality.activities.MainActivity;
import hd.uhd.amoled.wallpapers.best.quality.fcmServices.MyFirebaseInstanceIDService;
import hd.uhd.amoled.wallpapers.best.quality.fcmServices.MyFirebaseMessagingService;
import hd.uhd.amoled.wallpapers.best.quality.jobService.Eng_Notification_Receiver;
import hd.uhd.amoled.wallpapers.best.quality.utils.RequestCodes;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.format.ISODateTimeFormat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** J10 and J13: the re-engagement job, and the push messaging services. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private static final long DAY = TimeUnit.DAYS.toMillis(1);
    /**
     * Captured when the test instance is built, before any test changes the default, so tearDown
     * can restore the zone that localHour replaced.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Context app;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Without these two resets, a zone or fixed clock left by one test would shift the hours
        // and dates read by the next.
        TimeZone.setDefault(zone);
        DateTimeUtils.setCurrentMillisSystem();
    }

    /** Picks the default time zone in which the clock now reads this hour of the day. */
    private static void localHour(int hour) {
        // Reads the real UTC hour from the system clock, not from Joda's clock, so a fixed Joda
        // time elsewhere has no effect here.
        int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset is hour minus the UTC hour, wrapped into -12..+11. For hour 15 at 08 UTC,
        // 15-8+12=19, floorMod gives 19, less 12 is 7, so the zone is "GMT+07:00". For hour 9 at
        // 22 UTC, -1 wraps to 23, giving "GMT+11:00".
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", Math.floorMod(hour - utc + 12, 24) - 12)));
    }

    /** Runs the job as the job scheduler does, and returns what it booked next. */
    private JobInfo runJob() {
        Eng_Notification_Receiver job = Robolectric.setupService(Eng_Notification_Receiver.class);
        // The job is called directly with null parameters, so the code under test must not need
        // them for this path.
        job.onStartJob(null);
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo next = scheduler.getPendingJob(RequestCodes.NOTIFICATION_JOB_ID);
        // Every run, whether it posted or not, must leave a pending job under the same ID, or this
        // assertion fails.
        assertNotNull(next);
        return next;
    }

    private List<Notification> posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static void openedDaysAgo(int days) {
        // DateTime.now() follows Joda's clock, so the stored ISO string is relative to whatever
        // time the test has fixed, or to system time.
        TestSupport.prefs().edit().putString("APP_OPEN_DATENTIME", DateTime.now().minusDays(days).toString()).apply();
    }

    @Test
    public void mainScreenRecordsTheOpenAndBooksTheJob() {
        // Freezing Joda's clock makes the recorded open time exactly predictable.
        DateTimeUtils.setCurrentMillisFixed(DateTime.parse("2026-03-10T12:00:00.000Z").getMillis());
        Robolectric.buildActivity(MainActivity.class).setup();
        // The ISO parser reads the offset inside the string, so the comparison in millis holds
        // whatever zone the app wrote it in.
        assertEquals(DateTime.parse("2026-03-10T12:00:00.000Z").getMillis(),
                ISODateTimeFormat.dateTime().parseDateTime(TestSupport.prefs().getString("APP_OPEN_DATENTIME", "")).getMillis());
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(Eng_Notification_Receiver.class.getName(),
                scheduler.getPendingJob(RequestCodes.NOTIFICATION_JOB_ID).getService().getClassName());
    }

    @Test
    public void aLongUnopenedAppGetsTheNotificationAndTheNextRunIsBooked() {
        localHour(15);
        // Six days is 518400 s, which is over the 450000 s threshold, so the job should post.
        openedDaysAgo(6);
        JobInfo next = runJob();
        assertEquals(1, posted().size());
        assertEquals("ENG_NO_SOUND", posted().get(0).getChannelId());
        // The next run is booked more than a week and less than 26 days ahead, and the deadline is
        // exactly ten minutes after the earliest start.
        assertTrue(next.getMinLatencyMillis() > 7 * DAY && next.getMinLatencyMillis() < 26 * DAY);
        assertEquals(TimeUnit.MINUTES.toMillis(10), next.getMaxExecutionDelayMillis() - next.getMinLatencyMillis());
    }

    @Test
    public void soundOnPostsOnTheSoundChannel() {
        localHour(15);
        openedDaysAgo(6);
        TestSupport.prefs().edit().putBoolean("NOTIFICATIONSOUND", true).apply();
        runJob();
        // With the sound preference absent, the default test above posts on ENG_NO_SOUND, so only
        // this key switches the channel.
        assertEquals("ENG_SOUND", posted().get(0).getChannelId());
    }

    /** 10:00 to 20:59 and over 450000 s unopened post; anything else books for tomorrow. */
    @Test
    public void outsideTheWindowOrRecentlyOpenedOnlyBooksTomorrow() {
        // Pairs of local hour and days unopened: 9 is before the window, 21 is after it, and 5
        // days (432000 s) is under the threshold even at 15.
        int[][] cases = {{9, 6}, {21, 6}, {15, 5}};
        for (int[] hourAndDays : cases) {
            localHour(hourAndDays[0]);
            openedDaysAgo(hourAndDays[1]);
            JobInfo next = runJob();
            // posted() is never cleared between iterations, so staying empty proves that none of
            // the three cases posted.
            assertTrue(posted().isEmpty());
            // The hour is read back rather than taken from the case, so a rollover between
            // localHour and here still gives correct bounds.
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            // The next run must fall tomorrow between 10:00 and 19:00, with one minute of slack at
            // each end. At hour 15, earliest is 24h-5h-1min = 18h59m and latest is 24h+4h+1min =
            // 28h01m.
            long earliest = DAY + (10 - hour) * TimeUnit.HOURS.toMillis(1) - TimeUnit.MINUTES.toMillis(1);
            long latest = DAY + (19 - hour) * TimeUnit.HOURS.toMillis(1) + TimeUnit.MINUTES.toMillis(1);
            assertTrue(next.getMinLatencyMillis() >= earliest && next.getMinLatencyMillis() <= latest);
        }
        // 10:00 is the inclusive lower edge of the window, so here the job posts its single
        // notification.
        localHour(10);
        openedDaysAgo(6);
        runJob();
        assertEquals(1, posted().size());
    }

    @Test
    public void mainNotificationOffOnlyBooks() {
        localHour(15);
        openedDaysAgo(6);
        TestSupport.prefs().edit().putBoolean("MAINNOTIFICATION", false).apply();
        JobInfo next = runJob();
        assertTrue(posted().isEmpty());
        // Even with notifications turned off, the job still rebooks itself at the long interval
        // instead of stopping.
        assertTrue(next.getMinLatencyMillis() > 7 * DAY);
    }

    @Test
    public void messagingServicesAreRegisteredAndATokenRefreshLogsTheToken() {
        String pkg = app.getPackageName();
        // Limiting the query to this package means the manifest must route the messaging action to
        // this app's own service as the first match.
        List<ResolveInfo> messaging = app.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(pkg), 0);
        assertEquals(MyFirebaseMessagingService.class.getName(), messaging.get(0).serviceInfo.name);
        Intent refresh = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(pkg);
        List<ResolveInfo> instanceId = app.getPackageManager().queryIntentServices(refresh, 0);
        assertEquals(MyFirebaseInstanceIDService.class.getName(), instanceId.get(0).serviceInfo.name);

        // Starting the service with the same refresh intent triggers its token handling once.
        Robolectric.buildService(MyFirebaseInstanceIDService.class, refresh).create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        boolean logged = false;
        // Any log line under the tag that matches the current token passes, so extra lines are
        // allowed.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MyFirebaseInstanceID")) {
            logged |= item.msg.equals("New Token: " + token);
        }
        assertTrue(logged);
    }
}
