/*
 * Builds the settings screen. onCreate applies the saved theme and inflates the layout, then
 * initViews binds each row to a handler that changes one value in a single SharedPreferences file
 * and shows it on a switch. The master, daily and weekly notification flags are held both in
 * fields and in preferences. The three toggle methods keep them consistent, ask for confirmation
 * before the last active notification kind is turned off, and update the Firebase topic
 * subscriptions and the scheduled notification job. Other rows open dialogs for preview quality,
 * theme and ad personalisation consent, clear the cache, or reset database markers and relaunch
 * from the splash screen. A theme change restarts this activity so that onCreate applies the new
 * style.
 */
package hd.uhd.amoled.wallpapers.best.quality.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.messaging.FirebaseMessaging;
import com.unity3d.ads.metadata.MetaData;

import hd.uhd.amoled.wallpapers.best.quality.R;
import hd.uhd.amoled.wallpapers.best.quality.utils.PermissionUtils;
import hd.uhd.amoled.wallpapers.best.quality.utils.RequestCodes;
import hd.uhd.amoled.wallpapers.best.quality.utils.ThemePreferences;

import java.io.File;
import java.text.DecimalFormat;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Preference keys for the notification flags. Each toggle method writes its field under the
     * matching key so that initViews can restore it the next time the screen opens.
     */
    private static String mainNotificationKey = "MAINNOTIFICATION";
    private static String dailyNotificationKey = "DAILYNOTIFICATION";
    private static String weeklyNotificationKey = "WEEKLYNOTIFICATION";
    private static String notificationSoundKey = "NOTIFICATIONSOUND";
    private static String notificationVibrationKey = "NOTIFICATIONVIBRATION";

    private Toolbar toolbar;
    private TextView previewImageQualityText;
    private LinearLayout cacheContainer;
    private LinearLayout mainNotificationContainer;
    private LinearLayout dailyNotificationContainer;
    private LinearLayout weeklyNotificationContainer;
    private LinearLayout notificationSoundContainer;
    private LinearLayout autoSaveImageContainer;
    private LinearLayout clearCacheOnExitContainer;
    private LinearLayout notificationVibrateContainer;
    private LinearLayout dailyWeeklyContainer;
    private SwitchCompat mainNotificationToggle;
    private SwitchCompat dailyNotificationToggle;
    private SwitchCompat weeklyNotificationToggle;
    private SwitchCompat notificationSoundToggle;
    private SwitchCompat notificationVibrateToggle;
    private SwitchCompat autoSaveImageToggle;
    private SwitchCompat clearCacheOnExitToggle;
    private LinearLayout clearDatabaseContainer;
    private ThemePreferences themeManager;

    /**
     * Opened in initViews from the pref_label file. Every handler reads and writes through it, so
     * it has to be assigned before any listener can fire.
     */
    private SharedPreferences preferences;
    /**
     * Kept in fields so that the option listeners inside each dialog can dismiss the dialog they
     * belong to.
     */
    private Dialog previewQualityDialog;
    private Dialog themeChooserDialog;

    /**
     * In-memory copies of the notification flags. initViews replaces these initial values with
     * stored ones: when nothing is stored, master, sound and vibration are off and daily and
     * weekly are on. The toggle methods read these fields to choose their branch.
     */
    private boolean mainNotificationEnabled = true;
    private boolean dailyNotificationEnabled = true;
    private boolean weeklyNotificationEnabled = true;
    private boolean notificationSoundEnabled = true;
    private boolean notificationVibrationEnabled = false;

    /**
     * Held in a field because the posted show runnable and the privacy link span both reach the
     * sheet after showAdsConsentDialog has returned.
     */
    BottomSheetDialog bottomSheet;

    /**
     * Deletes depth first. Every child is removed before its directory, because File.delete fails
     * on a directory that is not empty. It stops at the first child that fails, returns false and
     * leaves the remaining entries in place. A null path, or one that is neither a directory nor a
     * file, also returns false. Example: a cache dir holding a.jpg and sub/b.jpg loses a.jpg and
     * b.jpg in the order list() gives them, with sub before the cache dir itself.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {

        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();

            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursive(new File(fileOrDirectory, children[i]));

                if (!success) {
                    return false;
                }
            }

            // The directory itself is deleted last, so clearing a cache folder removes the folder
            // too, not only its contents.
            return fileOrDirectory.delete();
        }
        if (fileOrDirectory != null && fileOrDirectory.isFile()) {
            return fileOrDirectory.delete();
        }
        return false;
    }

    /**
     * Adds the sizes of the internal and external cache directories and shows the total in
     * cachesize_tx. Any exception is logged and the previous text stays on screen. That includes
     * the one getFolderSize throws when it is given a null directory.
     */
    private void updateCacheSizeText() {
        try {
            File internal = getCacheDir();
            File external = getExternalCacheDir();

            long cacheSize = getFolderSize(internal) + getFolderSize(external);
            TextView cacheSizeTV = findViewById(R.id.cachesize_tx);
            cacheSizeTV.setText(formatSize(cacheSize));
        } catch (Exception e) {
            Log.e("AMOLEDLOG", "" + e.getMessage());
        }
    }

    /**
     * Builds the ad personalisation sheet. Showing it is posted to the main looper, so it runs
     * after this method returns, and the span, switch and dismiss listener below are in place
     * before the sheet appears. The switch saves UNITYADSPERSONALISE immediately. The value
     * reaches the Unity SDK only when the sheet is dismissed.
     */
    private void showAdsConsentDialog() {
        bottomSheet = new BottomSheetDialog(SettingsActivity.this);
        try {
            // The title feature has to be requested before any content is set on the window. If
            // the request throws, the error is logged and the sheet keeps its default window.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                bottomSheet.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            } else {
                bottomSheet.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }
        } catch (Exception e) {
            Log.e("AMOLEDLOG", "" + e.getMessage());
        }
        bottomSheet.setContentView(getLayoutInflater().inflate(R.layout.dialog_configure_preferences, null));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    // On API 21 and up, create() runs before show. An exception from it is logged
                    // and show still runs.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        bottomSheet.create();
                    }
                } catch (Exception e) {
                    Log.e("AMOLEDLOG", "" + e.getMessage());
                }
                bottomSheet.show();
            }
        });

        // Views are looked up on the sheet rather than the activity, because they belong to the
        // inflated dialog_configure_preferences layout.
        TextView unityDesc = bottomSheet.findViewById(R.id.tx_unity_desc);
        SpannableString ss = new SpannableString("UnityAds, provides advertising technology services that allow publishers of mobile applications ('apps') to show ads in their apps, and for advertisers to reach audiences that may be interested in their products or services. For more details, please review Privacy Policy.");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                // Dismissing first also fires the dismiss listener below, so the current consent
                // value is written to MetaData before the URL is opened.
                if (bottomSheet != null && bottomSheet.isShowing()) {
                    bottomSheet.dismiss();
                }
                PermissionUtils.openUrl(SettingsActivity.this, Uri.parse("https://unity3d.com/legal/privacy-policy"));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#525252"));
            }
        };
        // The span bounds are fixed character offsets into the literal above. Any edit to that
        // text must recompute them, or the link will cover other characters. An end offset past
        // the text length makes setSpan throw.
        ss.setSpan(clickableSpan, 257, 271, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        unityDesc.setText(ss);
        // LinkMovementMethod is what delivers taps to the ClickableSpan. Without it the text still
        // renders but clicks do nothing.
        unityDesc.setMovementMethod(LinkMovementMethod.getInstance());

        SwitchCompat switchCompat = bottomSheet.findViewById(R.id.unity_toggle);
        // An unset preference counts as consent given (true), both here and in the dismiss
        // listener.
        switchCompat.setChecked(preferences.getBoolean("UNITYADSPERSONALISE", true));
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("UNITYADSPERSONALISE", isChecked);
                editor.apply();
            }
        });
        bottomSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                MetaData metaData = new MetaData(SettingsActivity.this);
                // The same stored flag is written under two MetaData keys, and each write is
                // followed by its own commit.
                metaData.set("gdpr.consent", preferences.getBoolean("UNITYADSPERSONALISE", true));
                metaData.commit();
                metaData.set("privacy.consent", preferences.getBoolean("UNITYADSPERSONALISE", true));
                metaData.commit();
            }
        });
    }

    /**
     * Picks the largest 1024-based unit that does not exceed the size by taking the floor of log
     * base 1024, then formats the scaled value with at most one decimal. 500 gives group 0 and
     * "500 Bytes". 1536 gives log10(1536)/log10(1024), about 1.06, so group 1 and 1.5, shown as
     * "1.5 kB". 5,000,000 gives about 2.23, so group 2 and about 4.77, shown as "4.8 MB". Zero and
     * negative sizes return early, which also keeps log10 away from zero.
     */
    public static String formatSize(long size) {
        if (size <= 0) return "0 Bytes";
        // Indexes 0 to 4 cover sizes below 1024 to the fifth power bytes.
        final String[] units = new String[]{"Bytes", "kB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Cancels the job registered under RequestCodes.NOTIFICATION_JOB_ID through JobScheduler,
     * which exists only from API 21. On older versions the method does nothing.
     */
    private void cancelJobScheduler(Boolean enable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.cancel(RequestCodes.NOTIFICATION_JOB_ID);
        }
    }

    /**
     * Both Back and the toolbar Up arrow call this. When this activity is the only one left in its
     * task, it starts MainActivity with CLEAR_TOP and an EXIT extra set to true before finishing,
     * rather than just finishing and leaving the task empty. Otherwise it only finishes and
     * returns to the activity below.
     */
    public void exitApp() {
        if (isTaskRoot()) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("EXIT", true);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

    /**
     * Deletes the directory returned by context.getCacheDir(), including the directory itself, and
     * refreshes the size label even if the deletion threw. The external cache counted by
     * updateCacheSizeText is not deleted here, so its size still appears in the label afterwards.
     */
    public void clearCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteRecursive(dir);

        } catch (Exception e) {
            Log.e("AMOLEDLOG", "" + e.getMessage());
        }
        updateCacheSizeText();
    }

    /**
     * Recursively sums file lengths under dir. Directory entries themselves add nothing. dir must
     * be non-null and listable, because the loop iterates over listFiles() directly.
     */
    public long getFolderSize(File dir) {
        long size = 0;
        for (File file : dir.listFiles()) {
            if (file != null && file.isDirectory()) {
                size += getFolderSize(file);
            } else if (file != null && file.isFile()) {
                size += file.length();
            }
        }
        return size;
    }

    /**
     * Wires the whole screen once per onCreate. It needs setContentView to have run, since every
     * view is looked up from activity_settings. It opens preferences before attaching any listener
     * that uses them.
     */
    public void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Settings");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        preferences = getSharedPreferences(getString(R.string.pref_label), Context.MODE_PRIVATE);

        previewImageQualityText = findViewById(R.id.preview_image_quality_tx);

        previewImageQualityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPreviewQualityDialog();
            }
        });

        TextView themeChooserContainerClick = findViewById(R.id.themeChooserContainer);
        // The theme chooser row is hidden below API 21, so showThemeChooser can only be reached on
        // 21 and up.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            themeChooserContainerClick.setVisibility(View.GONE);
        } else {
            themeChooserContainerClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showThemeChooser();
                }
            });
        }
        dailyWeeklyContainer = findViewById(R.id.daily_weekly_container);
        mainNotificationContainer = findViewById(R.id.main_nottificaion_container);
        mainNotificationToggle = findViewById(R.id.main_notification_toggle);

        dailyNotificationContainer = findViewById(R.id.daily_notification_container);
        dailyNotificationToggle = findViewById(R.id.daily_notification_toggle);

        weeklyNotificationContainer = findViewById(R.id.weekly_notification_container);
        weeklyNotificationToggle = findViewById(R.id.weekly_notification_toggle);

        notificationSoundContainer = findViewById(R.id.nottificaion_sound_container);
        notificationSoundToggle = findViewById(R.id.notification_sound_toggle);

        notificationVibrateContainer = findViewById(R.id.nottificaion_vibrate_container);
        notificationVibrateToggle = findViewById(R.id.notification_vibrate_toggle);

        autoSaveImageContainer = findViewById(R.id.autoSave_Image_container);
        autoSaveImageToggle = findViewById(R.id.autoSave_Image_toggle);
        // A missing AUTOSAVEIMAGE value counts as true.
        autoSaveImageToggle.setChecked(preferences.getBoolean("AUTOSAVEIMAGE", true));
        autoSaveImageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences.Editor editor = preferences.edit();
                // Both lines read the stored value again and negate it, so the switch and the
                // saved value move together. With nothing stored, the read gives true, the switch
                // turns off and false is written.
                autoSaveImageToggle.setChecked(!preferences.getBoolean("AUTOSAVEIMAGE", true));
                editor.putBoolean("AUTOSAVEIMAGE", !preferences.getBoolean("AUTOSAVEIMAGE", true));

                editor.apply();

            }
        });

        // These defaults differ from the field initializers. With an empty preference file the
        // master switch shows off while daily and weekly show on.
        mainNotificationEnabled = preferences.getBoolean(mainNotificationKey, false);

        mainNotificationToggle.setChecked(mainNotificationEnabled);
        if (mainNotificationEnabled) {
            dailyWeeklyContainer.setVisibility(View.VISIBLE);
        } else {
            dailyWeeklyContainer.setVisibility(View.GONE);
        }

        dailyNotificationEnabled = preferences.getBoolean(dailyNotificationKey, true);
        dailyNotificationToggle.setChecked(dailyNotificationEnabled);

        weeklyNotificationEnabled = preferences.getBoolean(weeklyNotificationKey, true);
        weeklyNotificationToggle.setChecked(weeklyNotificationEnabled);

        // This check runs after the one above and decides the final visibility. The daily and
        // weekly rows are shown whenever either flag is on, even when the master flag is off.
        if (!dailyNotificationEnabled && !weeklyNotificationEnabled) {
            dailyWeeklyContainer.setVisibility(View.GONE);
        } else {
            dailyWeeklyContainer.setVisibility(View.VISIBLE);
        }

        notificationSoundEnabled = preferences.getBoolean(notificationSoundKey, false);
        notificationSoundToggle.setChecked(notificationSoundEnabled);

        notificationVibrationEnabled = preferences.getBoolean(notificationVibrationKey, false);
        notificationVibrateToggle.setChecked(notificationVibrationEnabled);

        // Each notification row calls a toggle method that updates the field, the switch and the
        // stored value together. The switches themselves get no listener here, so the whole row is
        // the click target.
        mainNotificationContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMainNotification();
            }
        });

        dailyNotificationContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDailyNotification();
            }
        });

        weeklyNotificationContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleWeeklyNotification();
            }
        });

        notificationSoundContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleNotificationSound();
            }
        });

        notificationVibrateContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleNotificationVibration();
            }
        });

        cacheContainer = findViewById(R.id.cachecontainer);
        cacheContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCache(SettingsActivity.this);
            }
        });
        // Fills the size label once at start. clearCache refreshes it after each clear.
        updateCacheSizeText();

        clearCacheOnExitContainer = findViewById(R.id.clearcache_on_exit_container);
        clearCacheOnExitToggle = findViewById(R.id.clearcache_on_exit_toggle);
        clearCacheOnExitToggle.setChecked(preferences.getBoolean("CLEARCACHEONEXIT", false));
        clearCacheOnExitContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips CLEARCACHEONEXIT, which defaults to false, and sets the switch to the new
                // value.
                if (preferences.getBoolean("CLEARCACHEONEXIT", false)) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("CLEARCACHEONEXIT", false);
                    editor.apply();
                    clearCacheOnExitToggle.setChecked(false);
                } else {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("CLEARCACHEONEXIT", true);
                    editor.apply();
                    clearCacheOnExitToggle.setChecked(true);
                }
            }
        });


        clearDatabaseContainer = findViewById(R.id.cleardatabasecontainer);
        clearDatabaseContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder;
                // Uses the Material light dialog style on API 21 and up, and the default dialog
                // style below that.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(SettingsActivity.this, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
                } else {
                    builder = new AlertDialog.Builder(SettingsActivity.this);
                }

                builder.setTitle("Clear Data...");
                builder.setMessage(getString(R.string.disable_notification_text));
                builder.setCancelable(true);
                // This later setMessage replaces the message set just above, so this is the text
                // the dialog shows.
                builder.setMessage("Are you seeing multiple duplicate images? It's probably because the Database wasn't built properly or had some complications while building the Database. It is safe to clear data. New data will be loaded into Database from Server. Clearing data will restart the App.");
                builder.setPositiveButton("Clear", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogBox, int id) {
                        dialogBox.dismiss();

                        SharedPreferences.Editor editor = preferences.edit();
                        // Stores DATABASEVERSION as 1000 and sets ISITFIRSTTIMEOPENINGCAT to true,
                        // each followed by its own apply, before the restart below.
                        editor.putInt("DATABASEVERSION", 1000);
                        editor.apply();

                        editor.putBoolean("ISITFIRSTTIMEOPENINGCAT", true);
                        editor.apply();

                        Intent intent = new Intent(getApplicationContext(), SplashScreenNew.class);
                        // CLEAR_TASK together with NEW_TASK removes every activity in the task, so
                        // the app starts over from SplashScreenNew. finish() then closes this
                        // screen as well.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();

                    }
                });

                builder.setNegativeButton("Close", null);
                // The show call is posted to the main looper, so it runs after this click callback
                // returns.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        builder.create().show();
                    }
                });
            }
        });

        // The personalisation row only opens the consent sheet. Nothing is stored until the switch
        // inside the sheet changes.
        LinearLayout personalisePrefContainer = findViewById(R.id.personalise_pref_container);
        personalisePrefContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAdsConsentDialog();
            }
        });
    }

    /**
     * Builds a title-less dialog with one button per theme. Each button compares the stored theme
     * name with its own string resource. On a match it only closes the dialog. Otherwise it saves
     * the name through ThemePreferences, closes the dialog and calls restartActivity, so the next
     * onCreate applies the new style. An exception while the dialog is being built is logged and
     * the dialog is not shown.
     */
    public void showThemeChooser() {
        try {

            themeChooserDialog = new Dialog(SettingsActivity.this);
            try {
                // This is the same title-feature request as in the consent sheet, and it must come
                // before setContentView below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    themeChooserDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                } else {
                    themeChooserDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                }
            } catch (Exception e) {
                Log.e("AMOLEDLOG", "" + e.getMessage());
            }

            // The content is set before the buttons are looked up, because findViewById on the
            // dialog searches this layout.
            themeChooserDialog.setContentView(R.layout.theme_chooser_dialog);

            // Every button below follows this pattern. Adding a theme takes a button in
            // theme_chooser_dialog, a string resource whose value onCreate can resolve as a style
            // name, and a listener like this one.
            Button themeWhiteButton = themeChooserDialog.findViewById(R.id.theme_white_button);
            themeWhiteButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View pView) {
                    if (themeManager.getTheme().equals(getString(R.string.white_theme))) {
                        themeChooserDialog.dismiss();
                    } else {
                        themeManager.setTheme(getString(R.string.white_theme));
                        themeChooserDialog.dismiss();
                        // Skipped when the theme is unchanged, so choosing the current theme does
                        // not relaunch the screen.
                        restartActivity();
                    }
                }
            });

            Button themeBlackButton = themeChooserDialog.findViewById(R.id.theme_black_button);
            themeBlackButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View pView) {
                    if (themeManager.getTheme().equals(getString(R.string.black_theme))) {
                        themeChooserDialog.dismiss();
                    } else {
                        themeManager.setTheme(getString(R.string.black_theme));
                        themeChooserDialog.dismiss();
                        restartActivity();
                    }
                }
            });

            Button themeBlackBlueButton = themeChooserDialog.findViewById(R.id.theme_black_blue_button);
            themeBlackBlueButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View pView) {
                    if (themeManager.getTheme().equals(getString(R.string.black_blue_theme))) {
                        themeChooserDialog.dismiss();
                    } else {
                        themeManager.setTheme(getString(R.string.black_blue_theme));
                        themeChooserDialog.dismiss();
                        restartActivity();
                    }
                }
            });

            Button themeBlueButton = themeChooserDialog.findViewById(R.id.theme_blue_button);
            themeBlueButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View pView) {
                    if (themeManager.getTheme().equals(getString(R.string.blue_theme))) {
                        themeChooserDialog.dismiss();
                    } else {
                        themeManager.setTheme(getString(R.string.blue_theme));
                        themeChooserDialog.dismiss();
                        restartActivity();
                    }
                }
            });

            Button themeBlueGreyButton = themeChooserDialog.findViewById(R.id.theme_blue_grey_button);
            themeBlueGreyButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View pView) {
                    if (themeManager.getTheme().equals(getString(R.string.blue_grey_theme))) {
                        themeChooserDialog.dismiss();
                    } else {
                        themeManager.setTheme(getString(R.string.blue_grey_theme));
                        themeChooserDialog.dismiss();
                        restartActivity();
                    }
                }
            });

            Button themeBrownButton = themeChooserDialog.findViewById(R.id.theme_brown_button);
            themeBrownButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View pView) {
                    if (themeManager.getTheme().equals(getString(R.string.brown_theme))) {
                        themeChooserDialog.dismiss();
                    } else {
                        themeManager.setTheme(getString(R.string.brown_theme));
                        themeChooserDialog.dismiss();
                        restartActivity();
                    }
                }
            });

            Button themeTealButton = themeChooserDialog.findViewById(R.id.theme_teal_button);
            themeTealButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View pView) {
                    if (themeManager.getTheme().equals(getString(R.string.teal_theme))) {
                        themeChooserDialog.dismiss();
                    } else {
                        themeManager.setTheme(getString(R.string.teal_theme));
                        themeChooserDialog.dismiss();
                        restartActivity();
                    }
                }
            });

            Button themeIndigoButton = themeChooserDialog.findViewById(R.id.theme_indigo_button);
            themeIndigoButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View pView) {
                    if (themeManager.getTheme().equals(getString(R.string.indigo_theme))) {
                        themeChooserDialog.dismiss();
                    } else {
                        themeManager.setTheme(getString(R.string.indigo_theme));
                        themeChooserDialog.dismiss();
                        restartActivity();
                    }
                }
            });

            Button themeOrangeButton = themeChooserDialog.findViewById(R.id.theme_orange_button);
            themeOrangeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View pView) {
                    if (themeManager.getTheme().equals(getString(R.string.orange_theme))) {
                        themeChooserDialog.dismiss();
                    } else {
                        themeManager.setTheme(getString(R.string.orange_theme));
                        themeChooserDialog.dismiss();
                        restartActivity();
                    }
                }
            });


            Button themeDeepOrangeButton = themeChooserDialog.findViewById(R.id.theme_deep_orange_button);
            themeDeepOrangeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View pView) {
                    if (themeManager.getTheme().equals(getString(R.string.deep_orange_theme))) {
                        themeChooserDialog.dismiss();
                    } else {
                        themeManager.setTheme(getString(R.string.deep_orange_theme));
                        themeChooserDialog.dismiss();
                        restartActivity();
                    }
                }
            });

             Button themeYellowButton = themeChooserDialog.findViewById(R.id.theme_yellow_button);
            themeYellowButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View pView) {
                    if (themeManager.getTheme().equals(getString(R.string.yellow_theme))) {
                        themeChooserDialog.dismiss();
                    } else {
                        themeManager.setTheme(getString(R.string.yellow_theme));
                        themeChooserDialog.dismiss();
                        restartActivity();
                    }
                }
            });

             Button themeRedButton = themeChooserDialog.findViewById(R.id.theme_red_button);
            themeRedButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View pView) {
                    if (themeManager.getTheme().equals(getString(R.string.red_theme))) {
                        themeChooserDialog.dismiss();
                    } else {
                        themeManager.setTheme(getString(R.string.red_theme));
                        themeChooserDialog.dismiss();
                        restartActivity();
                    }
                }
            });

             Button themePinkButton = themeChooserDialog.findViewById(R.id.theme_pink_button);
            themePinkButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View pView) {
                    if (themeManager.getTheme().equals(getString(R.string.pink_theme))) {
                        themeChooserDialog.dismiss();
                    } else {
                        themeManager.setTheme(getString(R.string.pink_theme));
                        themeChooserDialog.dismiss();
                        restartActivity();
                    }
                }
            });

             Button themeCyanButton = themeChooserDialog.findViewById(R.id.theme_cyan_button);
            themeCyanButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View pView) {
                    if (themeManager.getTheme().equals(getString(R.string.cyan_theme))) {
                        themeChooserDialog.dismiss();
                    } else {
                        themeManager.setTheme(getString(R.string.cyan_theme));
                        themeChooserDialog.dismiss();
                        restartActivity();
                    }
                }
            });

             Button themeDarkGreyButton = themeChooserDialog.findViewById(R.id.theme_dark_grey_button);
            themeDarkGreyButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View pView) {
                    if (themeManager.getTheme().equals(getString(R.string.dark_grey_theme))) {
                        themeChooserDialog.dismiss();
                    } else {
                        themeManager.setTheme(getString(R.string.dark_grey_theme));
                        themeChooserDialog.dismiss();
                        restartActivity();
                    }
                }
            });
 Button themeDarkRedButton = themeChooserDialog.findViewById(R.id.theme_dark_red_button);
            themeDarkRedButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View pView) {
                    if (themeManager.getTheme().equals(getString(R.string.dark_red_theme))) {
                        themeChooserDialog.dismiss();
                    } else {
                        themeManager.setTheme(getString(R.string.dark_red_theme));
                        themeChooserDialog.dismiss();
                        restartActivity();
                    }
                }
            });
            // runOnUiThread runs the show immediately when the caller is already on the UI thread,
            // as it is when this is called from a click handler.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    themeChooserDialog.show();
                }
            });

        } catch (Exception e) {
            Log.e("AMOLEDLOG", "" + e.getMessage());
        }

    }

    /**
     * Back goes through exitApp instead of the default finish.
     */
    @Override
    public void onBackPressed() {
        exitApp();
    }

    /**
     * The theme has to be set before setContentView so that the inflated views use it. The
     * orientation is then fixed to portrait and the views are wired.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        themeManager = new ThemePreferences(SettingsActivity.this);
        try {
            // Turns the stored theme name into a style resource id by name. getIdentifier returns
            // 0 when nothing matches, so the BlackBlueTheme fallback applies only when this block
            // throws.
            int id = getResources().getIdentifier(themeManager.getTheme(), "style", getPackageName());
            setTheme(id);
        } catch (Exception e) {
            setTheme(R.style.BlackBlueTheme);
        }

        setContentView(R.layout.activity_settings);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow exits through exitApp. The call to super still follows, and its result is
        // returned.
        if (item.getItemId() == android.R.id.home) {
            exitApp();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a title-less dialog with two options that store PREVIEWQUALITY as "low" or "high" and
     * close it. The dialog is cancelable, so Back closes it without writing anything.
     */
    public void showPreviewQualityDialog() {
        previewQualityDialog = new Dialog(SettingsActivity.this);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Same title-feature request as the other dialogs, and it must happen before the
                // content view is set.
                previewQualityDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            } else {
                previewQualityDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }
        } catch (Exception e) {
            Log.e("AMOLEDLOG", "" + e.getMessage());
        }
        View view = getLayoutInflater().inflate(R.layout.dialog_preview_image_quality, null);
        previewQualityDialog.setContentView(view);

        LinearLayout lowQualityImage = view.findViewById(R.id.option_low_quality_image);
        LinearLayout highQualityImage = view.findViewById(R.id.option_high_quality_image);

        lowQualityImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("PREVIEWQUALITY", "low");
                editor.apply();
                previewQualityDialog.dismiss();
            }
        });

        highQualityImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("PREVIEWQUALITY", "high");
                editor.apply();
                previewQualityDialog.dismiss();
            }
        });
        previewQualityDialog.setCancelable(true);
        previewQualityDialog.show();
    }

    /**
     * On API 16 and up, finishAffinity closes this activity and the ones below it with the same
     * affinity, then a fresh SettingsActivity starts and its onCreate reads the newly stored
     * theme. On older versions the new instance starts without the old one being finished first.
     */
    public void restartActivity() {
        Intent intent = new Intent(this, SettingsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity();
        }
        startActivity(intent);
    }

    /**
     * Flips the daily flag unless that would leave neither daily nor weekly on. In that one case,
     * daily on and weekly off, it asks the user instead. "Keep weekly" switches to weekly on and
     * daily off. "Turn off entirely" clears daily, weekly and master. Both dialog actions store
     * the fields, update the switches, change the ENABLED and DAILYNOTIFICATION topic
     * subscriptions and cancel the notification job.
     */
    public void toggleDailyNotification() {

        if (dailyNotificationEnabled && !weeklyNotificationEnabled) {
            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
            } else {
                builder = new AlertDialog.Builder(this);
            }

            builder.setTitle("Wait! Disable Completely?");
            builder.setMessage(getString(R.string.disable_notification_text));
            builder.setCancelable(true);

            // Keeping weekly still counts as notifications on, so the ENABLED topic stays
            // subscribed and only the daily topic is dropped.
            builder.setNegativeButton("Keep Weekly Notification", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogBox, int id) {
                    dialogBox.dismiss();
                    SharedPreferences.Editor editor = preferences.edit();

                    dailyWeeklyContainer.setVisibility(View.VISIBLE);

                    weeklyNotificationEnabled = true;
                    dailyNotificationEnabled = false;

                    editor.putBoolean(weeklyNotificationKey, weeklyNotificationEnabled);
                    editor.putBoolean(dailyNotificationKey, dailyNotificationEnabled);

                    weeklyNotificationToggle.setChecked(weeklyNotificationEnabled);
                    dailyNotificationToggle.setChecked(dailyNotificationEnabled);

                    editor.apply();
                    FirebaseMessaging.getInstance().subscribeToTopic("ENABLED");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("DAILYNOTIFICATION");

                    cancelJobScheduler(false);


                }
            });

            builder.setPositiveButton("Turn Off Entirely", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogBox, int id) {

                    dialogBox.dismiss();

                    SharedPreferences.Editor editor = preferences.edit();

                    dailyWeeklyContainer.setVisibility(View.GONE);

                    weeklyNotificationEnabled = false;
                    dailyNotificationEnabled = false;

                    editor.putBoolean(weeklyNotificationKey, weeklyNotificationEnabled);
                    editor.putBoolean(dailyNotificationKey, dailyNotificationEnabled);

                    weeklyNotificationToggle.setChecked(weeklyNotificationEnabled);
                    dailyNotificationToggle.setChecked(dailyNotificationEnabled);

                    // Turning off both kinds also turns off and stores the master flag. On the
                    // next launch, initViews then hides the daily and weekly rows.
                    mainNotificationEnabled = false;
                    mainNotificationToggle.setChecked(mainNotificationEnabled);
                    editor.putBoolean(mainNotificationKey, mainNotificationEnabled);
                    editor.apply();

                    FirebaseMessaging.getInstance().unsubscribeFromTopic("ENABLED");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("DAILYNOTIFICATION");
                    cancelJobScheduler(false);

                }
            });
            // The dialog appears after this method returns, and the fields change only when a
            // button is pressed. Cancelling it leaves every flag as it was.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    builder.create().show();
                }
            });
        } else {
            // This is the normal case, where at least one kind stays on after the flip. Daily on
            // with weekly on becomes daily off with weekly on. Daily off becomes daily on. The
            // topic calls after the check then follow the new daily value.
            SharedPreferences.Editor editor = preferences.edit();
            dailyNotificationEnabled = !dailyNotificationEnabled;
            dailyNotificationToggle.setChecked(dailyNotificationEnabled);
            editor.putBoolean(dailyNotificationKey, dailyNotificationEnabled);

            FirebaseMessaging.getInstance().subscribeToTopic("ENABLED");
            FirebaseMessaging.getInstance().subscribeToTopic("DAILYNOTIFICATION");

            if (!dailyNotificationEnabled && !weeklyNotificationEnabled) {

                dailyWeeklyContainer.setVisibility(View.GONE);

                mainNotificationEnabled = false;
                mainNotificationToggle.setChecked(mainNotificationEnabled);
                FirebaseMessaging.getInstance().unsubscribeFromTopic("ENABLED");
                FirebaseMessaging.getInstance().unsubscribeFromTopic("DAILYNOTIFICATION");
                cancelJobScheduler(false);
            } else {
                dailyWeeklyContainer.setVisibility(View.VISIBLE);
                FirebaseMessaging.getInstance().subscribeToTopic("ENABLED");
                // The daily topic follows the new daily flag. When daily has just been turned off,
                // this undoes the unconditional subscribe above.
                if (dailyNotificationEnabled) {
                    FirebaseMessaging.getInstance().subscribeToTopic("DAILYNOTIFICATION");
                } else {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("DAILYNOTIFICATION");
                }

                cancelJobScheduler(true);
            }

            // The daily flag is written only after the branch is decided. apply saves it
            // asynchronously.
            editor.apply();
        }


    }

    /**
     * When the master flag is on, a tap asks for confirmation with the same two choices as the
     * daily toggle: keep weekly only, or turn everything off. When the master flag is off, the tap
     * turns master, daily and weekly on together, subscribes to both topics, shows the daily and
     * weekly rows and cancels the notification job.
     */
    public void toggleMainNotification() {
        if (mainNotificationEnabled) {
            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
            } else {
                builder = new AlertDialog.Builder(this);
            }

            builder.setTitle("Wait! Disable Completely?");
            builder.setMessage(getString(R.string.disable_notification_text));
            builder.setCancelable(true);

            // Keeping weekly leaves the master flag on and changes only daily and weekly, together
            // with the daily topic.
            builder.setNegativeButton("Keep Weekly Notification", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogBox, int id) {

                    dialogBox.dismiss();

                    SharedPreferences.Editor editor = preferences.edit();

                    dailyWeeklyContainer.setVisibility(View.VISIBLE);

                    weeklyNotificationEnabled = true;
                    dailyNotificationEnabled = false;

                    editor.putBoolean(weeklyNotificationKey, weeklyNotificationEnabled);
                    editor.putBoolean(dailyNotificationKey, dailyNotificationEnabled);

                    weeklyNotificationToggle.setChecked(weeklyNotificationEnabled);
                    dailyNotificationToggle.setChecked(dailyNotificationEnabled);

                    editor.apply();
                    FirebaseMessaging.getInstance().subscribeToTopic("ENABLED");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("DAILYNOTIFICATION");
                    cancelJobScheduler(false);

                }
            });

            builder.setPositiveButton("Turn Off Entirely", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogBox, int id) {

                    dialogBox.dismiss();

                    SharedPreferences.Editor editor = preferences.edit();

                    dailyWeeklyContainer.setVisibility(View.GONE);

                    mainNotificationEnabled = false;
                    weeklyNotificationEnabled = false;
                    dailyNotificationEnabled = false;

                    editor.putBoolean(mainNotificationKey, mainNotificationEnabled);
                    editor.putBoolean(weeklyNotificationKey, weeklyNotificationEnabled);
                    editor.putBoolean(dailyNotificationKey, dailyNotificationEnabled);

                    mainNotificationToggle.setChecked(mainNotificationEnabled);
                    weeklyNotificationToggle.setChecked(weeklyNotificationEnabled);
                    dailyNotificationToggle.setChecked(dailyNotificationEnabled);

                    editor.apply();
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("ENABLED");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("DAILYNOTIFICATION");
                    cancelJobScheduler(false);

                }
            });
            // Nothing changes until a dialog button is pressed. Cancelling leaves all three flags
            // as they were.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    builder.create().show();
                }
            });
        } else {
            // Turning the master flag on restores both kinds, whatever was on before it was turned
            // off.
            SharedPreferences.Editor editor = preferences.edit();
            mainNotificationEnabled = true;
            mainNotificationToggle.setChecked(mainNotificationEnabled);
            editor.putBoolean(mainNotificationKey, mainNotificationEnabled);

            dailyNotificationEnabled = true;
            dailyNotificationToggle.setChecked(dailyNotificationEnabled);
            editor.putBoolean(dailyNotificationKey, dailyNotificationEnabled);

            weeklyNotificationEnabled = true;
            weeklyNotificationToggle.setChecked(weeklyNotificationEnabled);
            editor.putBoolean(weeklyNotificationKey, weeklyNotificationEnabled);

            FirebaseMessaging.getInstance().subscribeToTopic("ENABLED");
            FirebaseMessaging.getInstance().subscribeToTopic("DAILYNOTIFICATION");

            if (!dailyNotificationEnabled && !weeklyNotificationEnabled) {

                dailyWeeklyContainer.setVisibility(View.GONE);

                mainNotificationEnabled = false;
                mainNotificationToggle.setChecked(mainNotificationEnabled);
                FirebaseMessaging.getInstance().unsubscribeFromTopic("ENABLED");
                FirebaseMessaging.getInstance().unsubscribeFromTopic("DAILYNOTIFICATION");
                cancelJobScheduler(false);
            } else {
                dailyWeeklyContainer.setVisibility(View.VISIBLE);
                FirebaseMessaging.getInstance().subscribeToTopic("ENABLED");
                FirebaseMessaging.getInstance().subscribeToTopic("DAILYNOTIFICATION");
                cancelJobScheduler(true);
            }

            editor.apply();
        }
    }

    /**
     * Flips only the sound flag, its switch and its key, and touches no topic or job. The stored
     * default is false.
     */
    public void toggleNotificationSound() {
        SharedPreferences.Editor editor = preferences.edit();
        notificationSoundEnabled = !notificationSoundEnabled;
        notificationSoundToggle.setChecked(notificationSoundEnabled);
        editor.putBoolean(notificationSoundKey, notificationSoundEnabled);
        editor.apply();
    }

    /**
     * Same pattern as the sound toggle, stored under notificationVibrationKey with a default of
     * false.
     */
    public void toggleNotificationVibration() {
        SharedPreferences.Editor editor = preferences.edit();
        notificationVibrationEnabled = !notificationVibrationEnabled;
        notificationVibrateToggle.setChecked(notificationVibrationEnabled);
        editor.putBoolean(notificationVibrationKey, notificationVibrationEnabled);
        editor.apply();
    }

    /**
     * Works like toggleDailyNotification but for the weekly flag. Confirmation is asked when
     * weekly is the only kind on, that is daily off and weekly on. Neither dialog action here, nor
     * the plain flip, calls cancelJobScheduler, and the plain flip leaves the daily topic alone.
     */
    public void toggleWeeklyNotification() {

        if (!dailyNotificationEnabled && weeklyNotificationEnabled) {
            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
            } else {
                builder = new AlertDialog.Builder(this);
            }

            builder.setTitle("Wait! Disable Completely?");
            builder.setMessage(getString(R.string.disable_notification_text));
            builder.setCancelable(true);

            // In this dialog the state is already weekly on and daily off. This action writes the
            // same values again and keeps the ENABLED subscription.
            builder.setNegativeButton("Keep Weekly Notification", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogBox, int id) {
                    dialogBox.dismiss();
                    SharedPreferences.Editor editor = preferences.edit();

                    dailyWeeklyContainer.setVisibility(View.VISIBLE);

                    weeklyNotificationEnabled = true;
                    dailyNotificationEnabled = false;

                    editor.putBoolean(weeklyNotificationKey, weeklyNotificationEnabled);
                    editor.putBoolean(dailyNotificationKey, dailyNotificationEnabled);

                    weeklyNotificationToggle.setChecked(weeklyNotificationEnabled);
                    dailyNotificationToggle.setChecked(dailyNotificationEnabled);

                    editor.apply();
                    FirebaseMessaging.getInstance().subscribeToTopic("ENABLED");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("DAILYNOTIFICATION");
                }
            });

            // Turning off entirely clears weekly, daily and master and drops both topics, just as
            // in the other two toggles.
            builder.setPositiveButton("Turn Off Entirely", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogBox, int id) {

                    dialogBox.dismiss();

                    SharedPreferences.Editor editor = preferences.edit();

                    dailyWeeklyContainer.setVisibility(View.GONE);

                    weeklyNotificationEnabled = false;
                    dailyNotificationEnabled = false;

                    editor.putBoolean(weeklyNotificationKey, weeklyNotificationEnabled);
                    editor.putBoolean(dailyNotificationKey, dailyNotificationEnabled);

                    weeklyNotificationToggle.setChecked(weeklyNotificationEnabled);
                    dailyNotificationToggle.setChecked(dailyNotificationEnabled);

                    mainNotificationEnabled = false;
                    mainNotificationToggle.setChecked(mainNotificationEnabled);
                    editor.putBoolean(mainNotificationKey, mainNotificationEnabled);
                    editor.apply();

                    FirebaseMessaging.getInstance().unsubscribeFromTopic("ENABLED");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("DAILYNOTIFICATION");

                }
            });
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    builder.create().show();
                }
            });
        } else {
            SharedPreferences.Editor editor = preferences.edit();
            // Both on becomes weekly off with daily still on. Weekly off becomes weekly on.
            // ENABLED is subscribed each time, and the daily and weekly rows stay visible when
            // either flag remains on.
            weeklyNotificationEnabled = !weeklyNotificationEnabled;
            weeklyNotificationToggle.setChecked(weeklyNotificationEnabled);
            editor.putBoolean(weeklyNotificationKey, weeklyNotificationEnabled);
            FirebaseMessaging.getInstance().subscribeToTopic("ENABLED");

            if (!dailyNotificationEnabled && !weeklyNotificationEnabled) {
                dailyWeeklyContainer.setVisibility(View.GONE);

                mainNotificationEnabled = false;
                mainNotificationToggle.setChecked(mainNotificationEnabled);
            } else {
                dailyWeeklyContainer.setVisibility(View.VISIBLE);
            }

            editor.apply();
        }
    }

}
