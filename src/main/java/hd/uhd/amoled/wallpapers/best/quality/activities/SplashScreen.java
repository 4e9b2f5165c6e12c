/*
 * Screen that applies the saved theme, locks portrait orientation and fetches the server's
 * database version with one Volley GET request. Whatever the outcome, it then moves on to
 * MainActivity. A response whose first object has a version field stores that number in shared
 * preferences under CURRENTDATABASEVERSION before the move. startMainActivity clears the task, so
 * the user does not come back to this screen.
 */
package hd.uhd.amoled.wallpapers.best.quality.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import hd.uhd.amoled.wallpapers.best.quality.R;
import hd.uhd.amoled.wallpapers.best.quality.network.RequestManager;
import hd.uhd.amoled.wallpapers.best.quality.utils.ThemePreferences;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashScreen extends AppCompatActivity {
    /**
     * Supplies the saved theme name that onCreate turns into a style resource.
     */
    private ThemePreferences themeHelper;

    private void startMainActivity() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // These flags start MainActivity in a fresh task and clear the old one, and finish()
        // closes this screen, so Back does not return to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        themeHelper = new ThemePreferences(this);

        try {
            // The saved theme name is looked up as a style resource; any exception from the lookup
            // falls back to BlackBlueTheme.
            setTheme(getResources().getIdentifier(themeHelper.getTheme(), "style", getPackageName()));
        } catch (Exception e) {
            setTheme(R.style.BlackBlueTheme);
        }

        // The theme is set before the layout is inflated so the views take its attributes.
        setContentView(R.layout.activity_splash_screen);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Request<JSONArray> jsonArrayRequest = new JsonArrayRequest(Request.Method.GET,
                "https://wallpapers-mirror.example/scripts/get_database_version.php",
                null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // An empty array, a first item without a version, or a JSON error leaves
                        // the stored version unchanged, and the main screen still starts.
                        if (response.length() > 0) {
                            try {
                                JSONObject obj = response.getJSONObject(0);
                                if (obj.has("version")) {
                                    SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.pref_label), Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    // apply() writes to disk in the background, so the navigation
                                    // below does not wait for it.
                                    editor.putInt("CURRENTDATABASEVERSION", obj.getInt("version"));
                                    editor.apply();
                                }
                            } catch (Exception ignored) {
                            }
                        }
                        startMainActivity();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure is not fatal: the app goes on with whatever version
                        // was stored earlier.
                        startMainActivity();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("sort", "");
                return params;
            }
        };
        // Caching is off so each launch asks the server for the current version.
        jsonArrayRequest.setShouldCache(false);
        RequestManager.getInstance(getApplicationContext()).addToRequestQueue(jsonArrayRequest);
        // Volley retry policy: a 2500 ms timeout, one retry and backoff multiplier 1, so the
        // retry's timeout grows to 5000 ms.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(
                2500,
                1,
                1));
    }
}
