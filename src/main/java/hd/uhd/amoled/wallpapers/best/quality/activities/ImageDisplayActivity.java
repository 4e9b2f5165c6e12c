package hd.uhd.amoled.wallpapers.best.quality.activities;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.downloader.OnProgressListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.facebook.ads.InterstitialAd;
import com.unity3d.ads.UnityAds;

import hd.uhd.amoled.wallpapers.best.quality.R;
import hd.uhd.amoled.wallpapers.best.quality.adapter.ImagePagerAdapter;
import hd.uhd.amoled.wallpapers.best.quality.model.Wallpaper;
import hd.uhd.amoled.wallpapers.best.quality.network.WallpaperCache;
import hd.uhd.amoled.wallpapers.best.quality.utils.FacebookAdClickTracker;
import hd.uhd.amoled.wallpapers.best.quality.utils.PercentFormatter;
import hd.uhd.amoled.wallpapers.best.quality.utils.PrefsListStore;
import hd.uhd.amoled.wallpapers.best.quality.utils.StorageUtils;
import hd.uhd.amoled.wallpapers.best.quality.utils.ThemePreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Pages through the handed-over wallpapers and saves the shown one, or sets it as the device
 * wallpaper, in FHD or UHD. Leaving reports the page it ended on as ARRAYPOSITION.
 */
public class ImageDisplayActivity extends AppCompatActivity {
    static final String SAVE_ACTION = "SAVETOSDCARD";
    static final String SET_ACTION = "SETASWALLPAPER";

    ArrayList<Wallpaper> wallpapers;
    int currentPosition;
    SharedPreferences preferences;

    String quality;
    String downloadUrl;
    File imageFile;
    String imageId;
    int downloadRetryCount = 0;
    boolean savedInMediaStore;
    boolean resumed;

    Dialog optionsDialog;
    Dialog loadingDialog;
    ProgressBar downloadProgressBar;
    private TextView downloadPercentText;

    InterstitialAd interstitialAd;
    boolean adShown;
    boolean showAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setTheme(getResources().getIdentifier(new ThemePreferences(this).getTheme(), "style", getPackageName()));
        } catch (Exception e) {
            setTheme(R.style.BlackBlueTheme);
        }
        List<Wallpaper> handedOver = WallpaperCache.takePendingWallpapers();
        if (handedOver == null) {
            finish();
            return;
        }
        wallpapers = new ArrayList<>(handedOver);
        currentPosition = getIntent().getIntExtra("ARRAYPOSITION", 0);
        preferences = getSharedPreferences(getString(R.string.pref_label), Context.MODE_PRIVATE);
        setContentView(R.layout.activity_image_display);

        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new ImagePagerAdapter(wallpapers, this));
        viewPager.setCurrentItem(currentPosition, false);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionsDialog(SAVE_ACTION);
            }
        });
        findViewById(R.id.btn_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionsDialog(SET_ACTION);
            }
        });

        UnityAds.initialize(this, getString(R.string.unity_game_id), false);
        loadInterstitialAd();
    }

    private void showOptionsDialog(String action) {
        optionsDialog = new Dialog(this);
        optionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        optionsDialog.setContentView(R.layout.dialog_image_options);
        optionsDialog.findViewById(R.id.option_fhd).setOnClickListener(new FhdSaveClickListener(this, action));
        optionsDialog.findViewById(R.id.option_uhd).setOnClickListener(new UhdSaveClickListener(this, action));
        optionsDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    public void finish() {
        setResult(RESULT_OK, new Intent().putExtra("ARRAYPOSITION", currentPosition));
        super.finish();
    }

    /**
     * On API 29 and up, asks MediaStore whether imageFile's name is already saved in the app's
     * Pictures folder.
     */
    void checkImageExists() {
        savedInMediaStore = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && savedImageUri() != null;
    }

    /**
     * The MediaStore entry of imageFile's name in the app's Pictures folder, or null when there is
     * none.
     */
    private Uri savedImageUri() {
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DISPLAY_NAME + " = ? AND " + MediaStore.MediaColumns.RELATIVE_PATH + " LIKE ?",
                new String[]{imageFile.getName(), "Pictures/" + getString(R.string.foldername) + "%"}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getString(0));
            }
        } catch (Exception e) {
            Log.e("AMOLEDLOG", "" + e.getMessage());
        }
        return null;
    }

    void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(R.layout.dialog_loading);
            loadingDialog.setCancelable(false);
            downloadProgressBar = loadingDialog.findViewById(R.id.download_progress);
            downloadPercentText = loadingDialog.findViewById(R.id.download_percent);
        }
        downloadProgressBar.setProgress(0);
        downloadPercentText.setText(PercentFormatter.formatPercent(0, 1));
        loadingDialog.show();
    }

    void dismissDialogs() {
        if (optionsDialog != null && optionsDialog.isShowing()) {
            optionsDialog.dismiss();
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    void downloadImage(String action) {
        PRDownloader.download(downloadUrl, imageFile.getParent(), imageFile.getName()).build()
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                        if (progress.totalBytes > 0 && downloadProgressBar != null) {
                            downloadProgressBar.setProgress((int) (progress.currentBytes * 100 / progress.totalBytes));
                            downloadPercentText.setText(PercentFormatter.formatPercent(progress.currentBytes, progress.totalBytes));
                        }
                    }
                })
                .start(new ImageDownloadListener(this, action));
    }

    /**
     * Runs the option on a file that was just downloaded for it.
     */
    void onImageOptionSelected(String option) {
        boolean keep = option.equals(SAVE_ACTION) || preferences.getBoolean("AUTOSAVEIMAGE", true);
        if (keep) {
            StorageUtils.addToPictures(this, imageFile);
        }
        runOption(option);
        // A file downloaded only to be set goes again unless the user keeps such files.
        if (!keep) {
            imageFile.delete();
        }
    }

    /**
     * Runs the action on a copy that was saved before.
     */
    void prepareImageForAction(String action) {
        runOption(action);
    }

    private void runOption(String option) {
        dismissDialogs();
        if (option.equals(SAVE_ACTION)) {
            Toast.makeText(this, "Image Saved!", Toast.LENGTH_SHORT).show();
            return;
        }
        try (InputStream in = openSavedImage()) {
            WallpaperManager.getInstance(this).setStream(in);
            Toast.makeText(this, "Wallpaper Set!", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e("AMOLEDLOG", "" + e.getMessage());
            Toast.makeText(this, "Could not set the wallpaper!", Toast.LENGTH_SHORT).show();
        }
    }

    private InputStream openSavedImage() throws Exception {
        if (imageFile.exists() || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return new FileInputStream(imageFile);
        }
        return getContentResolver().openInputStream(savedImageUri());
    }

    void incrementDownloadCount(int position) {
        Wallpaper wallpaper = wallpapers.get(position);
        wallpaper.setDownloadcount(wallpaper.getDownloadcount() + 1);
    }

    /**
     * An interstitial is due once the user has taken as many actions since the last ad as
     * ADFREQARRAY gives for this ad: its n-th entry for the n-th ad, its last entry after that.
     */
    void checkInterstitialFlag() {
        ArrayList<Integer> frequencies = new ArrayList<>();
        try {
            frequencies = new PrefsListStore(getApplicationContext()).getIntList("ADFREQARRAY");
        } catch (Exception e) {
            Log.e("AMOLEDLOG", "" + e.getMessage());
        }
        if (frequencies.isEmpty()) {
            for (String value : getResources().getStringArray(R.array.adtoshow)) {
                frequencies.add(Integer.valueOf(value));
            }
        }
        int adsShown = preferences.getInt("INTERSTITIALADCOUNT", 0);
        int due = frequencies.get(Math.min(adsShown, frequencies.size() - 1));
        showAd = preferences.getInt("INTERSTITIALACTIONCOUNT", 0) >= due;
    }

    void updateInterstitialState() {
        preferences.edit().putInt("INTERSTITIALACTIONCOUNT", preferences.getInt("INTERSTITIALACTIONCOUNT", 0) + 1).apply();
    }

    void incrementAdCount() {
        preferences.edit().putInt("INTERSTITIALADCOUNT", preferences.getInt("INTERSTITIALADCOUNT", 0) + 1)
                .putInt("INTERSTITIALACTIONCOUNT", 0).apply();
    }

    /**
     * A Facebook interstitial may show only when its last click lies more than finterskiptime
     * seconds back.
     */
    boolean canShowInterstitial() {
        int skipSeconds = preferences.getInt("finterskiptime", FacebookAdClickTracker.windowMillis / 1000);
        return FacebookAdClickTracker.secondsSinceLastClick("facebook", preferences) > skipSeconds;
    }

    void recordInterstitialClick() {
        FacebookAdClickTracker.recordClick("facebook", preferences);
    }

    void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this, getString(R.string.facebook_interstitial_id));
        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().build());
    }

    /**
     * Pro time runs until the PROTIMEEXPIRY instant; nothing in the app grants it.
     */
    boolean isProTimeActive() {
        try {
            return DateTime.now().isBefore(ISODateTimeFormat.dateTime().parseDateTime(preferences.getString("PROTIMEEXPIRY", "")));
        } catch (Exception e) {
            return false;
        }
    }
}
