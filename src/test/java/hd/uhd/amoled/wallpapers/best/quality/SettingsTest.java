/*
 * Exercises each row of the settings screen through clicks on real views, within Robolectric. A
 * row's click, or a button in the dialog it opens, is checked against the stored preferences, the
 * recorded messaging topics, the pending notification job and the activities started. The helpers
 * wrap the repeated steps: click and press let main-looper work run before asserting, and checked
 * reads toggle state. setUp gives every test a fresh app, no subscribed topics and a newly set-up
 * screen, so tests do not depend on order.
 */
package hd.uhd.amoled.wallpapers.best.quality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Checkable;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.messaging.FirebaseMessaging;
import com.unity3d.ads.metadata.MetaData;

import hd.uhd.amoled.wallpapers.best.quality.activities.MainActivity;
import hd.uhd.amoled.wallpapers.best.quality.activities.SettingsActivity;
import hd.uhd.amoled.wallpapers.best.quality.activities.SplashScreenNew;
import hd.uhd.amoled.wallpapers.best.quality.jobService.Eng_Notification_Receiver;
import hd.uhd.amoled.wallpapers.best.quality.utils.RequestCodes;
import hd.uhd.amoled.wallpapers.best.quality.utils.ThemePreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/** J9: every row of the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Reassigned when a test rebuilds the screen after changing files, so click and checked then
     * act on the new instance.
     */
    private SettingsActivity settings;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp();
        // Unsubscribes every topic recorded from earlier runs, so the exact topic-set assertions
        // start from empty.
        for (String topic : FirebaseMessaging.getInstance().getTopics()) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        }
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private void click(int id) {
        settings.findViewById(id).performClick();
        // The wait uses a condition that already holds. Its only job is to let work the click
        // posted to the main looper run before the caller asserts.
        TestSupport.waitFor("the screen", () -> true);
    }

    private boolean checked(int id) {
        return ((Checkable) settings.findViewById(id)).isChecked();
    }

    private AlertDialog latestAlert() {
        // Assumes the latest dialog is an androidx AlertDialog; a theme chooser or bottom sheet at
        // this point would fail the cast.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the latest dialog, whose click arrives through the main looper. */
    private void press(int button) {
        latestAlert().getButton(button).performClick();
        TestSupport.waitFor("the click", () -> true);
    }

    private void bookNotificationJob() {
        JobScheduler scheduler = (JobScheduler) settings.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // A one-second job under the notification job ID, booked so tests can see that turning
        // notifications fully off cancels it.
        scheduler.schedule(new JobInfo.Builder(RequestCodes.NOTIFICATION_JOB_ID,
                new ComponentName(settings, Eng_Notification_Receiver.class)).setMinimumLatency(1000).build());
    }

    private boolean notificationJobBooked() {
        JobScheduler scheduler = (JobScheduler) settings.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        return scheduler.getPendingJob(RequestCodes.NOTIFICATION_JOB_ID) != null;
    }

    @Test
    public void anotherThemeRestartsWithItTheSameOnlyCloses() {
        click(R.id.themeChooserContainer);
        Dialog chooser = ShadowDialog.getLatestDialog();
        // Choosing the black-blue theme must close the chooser without starting any activity, so
        // it is expected to be the theme already in use.
        chooser.findViewById(R.id.theme_black_blue_button).performClick();
        assertFalse(chooser.isShowing());
        assertNull(shadowOf(settings).getNextStartedActivity());

        click(R.id.themeChooserContainer);
        ShadowDialog.getLatestDialog().findViewById(R.id.theme_teal_button).performClick();
        assertEquals("TealTheme", new ThemePreferences(settings).getTheme());
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), restart.getComponent().getClassName());
        // The restart intent is used to build a new screen, and the colour resolved from that
        // screen's theme proves the teal theme is applied on creation.
        SettingsActivity restarted = Robolectric.buildActivity(SettingsActivity.class, restart).setup().get();
        android.util.TypedValue primary = new android.util.TypedValue();
        restarted.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertEquals(0xFF00796B, primary.data);
    }

    @Test
    public void previewQualityIsStored() {
        click(R.id.preview_image_quality_tx);
        ShadowDialog.getLatestDialog().findViewById(R.id.option_low_quality_image).performClick();
        assertEquals("low", TestSupport.prefs().getString("PREVIEWQUALITY", ""));
        click(R.id.preview_image_quality_tx);
        ShadowDialog.getLatestDialog().findViewById(R.id.option_high_quality_image).performClick();
        assertEquals("high", TestSupport.prefs().getString("PREVIEWQUALITY", ""));
    }

    @Test
    public void mainSwitchOnSubscribesAndTurnOffEntirelyCancelsTheJob() {
        // The first click turns the master switch on. That checks the toggle, stores the flag and
        // subscribes to exactly the daily and enabled topics.
        click(R.id.main_nottificaion_container);
        assertTrue(checked(R.id.main_notification_toggle));
        assertTrue(TestSupport.prefs().getBoolean("MAINNOTIFICATION", false));
        // A TreeSet equals any Set with the same elements, so this checks the contents and not the
        // type or order of the topic set.
        assertEquals(new TreeSet<>(Arrays.asList("DAILYNOTIFICATION", "ENABLED")), FirebaseMessaging.getInstance().getTopics());

        bookNotificationJob();
        click(R.id.main_nottificaion_container);
        // Turning the master off asks first. The positive button clears all three flags, drops
        // every topic, cancels the booked job and hides the daily/weekly rows.
        assertTrue(TestSupport.showsText(latestAlert().getWindow().getDecorView(), "Wait! Disable Completely?"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(TestSupport.prefs().getBoolean("MAINNOTIFICATION", true));
        assertFalse(TestSupport.prefs().getBoolean("DAILYNOTIFICATION", true));
        assertFalse(TestSupport.prefs().getBoolean("WEEKLYNOTIFICATION", true));
        assertTrue(FirebaseMessaging.getInstance().getTopics().isEmpty());
        assertFalse(notificationJobBooked());
        assertEquals(View.GONE, settings.findViewById(R.id.daily_weekly_container).getVisibility());
    }

    @Test
    public void keepWeeklyLeavesOnlyTheWeeklyNotification() {
        click(R.id.main_nottificaion_container);
        bookNotificationJob();
        click(R.id.main_nottificaion_container);
        // The negative button keeps only the weekly notification. The enabled topic stays, the
        // daily topic goes, and the job is cancelled anyway.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(TestSupport.prefs().getBoolean("WEEKLYNOTIFICATION", false));
        assertFalse(TestSupport.prefs().getBoolean("DAILYNOTIFICATION", true));
        assertEquals(new TreeSet<>(Arrays.asList("ENABLED")), FirebaseMessaging.getInstance().getTopics());
        assertFalse(notificationJobBooked());
    }

    /** Daily and weekly never end both off with the master on: the last one asks first. */
    @Test
    public void dailyAndWeeklySwitchesKeepTheMasterRule() {
        click(R.id.main_nottificaion_container);
        // With weekly still on, daily turns off without a dialog and its topic is dropped.
        click(R.id.daily_notification_container);
        assertFalse(checked(R.id.daily_notification_toggle));
        assertTrue(checked(R.id.weekly_notification_toggle));
        assertTrue(checked(R.id.main_notification_toggle));
        assertEquals(new TreeSet<>(Arrays.asList("ENABLED")), FirebaseMessaging.getInstance().getTopics());

        // Turning weekly off would leave both off, so a dialog appears. Positive turns the master
        // off as well.
        click(R.id.weekly_notification_container);
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(checked(R.id.weekly_notification_toggle));
        assertFalse(checked(R.id.main_notification_toggle));
        assertFalse(TestSupport.prefs().getBoolean("MAINNOTIFICATION", true));

        // Turning the master back on re-enables daily, so weekly can now go off without asking.
        click(R.id.main_nottificaion_container);
        click(R.id.weekly_notification_container);
        assertFalse(checked(R.id.weekly_notification_toggle));
        click(R.id.daily_notification_container);
        // Here daily is the last one on, so the dialog appears. Negative keeps weekly on, daily
        // off and the master on.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(checked(R.id.weekly_notification_toggle));
        assertFalse(checked(R.id.daily_notification_toggle));
        assertTrue(checked(R.id.main_notification_toggle));
    }

    @Test
    public void soundVibrationAutoSaveAndClearOnExitToggle() {
        int[][] rows = {{R.id.nottificaion_sound_container, R.id.notification_sound_toggle},
                {R.id.nottificaion_vibrate_container, R.id.notification_vibrate_toggle},
                {R.id.autoSave_Image_container, R.id.autoSave_Image_toggle},
                {R.id.clearcache_on_exit_container, R.id.clearcache_on_exit_toggle}};
        String[] keys = {"NOTIFICATIONSOUND", "NOTIFICATIONVIBRATION", "AUTOSAVEIMAGE", "CLEARCACHEONEXIT"};
        // Expected starting states, in the same order as rows and keys. Only auto-save starts on.
        boolean[] before = {false, false, true, false};
        for (int i = 0; i < rows.length; i++) {
            // The key name is the assertion message, so a failure shows which row broke.
            assertEquals(keys[i], before[i], checked(rows[i][1]));
            click(rows[i][0]);
            assertEquals(keys[i], !before[i], checked(rows[i][1]));
            // Reading with the old value as the default means a missing key fails the check, so
            // each click must actually store the new value.
            assertEquals(keys[i], !before[i], TestSupport.prefs().getBoolean(keys[i], before[i]));
        }
    }

    @Test
    public void cacheRowShowsTheSizeAndClearsIt() throws Exception {
        File cached = new File(settings.getCacheDir(), "thumbs/a.bin");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 1536 bytes in a subfolder of the cache. That is 1536/1024 = 1.5, shown as "1.5 kB",
            // so the size count must include nested folders.
            out.write(new byte[1536]);
        }
        // Rebuilt after writing the file, because the size shown is read when the screen is set
        // up.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(TestSupport.showsText(settings.findViewById(R.id.cachecontainer), "1.5 kB"));
        click(R.id.cachecontainer);
        // Clicking the row deletes nested cache files and refreshes the label to "0 Bytes".
        assertFalse(cached.exists());
        assertTrue(TestSupport.showsText(settings.findViewById(R.id.cachecontainer), "0 Bytes"));
    }

    @Test
    public void clearDatabaseMarksTheVersionAndRestartsTheSplash() {
        click(R.id.cleardatabasecontainer);
        press(DialogInterface.BUTTON_POSITIVE);
        // Confirming stores 1000 as the database version, starts the splash screen and finishes
        // settings.
        assertEquals(1000, TestSupport.prefs().getInt("DATABASEVERSION", 0));
        assertEquals(SplashScreenNew.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void adConsentSheetHandsTheChoiceToUnityOnDismiss() {
        click(R.id.personalise_pref_container);
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        // The toggle stores the personalisation choice at once, but the consent metadata is
        // committed only when the sheet is dismissed.
        sheet.findViewById(R.id.unity_toggle).performClick();
        assertFalse(TestSupport.prefs().getBoolean("UNITYADSPERSONALISE", true));
        sheet.dismiss();
        // Waits for the actual commit instead of an always-true condition, since it arrives only
        // after the dismiss has been handled.
        TestSupport.waitFor("the dismiss", () -> Boolean.FALSE.equals(MetaData.getCommitted("privacy.consent")));
        assertEquals(Boolean.FALSE, MetaData.getCommitted("gdpr.consent"));
    }

    /** Back on a restarted screen, the task's root, closes the app through MainActivity's EXIT. */
    @Test
    public void backFromARestartedScreenClosesTheAppAndHonoursClearCacheOnExit() throws Exception {
        // Marking the screen as the task root makes back go through MainActivity instead of simply
        // closing.
        shadowOf(settings).setIsTaskRoot(true);
        // Turns clear-cache-on-exit on before the cache file exists, so the file must still be
        // removed later on exit.
        click(R.id.clearcache_on_exit_container);
        File cached = new File(settings.getCacheDir(), "a.bin");
        new FileOutputStream(cached).close();
        settings.onBackPressed();
        Intent exit = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), exit.getComponent().getClassName());
        assertTrue(settings.isFinishing());

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, exit).create();
        // Created with the exit intent, MainActivity finishes itself straight away.
        assertTrue(main.get().isFinishing());
        // The cache file is gone only after destroy, so clearing on exit happens during teardown
        // and the assertion must follow this call.
        main.destroy();
        assertFalse(cached.exists());
    }
}
