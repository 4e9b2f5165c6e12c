/*
 * Shows a launch screen that checks connectivity, fetches remote settings, and then either opens
 * MainActivity or shows a one-time terms and privacy screen. onCreate builds three main-looper
 * handlers and calls checkInternet. When a network is present, startLoading arms a 2 second timer
 * and sends a Volley request; both its success and its failure lead to showTermsOrProceed. The
 * skip button, revealed by those timers, calls the same method, so it must cope with being called
 * twice. Acceptance and the Unity Ads personalisation choice are kept in the SharedPreferences
 * file named by pref_label. cancelPendingCallbacks removes all timers and the request before
 * leaving, and the runnables check for nulled handlers, so late callbacks do nothing.
 */
package hd.uhd.amoled.wallpapers.best.quality.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.unity3d.ads.metadata.MetaData;

import hd.uhd.amoled.wallpapers.best.quality.R;
import hd.uhd.amoled.wallpapers.best.quality.utils.PermissionUtils;
import hd.uhd.amoled.wallpapers.best.quality.utils.PrefsListStore;
import hd.uhd.amoled.wallpapers.best.quality.utils.ThemePreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashScreenNew extends AppCompatActivity {
    /**
     * skipHandler reveals the skip button. startSkipTimers posts to it, and cancelPendingCallbacks
     * clears it and sets it to null.
     */
    private Handler skipHandler;
    private Runnable skipRunnable;
    private TextView skipButton;
    /**
     * Created in onCreate. Requests carry the tag "SplashScreenNew" so cancelPendingCallbacks can
     * drop them, and the field is null after that teardown.
     */
    private RequestQueue requestQueue;

    private RelativeLayout databaseLoadingContainer;
    private RelativeLayout termsContainer;
    private LinearLayout appLogo;
    /**
     * displayMetrics and dpHeight are set once in onCreate and reused by the logo animation.
     * dpHeight is in dp, so it is multiplied by density wherever pixels are needed.
     */
    DisplayMetrics displayMetrics;
    float dpHeight;

    /**
     * textHandler cycles the loading messages, and loadHandler delays the start of the skip
     * timers. Both are set to null by cancelPendingCallbacks, and the runnables test them before
     * rescheduling.
     */
    private Handler textHandler, loadHandler;
    private Runnable textRunnable, loadRunnable;
    /**
     * One message is shown every 2 seconds, starting with the first. With eight entries, the last
     * appears 14 seconds after the cycle begins, and then the cycle stops.
     */
    private String[] loadingMessages = {
            "Starting...", "Checking Database...", "Loading Database...", "Just a Moment...", "Wait for it...", "100% Nearly done...", "Maybe Check Internet Connection? No?", "You can skip anyways..."
    };
    /**
     * Only ever increases and is never reset, so the message cycle runs once per activity
     * instance.
     */
    private int messageIndex = 0;
    private TextView startingInfoText;
    /**
     * Kept so it can be cancelled directly, in addition to the cancel by tag.
     */
    private JsonArrayRequest databaseRequest;
    private ThemePreferences themeHelper;

    /**
     * Assigned in showTermsOrProceed. The continue button and showUnityAdsConsent read it, which
     * works because both only become reachable after that assignment.
     */
    SharedPreferences preferences;

    /**
     * A new sheet is built on each tap of the partner preferences link.
     */
    BottomSheetDialog bottomSheetDialog;

    /**
     * Starts loading when a network is present. Otherwise it shows a non-cancelable dialog whose
     * two buttons both call checkInternet again, so the user stays in this loop until a network
     * appears.
     */
    private void checkInternet() {

        if (isNetworkAvailable()) {
            startLoading();
        } else {
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle("No Internet Connection!");
            dialogBuilder.setMessage("Application cannot load due to no Internet Connection");
            dialogBuilder.setCancelable(false);
            dialogBuilder.setNegativeButton("Retry", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogBox, int id) {
                    dialogBox.dismiss();
                    // If the device is still offline, this builds and shows a fresh dialog.
                    checkInternet();
                }
            });
            dialogBuilder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // startActivityForResult returns at once, so the check below runs while
                    // Settings opens. If the device is still offline, a new dialog waits for the
                    // user's return; onPause does not tear anything down, because the activity is
                    // not finishing.
                    startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                    checkInternet();
                }
            });

            runOnUiThread(new Runnable() {
                public void run() {
                    // Any exception from showing the dialog is logged under AMOLEDLOG, and the
                    // splash stays where it is.
                    try {
                        dialogBuilder.create().show();
                    } catch (Exception e) {
                        Log.e("AMOLEDLOG", "" + e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Returns true when ConnectivityManager reports any active network; it does not test whether
     * that network reaches the server. A missing service or an exception counts as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        boolean isAvailable = false;
        if (connectivityManager != null) {
            try {
                if (connectivityManager.getActiveNetworkInfo() != null) {
                    // An active network exists
                    isAvailable = true;
                }
            } catch (Exception e) {
            }
        }
        return isAvailable;
    }

    /**
     * Fetches remote settings and stores each field that is present, then hands over to
     * showTermsOrProceed on success and on error alike. So stored values from earlier launches
     * stay in use when the request fails.
     */
    private void fetchDatabaseVersion() {

        String databaseVersionUrl = "https://wallpapers-backend.example/scripts/get_database_version.php";

        databaseRequest = new JsonArrayRequest(Request.Method.GET, databaseVersionUrl, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Only the first element is read. An empty array stores nothing and goes straight
                // on.
                if (response.length() > 0) {

                    try {
                        JSONObject jsonObject = response.getJSONObject(0);
                        final SharedPreferences prefs = getSharedPreferences(getString(R.string.pref_label), Context.MODE_PRIVATE);

                        // Each key is optional and written on its own, so an absent key keeps its
                        // earlier value. A non-numeric value makes getInt throw, which jumps to
                        // the outer catch and skips every later key and the ad list.
                        if (jsonObject.has("version")) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("CURRENTDATABASEVERSION", jsonObject.getInt("version"));
                            editor.apply();
                        }

                        if (jsonObject.has("bskipfreq2")) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("bskipfreq2", jsonObject.getInt("bskipfreq2"));
                            editor.apply();
                        }

                        if (jsonObject.has("bloadedtime")) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("bloadedtime", jsonObject.getInt("bloadedtime"));
                            editor.apply();
                        }

                        if (jsonObject.has("finterskiptime")) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("finterskiptime", jsonObject.getInt("finterskiptime"));
                            editor.apply();
                        }

                        PrefsListStore store = new PrefsListStore(getApplicationContext());
                        ArrayList<Integer> frequencyint = new ArrayList<>();

                        if (jsonObject.has("adarray")) {

                            try {
                                // Parses a comma-separated list: for example "5,2,9" becomes [2,
                                // 5, 9] after sorting. A piece such as " 2" with a space is not
                                // trimmed by Integer.valueOf and throws, which switches to the
                                // adtoshow resource array.
                                List<String> frequencylist = Arrays.asList((jsonObject.getString("adarray")).split(","));
                                for (int i = 0; i < frequencylist.size(); i++) {
                                    int integervalue = Integer.valueOf(frequencylist.get(i));
                                    frequencyint.add(integervalue);
                                }
                                Collections.sort(frequencyint);
                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                                frequencyint.clear();
                                // This fallback keeps the order of the resource array; only the
                                // server list is sorted.
                                for (int j = 0; j < getResources().getStringArray(R.array.adtoshow).length; j++) {
                                    frequencyint.add(Integer.valueOf(getResources().getStringArray(R.array.adtoshow)[j]));
                                }
                            }
                        } else {
                            for (int j = 0; j < getResources().getStringArray(R.array.adtoshow).length; j++) {
                                frequencyint.add(Integer.valueOf(getResources().getStringArray(R.array.adtoshow)[j]));
                            }
                        }
                        // Replaces the stored ADFREQARRAY list, either with the server values or
                        // with the resource defaults.
                        store.putIntList("ADFREQARRAY", frequencyint);

                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        Log.d("AMOLEDLOG", "ADARRAY: onResponse: " + e.getMessage());
                    }
                }

                // Runs whether or not parsing succeeded, so a malformed body still lets the splash
                // move on.
                showTermsOrProceed();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeouts, connection failures, non-2xx statuses and unparseable bodies all
                // arrive here and proceed the same way.
                showTermsOrProceed();
            }
        }) {
        };

        // Caching is off, so each launch asks the server again.
        databaseRequest.setShouldCache(false);
        databaseRequest.setTag("SplashScreenNew");
        // 4 second first timeout with two retries. Volley grows the timeout by the 1.0 multiplier,
        // so the attempts wait 4, 8 and 16 seconds, about 28 seconds at worst; the skip button
        // appears after 6 seconds.
        databaseRequest.setRetryPolicy(new DefaultRetryPolicy(4000, 2, 1.0f));
        requestQueue.add(databaseRequest);
    }

    /**
     * Opens MainActivity at once for users who already accepted. Otherwise it swaps the loading
     * view for the terms view and wires its links and the continue button.
     */
    private void showTermsOrProceed() {
        final SharedPreferences prefs = getSharedPreferences(getString(R.string.pref_label), Context.MODE_PRIVATE);
        preferences = prefs;

        // Users who already accepted skip the terms screen entirely. Once the terms show, a later
        // call (the answer after a skip) leaves them as they are.
        if (prefs.getBoolean("TERMSNPRIVACYACCEPTED", false)) {
            openMainActivity();
        } else if (termsContainer.getVisibility() != View.VISIBLE) {
            // After the fade, GONE stops the container from taking up layout space.
            databaseLoadingContainer.animate().alpha(0f).setDuration(300)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            databaseLoadingContainer.setVisibility(View.GONE);
                        }
                    });

            // Slides the logo margin from half to a quarter of dpHeight, for example 320 to 160 dp
            // on a 640 dp screen, in pixels.
            ValueAnimator animator = ValueAnimator.ofInt((int) (dpHeight / 2 * displayMetrics.density), (int) (dpHeight / 4 * displayMetrics.density));
            // Changes the logo's own layout params in place; requestLayout on each frame applies
            // the new margin.
            final ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) appLogo.getLayoutParams();
            animator.setDuration(500);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    try {
                        margins.topMargin = (int) animation.getAnimatedValue();
                        appLogo.requestLayout();
                    } catch (Exception e) {
                    }
                }
            });
            animator.start();

            // Alpha is set to zero before the view becomes visible, so it does not flash fully
            // opaque before the fade.
            termsContainer.setAlpha(0f);
            termsContainer.setVisibility(View.VISIBLE);
            termsContainer.animate().alpha(1f).setDuration(300);

            final TextView continueButton = findViewById(R.id.tx_continue);
            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores acceptance, pushes the personalisation choice to Unity Ads, then
                    // leaves the splash.
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("TERMSNPRIVACYACCEPTED", true);
                    editor.apply();

                    final MetaData gdprMetaData = new MetaData(SplashScreenNew.this);

                    // Both consent keys take the same flag. It defaults to true when the user
                    // never opened the partner sheet, which matches the toggle's default.
                    gdprMetaData.set("gdpr.consent", SplashScreenNew.this.preferences.getBoolean("UNITYADSPERSONALISE", true));
                    gdprMetaData.commit();

                    gdprMetaData.set("privacy.consent", SplashScreenNew.this.preferences.getBoolean("UNITYADSPERSONALISE", true));
                    gdprMetaData.commit();

                    openMainActivity();
                }
            });

            TextView privacyText = findViewById(R.id.tx_terms_privacy);
            SpannableString privacySpannable = new SpannableString("By continuing you agree to the Privacy Policy");
            ClickableSpan clickableSpanPrivacy = new ClickableSpan() {
                public void onClick(View view) {
                    PermissionUtils.openUrl(SplashScreenNew.this, Uri.parse("https://wallpapers-backend.example/privacypolicy.html"));
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Sets the link colour each time the span is drawn: the listed themes get
                    // #bdbdbd and every other theme gets #525252.
                    if (themeHelper.getTheme().equals(getString(R.string.black_theme)) ||
                            themeHelper.getTheme().equals(getString(R.string.black_blue_theme)) ||
                            themeHelper.getTheme().equals(getString(R.string.blue_grey_theme)) ||
                            themeHelper.getTheme().equals(getString(R.string.brown_theme)) ||
                            themeHelper.getTheme().equals(getString(R.string.deep_orange_theme)) ||
                            themeHelper.getTheme().equals(getString(R.string.teal_theme)) ||
                            themeHelper.getTheme().equals(getString(R.string.light_blue_theme)) ||
                            themeHelper.getTheme().equals(getString(R.string.blue_theme)) ||
                            themeHelper.getTheme().equals(getString(R.string.indigo_theme)) ||
                            themeHelper.getTheme().equals(getString(R.string.pink_theme)) ||
                            themeHelper.getTheme().equals(getString(R.string.blue_grey_theme)) ||
                            themeHelper.getTheme().equals(getString(R.string.red_theme)) ||
                            themeHelper.getTheme().equals(getString(R.string.cyan_theme)) ||
                            themeHelper.getTheme().equals(getString(R.string.dark_grey_theme))) {
                        ds.setColor(Color.parseColor("#bdbdbd"));
                    } else {
                        ds.setColor(Color.parseColor("#525252"));
                    }
                }
            };
            // Characters 31 to 45 are "Privacy Policy", the last 14 characters. Editing the
            // sentence means updating these indices; setSpan throws if they run past the text.
            privacySpannable.setSpan(clickableSpanPrivacy, 31, 45, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            privacyText.setText(privacySpannable);
            privacyText.setMovementMethod(LinkMovementMethod.getInstance());

            TextView declarationFirst = findViewById(R.id.tx_decl_first);
            SpannableString sstext = new SpannableString("We care about your privacy and data security. \nConfigure the partner preferences here");
            ClickableSpan clickableSpan = new ClickableSpan() {
                public void onClick(View view) {
                    showUnityAdsConsent();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    if (themeHelper.getTheme().equals(getString(R.string.black_theme)) ||
                            themeHelper.getTheme().equals(getString(R.string.black_blue_theme)) ||
                            themeHelper.getTheme().equals(getString(R.string.blue_grey_theme)) ||
                            themeHelper.getTheme().equals(getString(R.string.brown_theme)) ||
                            themeHelper.getTheme().equals(getString(R.string.deep_orange_theme)) ||
                            themeHelper.getTheme().equals(getString(R.string.teal_theme)) ||
                            themeHelper.getTheme().equals(getString(R.string.light_blue_theme)) ||
                            themeHelper.getTheme().equals(getString(R.string.blue_theme)) ||
                            themeHelper.getTheme().equals(getString(R.string.indigo_theme)) ||
                            themeHelper.getTheme().equals(getString(R.string.pink_theme)) ||
                            themeHelper.getTheme().equals(getString(R.string.blue_grey_theme)) ||
                            themeHelper.getTheme().equals(getString(R.string.red_theme)) ||
                            themeHelper.getTheme().equals(getString(R.string.cyan_theme)) ||
                            themeHelper.getTheme().equals(getString(R.string.dark_grey_theme))) {
                        ds.setColor(Color.parseColor("#bdbdbd"));
                    } else {
                        ds.setColor(Color.parseColor("#525252"));
                    }
                }
            };
            // Characters 81 to 85 are the final word "here"; the newline counts as one character.
            sstext.setSpan(clickableSpan, 81, 85, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            declarationFirst.setText(sstext);
            declarationFirst.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Builds a bottom sheet that explains Unity Ads, links to its privacy policy, and binds a
     * switch to UNITYADSPERSONALISE. The continue button later reads that value.
     */
    private void showUnityAdsConsent() {

        bottomSheetDialog = new BottomSheetDialog(this);

        try {
            // requestFeature must come before setContentView, which is why it runs first. Both
            // branches request no title, and any failure is only logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Objects.requireNonNull(bottomSheetDialog.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
            } else {
                bottomSheetDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }
        } catch (Exception e) {
            Log.e("AMOLEDLOG", "" + e.getMessage());
        }
        bottomSheetDialog.setContentView(getLayoutInflater().inflate(R.layout.dialog_configure_preferences, null));

        Handler mainHandler = new Handler(Looper.getMainLooper());
        // The show is posted to the main looper, so it runs after this method has finished filling
        // the sheet's views.
        Runnable showSheet = new Runnable() {
            @Override
            public void run() {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        bottomSheetDialog.create();
                    }
                } catch (Exception e) {
                    Log.e("AMOLEDLOG", "" + e.getMessage());
                }
                bottomSheetDialog.show();
            }
        };

        mainHandler.post(showSheet);

        TextView privacy = bottomSheetDialog.findViewById(R.id.tx_unity_desc);
        SpannableString sstext = new SpannableString("UnityAds, provides advertising technology services that allow publishers of mobile applications ('apps') to show ads in their apps, and for advertisers to reach audiences that may be interested in their products or services. For more details, please review Privacy Policy.");
        ClickableSpan clickableSpan = new ClickableSpan() {
            public void onClick(View view) {

                // Closes the sheet before the browser opens.
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                    bottomSheetDialog.dismiss();
                }
                PermissionUtils.openUrl(SplashScreenNew.this, Uri.parse("https://unity3d.com/legal/privacy-policy"));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#525252"));
            }
        };
        // Characters 257 to 271 are "Privacy Policy", just before the closing period.
        sstext.setSpan(clickableSpan, 257, 271, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacy.setText(sstext);
        privacy.setMovementMethod(LinkMovementMethod.getInstance());

        SwitchCompat unityToggle = bottomSheetDialog.findViewById(R.id.unity_toggle);
        // The switch starts from the stored choice, defaulting to true as the continue button
        // does.
        unityToggle.setChecked(preferences.getBoolean("UNITYADSPERSONALISE", true));
        unityToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each flip is saved at once; there is no separate confirm step.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("UNITYADSPERSONALISE", isChecked);
                editor.apply();
            }
        });
    }

    /**
     * Cancels timers and the request first, so none fire after finish. The flags make MainActivity
     * the root of a new task, so back from it does not return here.
     */
    private void openMainActivity() {
        cancelPendingCallbacks();
        Intent mainActivity = new Intent(getApplicationContext(), MainActivity.class);
        mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mainActivity);
        finish();
    }

    /**
     * Can run more than once, since each handler and the request are checked for null and then set
     * to null. A null token removes every posted runnable and message. Volley does not deliver
     * cancelled requests, so their listeners will not call showTermsOrProceed afterwards.
     */
    private void cancelPendingCallbacks() {
        if (skipHandler != null) {
            skipHandler.removeCallbacksAndMessages(null);
            skipHandler = null;
        }
        skipRunnable = null;
        if (textHandler != null) {
            textHandler.removeCallbacksAndMessages(null);
            textHandler = null;
        }
        textRunnable = null;
        if (loadHandler != null) {
            loadHandler.removeCallbacksAndMessages(null);
            loadHandler = null;
        }
        loadRunnable = null;
        if (databaseRequest != null) {
            databaseRequest.cancel();
            databaseRequest = null;
        }
        if (requestQueue != null) {
            requestQueue.cancelAll("SplashScreenNew");
            requestQueue = null;
        }
    }

    private void startSkipTimers() {
        // Returns early once cancelPendingCallbacks has run. Otherwise the skip button appears 4
        // seconds later, 6 seconds after loading began, and the messages start at once.
        if (skipHandler == null || textHandler == null) {
            return;
        }
        skipHandler.postDelayed(skipRunnable, 4000);
        textHandler.post(textRunnable);
    }

    private void startLoading() {
        // Depends on the handlers created in onCreate, and it is reached only through
        // checkInternet, which onCreate calls last.
        loadHandler.postDelayed(loadRunnable, 2000);
        fetchDatabaseVersion();
    }

    @Override
    public void onBackPressed() {
        // Don't allow back press during splash screen
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The stored theme name is looked up as a style resource name. It has to be applied before
        // setContentView to take effect.
        themeHelper = new ThemePreferences(this);
        try {
            int style = getResources().getIdentifier(themeHelper.getTheme(), "style", getPackageName());
            setTheme(style);
        } catch (Exception e) {
            setTheme(R.style.BlackBlueTheme);
        }

        setContentView(R.layout.activity_splash_screen_new);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestQueue = Volley.newRequestQueue(getApplicationContext());

        databaseLoadingContainer = findViewById(R.id.database_loading_container);
        termsContainer = findViewById(R.id.terms_n_policy_container);
        databaseLoadingContainer.setVisibility(View.VISIBLE);
        termsContainer.setVisibility(View.GONE);

        appLogo = findViewById(R.id.app_logo);
        this.displayMetrics = getResources().getDisplayMetrics();
        // Screen height in dp, for example 1920 px / 3.0 density = 640. The logo starts with a top
        // margin of 320 dp, in pixels.
        dpHeight = displayMetrics.heightPixels / displayMetrics.density;

        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) appLogo.getLayoutParams();
        margins.topMargin = (int) (dpHeight / 2 * displayMetrics.density);

        startingInfoText = findViewById(R.id.text_starting_info);
        skipButton = findViewById(R.id.skip_btn);
        skipButton.setVisibility(View.GONE);

        skipHandler = new Handler(Looper.getMainLooper());
        skipRunnable = new Runnable() {
            @Override
            public void run() {
                skipButton.setVisibility(View.VISIBLE);
                // Skip calls showTermsOrProceed without waiting. When the network answer arrives
                // later, the visibility guard makes that second call do nothing.
                skipButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showTermsOrProceed();
                    }
                });
            }
        };

        textHandler = new Handler(Looper.getMainLooper());
        textRunnable = new Runnable() {
            @Override
            public void run() {
                // Reads the message first, then increments; rescheduling stops after the last
                // entry, so the index read never passes the end of the array.
                startingInfoText.setText(loadingMessages[messageIndex]);
                messageIndex++;
                if (messageIndex < loadingMessages.length && textHandler != null) {
                    textHandler.postDelayed(textRunnable, 2000);
                }
            }
        };

        loadHandler = new Handler(Looper.getMainLooper());
        loadRunnable = new Runnable() {
            @Override
            public void run() {
                // Stops the timers from starting if teardown has already set loadHandler to null.
                if (loadHandler != null) {
                    startSkipTimers();
                }
            }
        };

        checkInternet();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Tears down only when finishing. A plain pause, such as opening Settings from the
        // no-internet dialog, keeps the timers and the request running.
        if (isFinishing()) {
            cancelPendingCallbacks();
        }
    }
}
