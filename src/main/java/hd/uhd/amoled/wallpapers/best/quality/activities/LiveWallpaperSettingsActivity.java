package hd.uhd.amoled.wallpapers.best.quality.activities;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hd.uhd.amoled.wallpapers.best.quality.R;
import hd.uhd.amoled.wallpapers.best.quality.adapter.CategorySelectionAdapter;
import hd.uhd.amoled.wallpapers.best.quality.adapter.FolderListAdapter;
import hd.uhd.amoled.wallpapers.best.quality.network.LiveWallpaperHelper;
import hd.uhd.amoled.wallpapers.best.quality.room.GalleryDatabase;
import hd.uhd.amoled.wallpapers.best.quality.utils.StorageUtils;
import hd.uhd.amoled.wallpapers.best.quality.utils.ThemePreferences;
import hd.uhd.amoled.wallpapers.best.quality.utils.WallpaperTimePrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import org.joda.time.DateTime;

/**
 * The live wallpaper's settings, opened from the system's wallpaper picker: the folders it shows,
 * the categories it downloads, its order and the time of day it changes.
 */
public class LiveWallpaperSettingsActivity extends AppCompatActivity {
    private static final int FOLDER_PICKER_REQUEST = 106;

    private SharedPreferences preferences;
    private FolderListAdapter folderAdapter;
    private CategorySelectionAdapter categoryAdapter;
    private TextView changeTimeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setTheme(getResources().getIdentifier(new ThemePreferences(this).getTheme(), "style", getPackageName()));
        } catch (Exception e) {
            setTheme(R.style.BlackBlueTheme);
        }
        setContentView(R.layout.activity_live_wallpaper_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Live Wallpaper");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        preferences = getSharedPreferences(getString(R.string.pref_label), Context.MODE_PRIVATE);

        folderAdapter = new FolderListAdapter(new ArrayList<>(preferences.getStringSet("LIVEWALLPAPERSELECTEDPATHNAMES", Collections.<String>emptySet())));
        folderAdapter.setListener(new FolderListAdapter.DeleteListener() {
            @Override
            public void onDelete(String path) {
                folderAdapter.getPaths().remove(path);
                saveFolders();
            }
        });
        RecyclerView folderList = findViewById(R.id.folder_list);
        folderList.setLayoutManager(new LinearLayoutManager(this));
        folderList.setAdapter(folderAdapter);
        findViewById(R.id.add_folder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), FOLDER_PICKER_REQUEST);
            }
        });

        bindSwitch(R.id.random_toggle, "LIVEWALLPAPERRANDOMISE", false);
        bindSwitch(R.id.subfolder_toggle, "LIVEWWALLPAPERSUBDIRECTORYTOGGLE", true);

        changeTimeText = findViewById(R.id.change_time_tx);
        showChangeTime();
        changeTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TimePickerDialog(LiveWallpaperSettingsActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        WallpaperTimePrefs.saveTimeOfDayText(preferences, hourOfDay, minute);
                        showChangeTime();
                    }
                }, preferences.getInt("TIMEOFTHEDAYHOUR", DateTime.now().getHourOfDay()),
                        preferences.getInt("TIMEOFTHEDAYMINUTE", DateTime.now().getMinuteOfHour()), false).show();
            }
        });

        categoryAdapter = new CategorySelectionAdapter(this, GalleryDatabase.getInstance(this).galleryDao().getCategoriesWithoutPackageSync());
        RecyclerView categoryList = findViewById(R.id.category_list);
        categoryList.setLayoutManager(new LinearLayoutManager(this));
        categoryList.setAdapter(categoryAdapter);
        findViewById(R.id.reset_categories).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoryAdapter.resetToDefaultCategories();
            }
        });
    }

    private void bindSwitch(int id, final String key, boolean byDefault) {
        SwitchCompat toggle = findViewById(id);
        toggle.setChecked(preferences.getBoolean(key, byDefault));
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.edit().putBoolean(key, isChecked).apply();
                LiveWallpaperHelper.clearPaths();
            }
        });
    }

    private void showChangeTime() {
        changeTimeText.setText("Change Wallpaper at " + preferences.getString("TIMEOFTHEDAYTEXT", "--:--"));
    }

    /**
     * Stores the folders and makes the wallpaper scan them again.
     */
    private void saveFolders() {
        preferences.edit().putStringSet("LIVEWALLPAPERSELECTEDPATHNAMES", new HashSet<>(folderAdapter.getPaths())).apply();
        folderAdapter.notifyDataSetChanged();
        LiveWallpaperHelper.clearPaths();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FOLDER_PICKER_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri treeUri = data.getData();
            String path = StorageUtils.getFullPath(treeUri, this);
            if (path != null && !folderAdapter.getPaths().contains(path)) {
                folderAdapter.getPaths().add(path);
                saveFolders();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
