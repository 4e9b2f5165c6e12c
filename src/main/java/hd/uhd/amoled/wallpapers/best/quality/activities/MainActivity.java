package hd.uhd.amoled.wallpapers.best.quality.activities;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import hd.uhd.amoled.wallpapers.best.quality.R;
import hd.uhd.amoled.wallpapers.best.quality.gallery.CategoriesFragment;
import hd.uhd.amoled.wallpapers.best.quality.gallery.GalleryFragment;
import hd.uhd.amoled.wallpapers.best.quality.gallery.TrendingFragment;
import hd.uhd.amoled.wallpapers.best.quality.jobService.Eng_Notification_Receiver;
import hd.uhd.amoled.wallpapers.best.quality.utils.RequestCodes;
import hd.uhd.amoled.wallpapers.best.quality.utils.ThemePreferences;

import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

/**
 * The main window: the gallery, trending and categories lists as tabs under a toolbar.
 */
public class MainActivity extends AppCompatActivity {
    private static final String[] TAB_TITLES = {"Gallery", "Trending", "Categories"};

    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemePreferences themePreferences = new ThemePreferences(this);
        try {
            setTheme(getResources().getIdentifier(themePreferences.getTheme(), "style", getPackageName()));
        } catch (Exception e) {
            setTheme(R.style.BlackBlueTheme);
        }
        preferences = getSharedPreferences(getString(R.string.pref_label), Context.MODE_PRIVATE);

        // SettingsActivity.exitApp comes back here with EXIT to close the app.
        if (getIntent().getBooleanExtra("EXIT", false)) {
            finish();
            return;
        }

        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setOffscreenPageLimit(TAB_TITLES.length - 1);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return new GalleryFragment();
                } else if (position == 1) {
                    return new TrendingFragment();
                }
                return new CategoriesFragment();
            }

            @Override
            public int getCount() {
                return TAB_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TAB_TITLES[position];
            }
        });
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // The re-engagement job measures the time since this open.
        preferences.edit().putString("APP_OPEN_DATENTIME", DateTime.now().toString()).apply();
        scheduleNotificationJob();
    }

    /**
     * Books Eng_Notification_Receiver for tomorrow unless it is already booked; each run then books
     * the next one itself.
     */
    private void scheduleNotificationJob() {
        JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null && jobScheduler.getPendingJob(RequestCodes.NOTIFICATION_JOB_ID) == null) {
            jobScheduler.schedule(new JobInfo.Builder(RequestCodes.NOTIFICATION_JOB_ID,
                    new ComponentName(getApplicationContext(), Eng_Notification_Receiver.class))
                    .setPersisted(true)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setMinimumLatency(TimeUnit.DAYS.toMillis(1))
                    .build());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.options_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // The app closes with this screen, so CLEARCACHEONEXIT is honoured here.
        if (isFinishing() && preferences.getBoolean("CLEARCACHEONEXIT", false)) {
            SettingsActivity.deleteRecursive(getCacheDir());
        }
        super.onDestroy();
    }
}
