/*
 * Shows a grid of wallpapers ranked by views, favorites or downloads. The grid is filled either
 * from the local database through GalleryViewModel or from a POST request made with Volley. On
 * each view creation, onCreateView builds the request queue, initViews reads preferences, styles
 * the swipe spinner and may pick a random sort, and then setupRecyclerView decides between network
 * and database. A failed or empty response retries on other endpoints through the shared url and
 * retryCount fields. The loading flag is shared by requestTrending, observeWallpapers and reload,
 * and it keeps reload from rebuilding while a load is running.
 */
package hd.uhd.amoled.wallpapers.best.quality.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;

import hd.uhd.amoled.wallpapers.best.quality.R;
import hd.uhd.amoled.wallpapers.best.quality.adapter.ImageGridAdapter;
import hd.uhd.amoled.wallpapers.best.quality.model.Wallpaper;
import hd.uhd.amoled.wallpapers.best.quality.utils.ThemePreferences;
import hd.uhd.amoled.wallpapers.best.quality.viewmodels.GalleryViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
* A fragment listing the trending wallpapers.
  */
public class TrendingFragment extends Fragment {

private Context context;
private View rootView;
private RecyclerView recyclerView;
private StringRequest request;
private String url;
private RequestQueue requestQueue;
/**
 * Holds entries parsed from the network response; it is emptied by onCreateView and reload, and
 * handed to the adapter after a successful parse.
 */
private ArrayList<Wallpaper> items = new ArrayList<Wallpaper>();
private ImageGridAdapter adapter;
/**
 * True while a network load is marked in progress; reload checks it to decide whether to rebuild
 * the list or only stop the spinner.
 */
private boolean loading = false;
private GalleryViewModel galleryViewModel;
private SharedPreferences prefs;
private SwipeRefreshLayout refreshLayout;
/**
 * Sent as the "sort" parameter and used to pick the database query and the label; this class sets
 * only "views", "favorites" or "downloads".
 */
private String sortOrder = "views";
private TextView sortLabel;
/**
 * Number of retries used for the current load, from 0 to 4; reload resets it to 0.
 */
private int retryCount = 0;
/**
 * Tag set on every request, so reload and onDestroy can cancel them with cancelAll.
 */
private String tag = "TrendingFragment";


public TrendingFragment() {
// Without this the framework would not call onCreateOptionsMenu or onOptionsItemSelected for this
// fragment.
setHasOptionsMenu(true);
}


/**
 * Whole seconds from start to end, clamped at zero: for start 10:00:00 and end 10:00:45 it returns
 * 45, and when end is before start it returns 0.
 */
private int secondsBetween(DateTime end, DateTime start) {
Duration duration = new Duration(start, end);
if (duration.getStandardSeconds() > 0) {
    return (int) duration.getStandardSeconds();
} else {
    return 0;
}
}

/**
 * Stops the spinner and clears loading before subscribing, since the database path makes no
 * request. Any sortOrder other than "views" or "favorites" falls through to the downloads query.
 * Observers are bound to the view lifecycle, so they are removed when the view is destroyed.
 */
private void observeWallpapers() {
refreshLayout.setRefreshing(false);
loading = false;
// Retrieve data from database
if (sortOrder.equals("views")) {
    galleryViewModel.getMostViewedWallpapers().observe(getViewLifecycleOwner(), new Observer<List<Wallpaper>>() {
        @Override
        public void onChanged(List<Wallpaper> wallpapers) {
            adapter.setItems(wallpapers);
        }
    });
} else if (sortOrder.equals("favorites")) {
    galleryViewModel.getMostFavoritedWallpapers().observe(getViewLifecycleOwner(), new Observer<List<Wallpaper>>() {
        @Override
        public void onChanged(List<Wallpaper> wallpapers) {
            adapter.setItems(wallpapers);
        }
    });
} else {
    galleryViewModel.getMostDownloadedWallpapers().observe(getViewLifecycleOwner(), new Observer<List<Wallpaper>>() {
        @Override
        public void onChanged(List<Wallpaper> wallpapers) {
            adapter.setItems(wallpapers);
        }
    });
}
}


public void initViews() {
recyclerView = rootView.findViewById(R.id.recycler_view);
if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
    // Preferences must be loaded here, because setupRecyclerView reads the reload time and both
    // version keys from them.
    prefs = Objects.requireNonNull(context).getSharedPreferences(getString(R.string.pref_label), Context.MODE_PRIVATE);
} else {
    prefs = context.getSharedPreferences(getString(R.string.pref_label), Context.MODE_PRIVATE);
}
sortLabel = rootView.findViewById(R.id.trend_sortname_cat_name);
refreshLayout = rootView.findViewById(R.id.view_refresh);
// A failure while reading or applying the theme is only logged, and the spinner keeps its default
// colors.
try {
    ThemePreferences themePreferences = new ThemePreferences(context);
    if (themePreferences.getTheme().equals(getString(R.string.white_theme)) || themePreferences.getTheme().equals(getString(R.string.orange_theme)) || themePreferences.getTheme().equals(getString(R.string.yellow_theme))) {
        refreshLayout.setColorSchemeColors(Color.parseColor("#ffffff"));
        refreshLayout.setProgressBackgroundColorSchemeColor(Color.parseColor("#000000"));
    } else {
        refreshLayout.setColorSchemeColors(Color.parseColor("#000000"));
        refreshLayout.setProgressBackgroundColorSchemeColor(Color.parseColor("#ffffff"));
    }
} catch (Exception e) {
    Log.e("AMOLEDLOG", "" + e.getMessage());
}
refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
    @Override
    public void onRefresh() {
        reload();
    }
});
// Assign sort orders
int[] options = {1, 2, 3, 4, 5};
Random rnd = new Random();
// If 1 - Go for alternative sort
int optionIndex = rnd.nextInt(options.length);
if (options[optionIndex] == 1) {
    String[] altOptions = {"favorites", "downloads"};
    int altOptionIndex = rnd.nextInt(altOptions.length);
    sortOrder = altOptions[altOptionIndex];
}
}


public void setupRecyclerView() {
// This linear manager is replaced by the grid manager set a few lines below.
recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
recyclerView.setHasFixedSize(true);
if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
    adapter = new ImageGridAdapter(TrendingFragment.this, Objects.requireNonNull(getContext()));
} else {
    adapter = new ImageGridAdapter(TrendingFragment.this, getContext());
}
// Setup Recycler View
recyclerView.setLayoutManager(new GridLayoutManager(context, Integer.valueOf(getResources().getString(R.string.span_count))));
recyclerView.setAdapter(adapter);

// Get a new or existing ViewModel from the ViewModelProvider.
galleryViewModel = new ViewModelProvider(this).get(GalleryViewModel.class);
// Get last updated
DateTime currentTime = DateTime.now(DateTimeZone.getDefault());
DateTimeFormatter formatter = ISODateTimeFormat.dateTime();
DateTime dt = formatter.parseDateTime(prefs.getString("DATABASERELOADEDDATETIME", "1994-12-31T18:20:55.445Z"));
int totalRecords = galleryViewModel.getWallpaperCount();
// A network load is chosen when fewer than 2500 wallpapers are stored, when the two version keys
// differ (defaults 1 and 0, so missing keys always differ), or when the stored reload time is
// under 30 seconds old. A time in the future yields 0 and also counts. Example: 3000 records, both
// versions 3, reloaded 120 seconds ago, so the database is observed.
if (totalRecords < 2500 || prefs.getInt("CURRENTDATABASEVERSION", 1) != prefs.getInt("DATABASEVERSION", 0) || secondsBetween(currentTime, dt) < 30) {
    requestTrending();
} else {
    observeWallpapers();
}
// Runs on both paths, so the label matches the sortOrder chosen in initViews or set from the menu.
updateSortLabel();
}


@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {
try {
    super.onActivityResult(requestCode, resultCode, data);
    // Only request code 2 with RESULT_OK is handled, using the position in the "ARRAYPOSITION"
    // extra.
    if (requestCode == 2) {
        if (resultCode == Activity.RESULT_OK) {
            if (recyclerView != null && adapter != null) {
                int itemPos = data.getIntExtra("ARRAYPOSITION", 0);
                // Scrolls only when the position is above 0 and three rows past it still exist:
                // with 20 items, position 16 passes (19 < 20) and position 17 does not.
                if (itemPos > 0 && (itemPos + 3) < adapter.getItemCount()) {
                    if (context != null) {
                        // This scroller snaps the target row to the top of the list instead of
                        // just bringing it into view.
                        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(context) {
                            @Override
                            protected int getVerticalSnapPreference() {
                                return LinearSmoothScroller.SNAP_TO_START;
                            }
                        };
                        smoothScroller.setTargetPosition(itemPos);
                        (recyclerView.getLayoutManager()).startSmoothScroll(smoothScroller);
                    } else {
                        (recyclerView.getLayoutManager()).scrollToPosition(itemPos + 3);
                    }
                }
            }
        }
    }
} catch (Exception | NoClassDefFoundError e) {}
}


@Override
public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
super.onCreateOptionsMenu(menu, inflater);
// The menu supplies the reload and three sort items that onOptionsItemSelected handles.
inflater.inflate(R.menu.trending_sec_menu, menu);
}


@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
rootView = inflater.inflate(R.layout.fragment_trending, container, false);
context = getContext();
// A recreated view gets a new queue, so the old one's threads stop.
if (requestQueue != null) {
    requestQueue.stop();
}
if (context != null) {
    requestQueue = Volley.newRequestQueue(context.getApplicationContext());
} else {
    requestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
}
url = "https://www.api-one.example/scripts/short/get_trending_order.php";
// A recreated view loads the list again, so the old entries go first.
items.clear();
initViews();
setupRecyclerView();
return rootView;
}


@Override
public void onDestroy() {
// Cancel pending requests
if (requestQueue != null) {
    // Volley does not deliver responses for cancelled requests, so no callback touches this
    // fragment's views after it is destroyed.
    requestQueue.cancelAll(tag);
    requestQueue.stop();
}
super.onDestroy();
}


@Override
public boolean onOptionsItemSelected(MenuItem item) {
// Each sort item stores its value before reload, because getParams and observeWallpapers read
// sortOrder only when the load runs. A reload already in progress ignores the change.
int itemId = item.getItemId();
if (itemId == R.id.options_reload) {
    reload();
} else if (itemId == R.id.most_viewed) {
    sortOrder = "views";
    reload();
} else if (itemId == R.id.most_download) {
    sortOrder = "downloads";
    reload();
} else if (itemId == R.id.most_favorite) {
    sortOrder = "favorites";
    reload();
}
return super.onOptionsItemSelected(item);
}


public void requestTrending() {
// Marked before sending, so a reload during the request only stops the spinner and lets this load
// finish.
loading = true;
refreshLayout.setRefreshing(true);
request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
    @Override
    public void onResponse(String response) {
        try {
            JSONArray jsonArray = new JSONArray(response);
            // An empty array is retried with the same endpoint rotation as a network error. Once
            // all four retries are used up, the spinner just stops and no message is shown.
            if (jsonArray.length() < 1) {
                refreshLayout.setRefreshing(false);
                loading = false;
                if (retryCount < 4) {
                    retryCount++;
                    // Retries 1 to 3 each switch to a different endpoint. Retry 4 hits the default
                    // branch and resends to the third endpoint, so one load makes at most five
                    // attempts.
                    switch (retryCount) {
                        case 1:
                            url = "https://api-two.example/scripts/short/get_trending_order.php";
                            break;
                        case 2:
                            url = "https://api-one.example/scripts/short/get_trending_order.php";
                            break;
                        case 3:
                            url = "https://www.api-two.example/scripts/short/get_trending_order.php";
                            break;
                        default:
                    }
                    try {
                        requestTrending();
                    } catch (Exception e) {
                        Log.e("AMOLEDLOG", "" + e.getMessage());
                    }
                }
            } else {
                Wallpaper wallpaper;
                // Each entry needs "id" to be kept. A missing "ctn" or "edc" becomes an empty
                // string. The three counts are read from "vc", "fc" and "dc" in that order only if
                // all three keys are present; otherwise all three are 0. Counts arrive as strings
                // and go through Integer.valueOf.
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject object = jsonArray.getJSONObject(i);
                        if (object.has("id")) {
                            if (object.has("ctn")) {
                                if (object.has("edc")) {
                                    if (object.has("fc") && object.has("dc") && object.has("vc")) {
                                        wallpaper = new Wallpaper(object.getString("id"), object.getString("ctn"), "yes", Integer.valueOf(object.getString("vc")), Integer.valueOf(object.getString("fc")), Integer.valueOf(object.getString("dc")), object.getString("edc"));
                                    } else {
                                        wallpaper = new Wallpaper(object.getString("id"), object.getString("ctn"), "yes", 0, 0, 0, object.getString("edc"));
                                    }
                                } else {
                                    if (object.has("fc") && object.has("dc") && object.has("vc")) {
                                        wallpaper = new Wallpaper(object.getString("id"), object.getString("ctn"), "yes", Integer.valueOf(object.getString("vc")), Integer.valueOf(object.getString("fc")), Integer.valueOf(object.getString("dc")), "");
                                    } else {
                                        wallpaper = new Wallpaper(object.getString("id"), object.getString("ctn"), "yes", 0, 0, 0, "");
                                    }
                                }
                            } else {
                                if (object.has("edc")) {
                                    if (object.has("fc") && object.has("dc") && object.has("vc")) {
                                        wallpaper = new Wallpaper(object.getString("id"), "", "yes", Integer.valueOf(object.getString("vc")), Integer.valueOf(object.getString("fc")), Integer.valueOf(object.getString("dc")), object.getString("edc"));
                                    } else {
                                        wallpaper = new Wallpaper(object.getString("id"), "", "yes", 0, 0, 0, object.getString("edc"));
                                    }
                                } else {
                                    if (object.has("fc") && object.has("dc") && object.has("vc")) {
                                        wallpaper = new Wallpaper(object.getString("id"), "", "yes", Integer.valueOf(object.getString("vc")), Integer.valueOf(object.getString("fc")), Integer.valueOf(object.getString("dc")), "");
                                    } else {
                                        wallpaper = new Wallpaper(object.getString("id"), "", "yes", 0, 0, 0, "");
                                    }
                                }
                            }
                            // Items are appended without clearing first, so callers must empty the
                            // list before a new request; reload and onCreateView do.
                            items.add(wallpaper);
                        }
                    } catch (JSONException | NumberFormatException jsonException) {
                        // A malformed entry or a non-numeric count drops only this entry and
                        // parsing continues with the next.
                        Log.e("AMOLEDLOG", "" + jsonException.getMessage());
                    }
                }
                // Store current Version.
                final SharedPreferences.Editor editor = prefs.edit();
                // Copies the current version into the stored one, so the next view creation sees
                // matching versions. If "CURRENTDATABASEVERSION" is unset, 0 is stored, while
                // setupRecyclerView's default for it is 1, so the versions still differ.
                editor.putInt("DATABASEVERSION", prefs.getInt("CURRENTDATABASEVERSION", 0));
                editor.apply();
                // Setup Recycler View
                recyclerView.setLayoutManager(new GridLayoutManager(context, Integer.valueOf(getResources().getString(R.string.span_count))));
                // A new adapter is built around the parsed list, replacing the one made in
                // setupRecyclerView; network results are shown directly, not through the ViewModel
                // observer.
                adapter = new ImageGridAdapter(TrendingFragment.this, context, items);
                recyclerView.setAdapter(adapter);
                refreshLayout.setRefreshing(false);
                loading = false;
            }
        } catch (JSONException e) {
            // A body that is no JSON array is handled like a failed request.
            request.getErrorListener().onErrorResponse(new ParseError(e));
        } catch (Exception e) {
            // Exceptions other than JSON parsing are only logged; no retry is started and no
            // message is shown.
            Log.e("AMOLEDLOG", "" + e.getMessage());
        }
    }
}, new Response.ErrorListener() {
    @Override
    public void onErrorResponse(VolleyError error) {
        refreshLayout.setRefreshing(false);
        loading = false;
        // Uses the same four-step endpoint rotation as the empty-response path, sharing the same
        // retryCount.
        if (retryCount < 4) {
            retryCount++;
            switch (retryCount) {
                case 1:
                    url = "https://api-two.example/scripts/short/get_trending_order.php";
                    break;
                case 2:
                    url = "https://api-one.example/scripts/short/get_trending_order.php";
                    break;
                case 3:
                    url = "https://www.api-two.example/scripts/short/get_trending_order.php";
                    break;
                default:
            }
            try {
                requestTrending();
            } catch (Exception e) {
                Log.e("AMOLEDLOG", "" + e.getMessage());
            }
        } else {
            // Reached only after the retries are used up. Each handled error type shows a long
            // Snackbar whose Retry action calls reload, which starts again from the first
            // endpoint. Error types not matched below get no message.
            if (error instanceof NetworkError) {
                Snackbar snackbar = Snackbar.make(recyclerView, "Network not Available. Please Check Internet Connection!", Snackbar.LENGTH_LONG);
                snackbar.setAction("Retry!", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reload();
                    }
                });
                snackbar.show();
            } else if (error instanceof ServerError) {
                Snackbar snackbar = Snackbar.make(recyclerView, "Server might be down. Please Try Again after few minutes!", Snackbar.LENGTH_LONG);
                snackbar.setAction("Retry!", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reload();
                    }
                });
                snackbar.show();
            } else if (error instanceof ParseError) {
                Snackbar snackbar = Snackbar.make(recyclerView, "Something went wrong. Please Try Again!", Snackbar.LENGTH_LONG);
                snackbar.setAction("Retry!", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reload();
                    }
                });
                snackbar.show();
            } else if (error instanceof NoConnectionError) {
                Snackbar snackbar = Snackbar.make(recyclerView, "Network not Available. Please Try Again!", Snackbar.LENGTH_LONG);
                snackbar.setAction("Retry!", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reload();
                    }
                });
                snackbar.show();
            } else if (error instanceof TimeoutError) {
                Snackbar snackbar = Snackbar.make(recyclerView, "Something went wrong. Please Try Again!", Snackbar.LENGTH_LONG);
                snackbar.setAction("Retry!", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reload();
                    }
                });
                snackbar.show();
            }
        }
    }
}) {
    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sort", sortOrder);
        return params;
    }
};
// Disables Volley's response cache, so each attempt and reload goes to the server.
request.setShouldCache(false);
request.setTag(tag);
requestQueue.add(request);
}


/**
 * Resets to the first host and a zero retry count. Only when no load is marked in progress are
 * leftover requests cancelled and the list rebuilt; otherwise the running load is left to finish
 * and just the spinner is stopped.
 */
public void reload() {
// Cancel pending requests
if (requestQueue != null && !loading) {
    requestQueue.cancelAll(tag);
}
url = "https://www.api-one.example/scripts/short/get_trending_order.php";
retryCount = 0;
if (!loading) {
    if (items.size() != 0) {
        // The removal is reported while items still holds its entries, since the count comes from
        // items.size() before clear.
        adapter.notifyItemRangeRemoved(0, items.size());
    }
    // Set before setupRecyclerView; requestTrending sets it again, and observeWallpapers resets it
    // to false when the database path is taken.
    loading = true;
    items.clear();
    setupRecyclerView();
} else {
    refreshLayout.setRefreshing(false);
}
}


public void updateSortLabel() {
sortLabel.setVisibility(View.VISIBLE);
// A value with no matching case leaves the label text unchanged but still visible.
switch (sortOrder) {
    case "todays":
        sortLabel.setText("Todays Hit");
        break;
    case "weekly":
        sortLabel.setText("Weekly Hit");
        break;
    case "monthly":
        sortLabel.setText("Monthly Hit");
        break;
    case "6months":
        sortLabel.setText("Six Months Hit");
        break;
    case "yearly":
        sortLabel.setText("Yearly Hit");
        break;
    case "favorites":
        sortLabel.setText("Most Favorited");
        break;
    case "views":
        sortLabel.setText("Most Viewed");
        break;
    case "downloads":
        sortLabel.setText("Most Downloaded");
        break;
}
}
}
