/*
 * Shows a grid of wallpapers with pull-to-refresh, filled either from a JSON gallery feed fetched
 * with Volley or from wallpapers cached in a view model. onCreateView builds the request queue and
 * then calls bindViews and setupViews in that order. setupViews picks one of three paths from a
 * saved reload timestamp, the cached wallpaper count and two stored version numbers. loadGallery
 * and requestCategories parse each array entry into model objects; on an error or an empty array
 * they move to the next of several hosts and queue themselves again. reload resets that retry
 * state and reruns setupViews, and the shared loading flag keeps a menu or Snackbar reload from
 * restarting a load that is still running.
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
import com.android.volley.toolbox.JsonArrayRequest;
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
import hd.uhd.amoled.wallpapers.best.quality.model.Category;
import hd.uhd.amoled.wallpapers.best.quality.model.Wallpaper;
import hd.uhd.amoled.wallpapers.best.quality.utils.ThemePreferences;
import hd.uhd.amoled.wallpapers.best.quality.viewmodels.GalleryViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.format.ISODateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gallery Fragment Class
 */
public class GalleryFragment extends Fragment {

    /**
     * Set as the tag on every gallery and category request, so a single cancelAll(tag) in reload
     * or onDestroy reaches all of them.
     */
    private String tag = GalleryFragment.class.getSimpleName();

    /**
     * Address for the next category request. The category callbacks move it through the other
     * hosts on failure, and reload sets it back to the first host.
     */
    private String categoriesUrl;

    /**
     * Taken from getContext() in onCreateView; onActivityResult checks it for null before building
     * a smooth scroller.
     */
    private Context context;
    private View rootView;
    private ImageGridAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Wallpapers parsed from every gallery response are appended here, and the adapter built after
     * each response is given this list. Only onCreateView and reload empty it.
     */
    private ArrayList<Wallpaper> items = new ArrayList<>();
    private SwipeRefreshLayout refreshLayout;

    /**
     * Raised by loadGallery and by reload before it reruns setupViews. It is lowered by the
     * response and error callbacks and by showCachedItems. reload reads it to decide whether to
     * cancel requests and start over.
     */
    private boolean loading = false;

    private JsonArrayRequest categoryRequest;
    private StringRequest galleryRequest;
    private SharedPreferences prefs;
    /**
     * Replaced on each onCreateView; every gallery and category request goes through this queue.
     */
    private RequestQueue requestQueue;

    /**
     * Address for the next loadGallery call. It is chosen at random only while galleryRetryCount
     * is 0; after that the failure handlers rotate it.
     */
    private String galleryUrl;
    /**
     * Counts failed or empty gallery responses, from 0 up to 4. Only reload sets it back to 0, so
     * after a load that needed retries, later loadGallery calls skip the random choice and use
     * whatever address is stored.
     */
    private int galleryRetryCount = 0;
    /**
     * Same role for category requests, and likewise reset only by reload.
     */
    private int categoryRetryCount = 0;
    /**
     * Holds the cached wallpapers and categories; assigned in setupViews before any request can
     * reach it.
     */
    private GalleryViewModel viewModel;

    public GalleryFragment() {
        // Without this flag the options menu callbacks below are never called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment

        rootView = inflater.inflate(R.layout.fragment_gallery, container, false);

        context = getContext();

        // A recreated view gets a new queue, so the old one's threads stop.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        // The application context is used so that the queue, which outlives a single view, keeps
        // no reference to the activity.
        if (context != null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        } else {
            requestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
        }

        // The same starting addresses that reload restores. loadGallery may replace the gallery
        // address before it is first used.
        galleryUrl = "https://wallpaper-api.example/scripts/short/get_gallery_array_GET.php";
        categoriesUrl = "https://wallpaper-api.example/scripts/get_categories.php";
        // A recreated view loads the list again, so the old entries go first.
        items.clear();

        // bindViews must run first, because setupViews reads prefs and refreshLayout, which
        // bindViews assigns.
        bindViews();

        setupViews();

        return rootView;
    }

    @Override
    public void onDestroy() {
        if (requestQueue != null) {
            // Tagged requests are cancelled before the queue stops, so Volley delivers none of
            // their callbacks to a destroyed fragment.
            requestQueue.cancelAll(tag);
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Adds the menu that holds options_reload, which onOptionsItemSelected handles.
        inflater.inflate(R.menu.gallery_sec_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Take appropriate action for each action item click
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.options_reload) {
            // This goes through reload's loading check, so a tap during a running load only hides
            // the spinner.
            reload();
        }
        // The super result is returned even after reload ran, so the click is not reported as
        // consumed here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Bind all the views
     */

    public void bindViews() {
        recyclerView = rootView.findViewById(R.id.recycler_view);
        TextView category = rootView.findViewById(R.id.trend_sortname_cat_name);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Both branches open the same private preferences file. setupViews and the gallery
            // response read and write the reload timestamp and version numbers in it.
            prefs = getContext().getSharedPreferences(getString(R.string.pref_label), Context.MODE_PRIVATE);
        } else {
            prefs = context.getSharedPreferences(getString(R.string.pref_label), Context.MODE_PRIVATE);
        }

        refreshLayout = rootView.findViewById(R.id.view_refresh);

        try {
            ThemePreferences themePreferences = new ThemePreferences(context);

            // White, orange and yellow themes get a white spinner on a black background, every
            // other theme the reverse. If reading the theme throws, the catch below logs it and
            // the spinner keeps its default colours.
            if (themePreferences.getTheme().equals(getString(R.string.white_theme)) ||
                    themePreferences.getTheme().equals(getString(R.string.orange_theme)) ||
                    themePreferences.getTheme().equals(getString(R.string.yellow_theme))) {

                refreshLayout.setColorSchemeColors(Color.parseColor("#ffffff"));
                refreshLayout.setProgressBackgroundColorSchemeColor(Color.parseColor("#000000"));
            } else {
                refreshLayout.setColorSchemeColors(Color.parseColor("#000000"));
                refreshLayout.setProgressBackgroundColorSchemeColor(Color.parseColor("#ffffff"));
            }

        } catch (Exception eu) {
            Log.e("AMOLEDLOG", "" + eu.getMessage());
        }

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                // loading is cleared first, so a swipe always passes reload's check, cancels the
                // tagged requests and reruns setupViews, even while a load is still running.
                loading = false;
                reload();
            }
        });
    }

    /**
     * set all the views
     */

    public void setupViews() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            adapter = new ImageGridAdapter(this, getContext());
        } else {
            adapter = new ImageGridAdapter(this, getContext());
        }

        // R.string.span_count must hold a whole number, or Integer.valueOf throws
        // NumberFormatException here.
        recyclerView.setLayoutManager(new GridLayoutManager(context, Integer.valueOf(getResources().getString(R.string.span_count))));
        recyclerView.setAdapter(adapter);

        // Scoped to this fragment, so each setupViews call gets the same instance back, and it
        // survives configuration changes.
        viewModel = new ViewModelProvider(this).get(GalleryViewModel.class);

        // A missing key falls back to an old default timestamp, so a first run goes on to the size
        // and version checks. The stored value comes from String.valueOf(DateTime), which is
        // ISO-8601 with milliseconds and offset, the format this parser expects.
        DateTime databaseReloadedTime = ISODateTimeFormat
                .dateTime().parseDateTime(prefs.getString("DATABASERELOADEDDATETIME", "1994-12-31T18:20:55.445Z"));

        DateTime now = DateTime.now(DateTimeZone.getDefault());

        // Seconds since the last full reload, never below 0. For example, a full reload 12 seconds
        // ago gives 12, so this call fetches the gallery again without touching the view model.
        int dateDifference = secondsBetween(now, databaseReloadedTime);

        if (dateDifference < 30) { // 30 seconds
            // Within 30 seconds of a full reload, only the gallery feed is fetched, and with false
            // nothing is written to the view model.
            loadGallery(false);
        } else if (viewModel.getWallpaperCount() >= 2500 && prefs.getInt("CURRENTDATABASEVERSION", 1) == prefs.getInt("DATABASEVERSION", 0)) {
            showCachedItems();
        } else {
            // Full reload: cached wallpapers and categories are cleared before both requests go
            // out. The two responses arrive in no fixed order. The timestamp is written as soon as
            // the requests are queued, not when they succeed, so for the next 30 seconds
            // setupViews takes the first branch even if they fail.
            viewModel.clearWallpapers();
            viewModel.clearCategories();
            requestCategories();
            loadGallery(true);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("DATABASERELOADEDDATETIME", String.valueOf(DateTime.now(DateTimeZone.getDefault())));
            editor.apply();
        }
    }

    /**
     * load gallery wallpapers
     */

    public void loadGallery(final Boolean shouldUpdateCategoryDatabase) {
        // The flag and spinner go up before the request is queued. The response path for a
        // non-empty array, the empty-array path and the error listener lower them again.
        loading = true;
        refreshLayout.setRefreshing(true);

        if (galleryRetryCount == 0) {
            // Only a first attempt chooses between the two first-host addresses. With the flag
            // set, nextInt(10) < 4 holds for 4 of the 10 values 0–9, so about 40% of full reloads
            // take the first address and the rest take the other.
            if (shouldUpdateCategoryDatabase && new Random().nextInt(10) < 4) {
                galleryUrl = "https://wallpaper-api.example/scripts/short/get_latest_order.php";
            } else {
                galleryUrl = "https://wallpaper-api.example/scripts/short/get_gallery_array_GET.php";
            }
        }

        galleryRequest = new StringRequest(Request.Method.GET, galleryUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String data) {
                try {
                    JSONArray response = new JSONArray(data);
                    JSONObject jsonObj = null;
                    Wallpaper wallpaper;

                    // An empty array counts as a failed attempt and follows the same host rotation
                    // as the error listener. Once retries run out, nothing is shown to the user;
                    // only the spinner stops.
                    if (response.length() < 1) {
                        refreshLayout.setRefreshing(false);
                        loading = false;
                        // Counts 1 to 3 each pick a new host, while count 4 matches no case and
                        // repeats the third address, so one load makes at most five attempts. The
                        // address at each step follows shouldUpdateCategoryDatabase, not the
                        // random first choice.
                        if (galleryRetryCount < 4) {
                            galleryRetryCount = galleryRetryCount + 1;
                            switch (galleryRetryCount) {
                                case 1:
                                    if (shouldUpdateCategoryDatabase) {
                                        galleryUrl = "https://wallpaper-mirror.example/scripts/short/get_latest_order.php";
                                    } else {
                                        galleryUrl = "https://wallpaper-mirror.example/scripts/short/get_gallery_array_GET.php";
                                    }
                                    break;
                                case 2:
                                    if (shouldUpdateCategoryDatabase) {
                                        galleryUrl = "https://www.wallpaper-api.example/scripts/short/get_latest_order.php";
                                    } else {
                                        galleryUrl = "https://www.wallpaper-api.example/scripts/short/get_gallery_array_GET.php";
                                    }
                                    break;
                                case 3:
                                    if (shouldUpdateCategoryDatabase) {
                                        galleryUrl = "https://www.wallpaper-mirror.example/scripts/short/get_latest_order.php";
                                    } else {
                                        galleryUrl = "https://www.wallpaper-mirror.example/scripts/short/get_gallery_array_GET.php";
                                    }
                                    break;
                            }

                            try {
                                // This only queues a new request from inside the callback, so the
                                // call stack does not grow across retries.
                                loadGallery(shouldUpdateCategoryDatabase);
                            } catch (Exception e) {
                                Log.e("AMOLEDLOG", "" + e.getMessage());
                            }
                        }
                    } else {
                        // Entries without "id" are skipped. A missing "ctn" or "edc" becomes an
                        // empty string, and the three counts are read only when "fc", "dc" and
                        // "vc" are all present; otherwise all three are 0. Example:
                        // {"id":"7","vc":"12","fc":"3","dc":"5"} gives Wallpaper("7", "", "yes",
                        // 12, 3, 5, ""), and the same entry without "dc" gets 0, 0, 0.
                        for (int i = 0; i < response.length(); i++) {
                            // A malformed entry or a non-numeric count drops only that entry.
                            try {
                                jsonObj = response.getJSONObject(i);
                                if (jsonObj.has("id")) {
                                    if (jsonObj.has("ctn")) {
                                        if (jsonObj.has("edc")) {
                                            if (jsonObj.has("fc") && jsonObj.has("dc") && jsonObj.has("vc")) {
                                                // The count arguments go in the order vc, fc, dc,
                                                // which differs from the order of the has checks.
                                                wallpaper = new Wallpaper(
                                                        jsonObj.getString("id"),
                                                        jsonObj.getString("ctn"),
                                                        "yes",
                                                        Integer.valueOf(jsonObj.getString("vc")),
                                                        Integer.valueOf(jsonObj.getString("fc")),
                                                        Integer.valueOf(jsonObj.getString("dc")),
                                                        jsonObj.getString("edc"));

                                                items.add(wallpaper);

                                                // Only full reloads write into the view model. A
                                                // gallery-only load fills the grid from items alone,
                                                // so the cache is left unchanged.
                                                if (shouldUpdateCategoryDatabase) {
                                                    viewModel.addWallpaper(wallpaper);
                                                }
                                            } else {
                                                wallpaper = new Wallpaper(
                                                        jsonObj.getString("id"),
                                                        jsonObj.getString("ctn"),
                                                        "yes",
                                                        0,
                                                        0,
                                                        0,
                                                        jsonObj.getString("edc"));

                                                items.add(wallpaper);

                                                if (shouldUpdateCategoryDatabase) {
                                                    viewModel.addWallpaper(wallpaper);
                                                }
                                            }
                                        } else {
                                            if (jsonObj.has("fc") && jsonObj.has("dc") && jsonObj.has("vc")) {
                                                wallpaper = new Wallpaper(
                                                        jsonObj.getString("id"),
                                                        jsonObj.getString("ctn"),
                                                        "yes",
                                                        Integer.valueOf(jsonObj.getString("vc")),
                                                        Integer.valueOf(jsonObj.getString("fc")),
                                                        Integer.valueOf(jsonObj.getString("dc")),
                                                        "");
                                                items.add(wallpaper);

                                                if (shouldUpdateCategoryDatabase) {
                                                    viewModel.addWallpaper(wallpaper);
                                                }
                                            } else {
                                                wallpaper = new Wallpaper(
                                                        jsonObj.getString("id"),
                                                        jsonObj.getString("ctn"),
                                                        "yes",
                                                        0,
                                                        0,
                                                        0,
                                                        "");
                                                items.add(wallpaper);

                                                if (shouldUpdateCategoryDatabase) {
                                                    viewModel.addWallpaper(wallpaper);
                                                }
                                            }
                                        }
                                    } else {
                                        if (jsonObj.has("edc")) {
                                            if (jsonObj.has("fc") && jsonObj.has("dc") && jsonObj.has("vc")) {
                                                wallpaper = new Wallpaper(
                                                        jsonObj.getString("id"),
                                                        "",
                                                        "yes",
                                                        Integer.valueOf(jsonObj.getString("vc")),
                                                        Integer.valueOf(jsonObj.getString("fc")),
                                                        Integer.valueOf(jsonObj.getString("dc")),
                                                        jsonObj.getString("edc"));
                                                items.add(wallpaper);

                                                if (shouldUpdateCategoryDatabase) {
                                                    viewModel.addWallpaper(wallpaper);
                                                }
                                            } else {
                                                wallpaper = new Wallpaper(
                                                        jsonObj.getString("id"),
                                                        "",
                                                        "yes",
                                                        0,
                                                        0,
                                                        0,
                                                        jsonObj.getString("edc"));
                                                items.add(wallpaper);

                                                if (shouldUpdateCategoryDatabase) {
                                                    viewModel.addWallpaper(wallpaper);
                                                }
                                            }
                                        } else {
                                            if (jsonObj.has("fc") && jsonObj.has("dc") && jsonObj.has("vc")) {
                                                wallpaper = new Wallpaper(
                                                        jsonObj.getString("id"),
                                                        "",
                                                        "yes",
                                                        Integer.valueOf(jsonObj.getString("vc")),
                                                        Integer.valueOf(jsonObj.getString("fc")),
                                                        Integer.valueOf(jsonObj.getString("dc")),
                                                        "");
                                                items.add(wallpaper);

                                                if (shouldUpdateCategoryDatabase) {
                                                    viewModel.addWallpaper(wallpaper);
                                                }
                                            } else {
                                                wallpaper = new Wallpaper(
                                                        jsonObj.getString("id"),
                                                        "",
                                                        "yes",
                                                        0,
                                                        0,
                                                        0,
                                                        "");
                                                items.add(wallpaper);

                                                if (shouldUpdateCategoryDatabase) {
                                                    viewModel.addWallpaper(wallpaper);
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException | NumberFormatException e) {
                                Log.e("AMOLEDLOG", "" + e.getMessage());
                            }
                        }

                        // The stored version is stamped after every non-empty array, even if every
                        // entry was dropped and on gallery-only loads. CURRENTDATABASEVERSION
                        // defaults to 0 here, while setupViews reads it with default 1.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("DATABASEVERSION", prefs.getInt("CURRENTDATABASEVERSION", 0));
                        editor.apply();

                        // A fresh layout manager and adapter are set over the accumulated items
                        // list. reload and onCreateView empty that list, so repeated loads without
                        // them append to it.
                        recyclerView.setLayoutManager(new GridLayoutManager(context, Integer.valueOf(getResources().getString(R.string.span_count))));

                        adapter = new ImageGridAdapter(GalleryFragment.this, context, items);

                        recyclerView.setAdapter(adapter);

                        refreshLayout.setRefreshing(false);
                        loading = false;
                    }
                } catch (JSONException e) {
                    // A body that is no JSON array is handled like a failed request.
                    galleryRequest.getErrorListener().onErrorResponse(new ParseError(e));
                } catch (Exception e) {
                    // Any other exception is only logged, and no retry starts from here.
                    Log.e("AMOLEDLOG", "" + e.getMessage());
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // The error listener handles real request failures and also bodies that
                        // are not a JSON array, which the JSONException branch above hands over as
                        // a ParseError.
                        refreshLayout.setRefreshing(false);
                        loading = false;
                        // Same retry schedule as for an empty array. A message appears only after
                        // the fourth retry has also failed.
                        if (galleryRetryCount < 4) {
                            galleryRetryCount = galleryRetryCount + 1;
                            switch (galleryRetryCount) {
                                case 1:
                                    if (shouldUpdateCategoryDatabase) {
                                        galleryUrl = "https://wallpaper-mirror.example/scripts/short/get_latest_order.php";
                                    } else {
                                        galleryUrl = "https://wallpaper-mirror.example/scripts/short/get_gallery_array_GET.php";
                                    }
                                    break;
                                case 2:
                                    if (shouldUpdateCategoryDatabase) {
                                        galleryUrl = "https://www.wallpaper-api.example/scripts/short/get_latest_order.php";
                                    } else {
                                        galleryUrl = "https://www.wallpaper-api.example/scripts/short/get_gallery_array_GET.php";
                                    }
                                    break;
                                case 3:
                                    if (shouldUpdateCategoryDatabase) {
                                        galleryUrl = "https://www.wallpaper-mirror.example/scripts/short/get_latest_order.php";
                                    } else {
                                        galleryUrl = "https://www.wallpaper-mirror.example/scripts/short/get_gallery_array_GET.php";
                                    }
                                    break;
                            }

                            try {
                                loadGallery(shouldUpdateCategoryDatabase);
                            } catch (Exception e) {
                                Log.e("AMOLEDLOG", "" + e.getMessage());
                            }
                        } else {
                            // The message is chosen by the error's class. Only the listed Volley
                            // types get a Snackbar; any other error type ends silently. Each Retry
                            // action calls reload, and loading is already false at this point, so
                            // the tap starts a fresh attempt.
                            if (error instanceof NetworkError) {
                                Snackbar snackbar = Snackbar.make(recyclerView, "Network not Available. Please Check Internet Connection!", Snackbar.LENGTH_LONG);
                                snackbar.setAction("Retry!", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        reload();
                                    }
                                });
                                snackbar.show();
                            } else if (error instanceof ServerError) {
                                Snackbar snackbar = Snackbar.make(recyclerView, "Server might be down. Please Try Again after few minutes!", Snackbar.LENGTH_LONG);
                                snackbar.setAction("Retry!", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        reload();
                                    }
                                });
                                snackbar.show();
                            } else if (error instanceof ParseError) {
                                Snackbar snackbar = Snackbar.make(recyclerView, "Something went wrong. Please Try Again!", Snackbar.LENGTH_LONG);
                                snackbar.setAction("Retry!", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        reload();
                                    }
                                });
                                snackbar.show();

                            } else if (error instanceof NoConnectionError) {
                                Snackbar snackbar = Snackbar.make(recyclerView, "Network not Available. Please Try Again!", Snackbar.LENGTH_LONG);
                                snackbar.setAction("Retry!", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        reload();
                                    }
                                });
                                snackbar.show();
                            } else if (error instanceof TimeoutError) {
                                Snackbar snackbar = Snackbar.make(recyclerView, "Something went wrong. Please Try Again!", Snackbar.LENGTH_LONG);
                                snackbar.setAction("Retry!", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        reload();
                                    }
                                });
                                snackbar.show();
                            }
                        }
                    }
                });
        // Responses are kept out of Volley's cache, so every attempt and every reload goes to the
        // network.
        galleryRequest.setShouldCache(false);
        // The tag is what lets reload and onDestroy cancel this request.
        galleryRequest.setTag(tag);

        // Add the request to the RequestQueue.
        requestQueue.add(galleryRequest);
    }

    /**
     * Reload the gallery
     */

    public void reload() {
        // A running load is left to finish, so only leftover requests are cancelled.
        if (requestQueue != null && !loading) {
            requestQueue.cancelAll(tag);
        }
        // Counters and addresses go back to the first host, so the next load starts the schedule
        // over and loadGallery may again pick its address at random.
        galleryRetryCount = 0;
        galleryUrl = "https://wallpaper-api.example/scripts/short/get_gallery_array_GET.php";
        categoryRetryCount = 0;
        categoriesUrl = "https://wallpaper-api.example/scripts/get_categories.php";
        if (!loading) {
            if (items.size() != 0) {
                // The adapter rows are removed first, while items.size() still gives their number.
                // Clearing items first would skip this step.
                adapter.removeRange(0, items.size());
            }
            // Raised before setupViews, so the fragment reads as busy while the next path is
            // picked. showCachedItems lowers it again, and loadGallery keeps it up until its
            // response.
            loading = true;
            items.clear();
            setupViews();
        } else {
            // A load is still running, so it is left to finish; only the spinner is hidden, and
            // its results still fill the grid.
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Load list of category Json Array
     */

    private void requestCategories() {
        // Runs alongside loadGallery(true) during a full reload and writes only to the view
        // model's categories, never to the grid.
        categoryRequest = new JsonArrayRequest(Request.Method.GET, categoriesUrl, null,
                new Response.Listener<JSONArray>() {
                    @SuppressWarnings("ConstantConditions")
                    @Override
                    public void onResponse(JSONArray response) {

                        Category category;

                        // Parsing json array response
                        // loop through each json object
                        if (response.length() < 1) {
                            // Same rotation as the gallery: counts 1 to 3 pick new hosts and 4
                            // repeats the third, so at most five attempts. After that no message
                            // is shown, and the view model keeps none of the categories cleared in
                            // setupViews.
                            if (categoryRetryCount < 4) {
                                categoryRetryCount = categoryRetryCount + 1;
                                switch (categoryRetryCount) {
                                    case 1:
                                        categoriesUrl = "https://wallpaper-mirror.example/scripts/get_categories.php";
                                        break;
                                    case 2:
                                        categoriesUrl = "https://www.wallpaper-api.example/scripts/get_categories.php";
                                        break;
                                    case 3:
                                        categoriesUrl = "https://www.wallpaper-mirror.example/scripts/get_categories.php";
                                        break;
                                }

                                try {
                                    requestCategories();
                                } catch (Exception e) {
                                    Log.e("AMOLEDLOG", "" + e.getMessage());
                                }
                            }
                        } else {
                            // Entries without "id" are skipped. A missing "name" falls back to the
                            // id, and a missing "package_name" to an empty string. For example,
                            // {"id":"4"} gives Category("4", "4", ""). A malformed entry is logged
                            // and skipped, and the rest still load.
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    JSONObject catObj = response.getJSONObject(i);
                                    if (catObj.has("id")) {
                                        if (catObj.has("name")) {
                                            if (catObj.has("package_name")) {
                                                category = new Category(
                                                        catObj.getString("id"),
                                                        catObj.getString("name"),
                                                        catObj.getString("package_name"));
                                                viewModel.addCategory(category);
                                            } else {
                                                category = new Category(
                                                        catObj.getString("id"),
                                                        catObj.getString("name"),
                                                        "");
                                                viewModel.addCategory(category);
                                            }
                                        } else {
                                            if (catObj.has("package_name")) {
                                                category = new Category(
                                                        catObj.getString("id"),
                                                        catObj.getString("id"),
                                                        catObj.getString("package_name"));
                                                viewModel.addCategory(category);
                                            } else {
                                                category = new Category(
                                                        catObj.getString("id"),
                                                        catObj.getString("id"),
                                                        "");
                                                viewModel.addCategory(category);
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    Log.e("AMOLEDLOG", "" + e.getMessage());
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Error in getting json
                if (categoryRetryCount < 4) {
                    categoryRetryCount = categoryRetryCount + 1;
                    switch (categoryRetryCount) {
                        case 1:
                            categoriesUrl = "https://wallpaper-mirror.example/scripts/get_categories.php";
                            break;
                        case 2:
                            categoriesUrl = "https://www.wallpaper-api.example/scripts/get_categories.php";
                            break;
                        case 3:
                            categoriesUrl = "https://www.wallpaper-mirror.example/scripts/get_categories.php";
                            break;
                    }

                    // Unlike the gallery, this retry has no exception handling around it, and
                    // nothing is shown once retries run out.
                    requestCategories();
                }
            }
        });
        // Kept out of Volley's cache, so each attempt goes to the network.
        categoryRequest.setShouldCache(false);
        // The tag lets reload and onDestroy cancel this request too.
        categoryRequest.setTag(tag);
        // Adding request to request queue
        requestQueue.add(categoryRequest);
    }

    /**
     * get time difference in seconds between two dates
     */
    private int secondsBetween(DateTime d1, DateTime d2) {
        // The duration runs from d2 to d1, so the result is d1 minus d2. getStandardSeconds
        // truncates, so a d2 29.9 seconds before d1 gives 29, which is still under setupViews'
        // 30-second limit. A d2 later than d1 gives 0, which setupViews treats as a very recent
        // reload.
        Duration secondDuration = new Duration(d2, d1);
        if (secondDuration.getStandardSeconds() > 0) { // if positive
            // The int cast overflows only for gaps of roughly 68 years or more.
            return (int) secondDuration.getStandardSeconds();
        } else { // otherwise
            return 0;
        }
    }

    private void showCachedItems() {
        // No request is made on this path, so the spinner and flag are cleared right away. items
        // stays empty, so a later reload skips removeRange.
        refreshLayout.setRefreshing(false);
        loading = false;
        // The observer is bound to the view's lifecycle, so it ends with the view and a recreated
        // view registers a new one. Each emitted list replaces the adapter's rows.
        viewModel.getMostDownloadedWallpapers().observe(getViewLifecycleOwner(), new Observer<List<Wallpaper>>() {
            @Override
            public void onChanged(List<Wallpaper> wallpapers) {
                adapter.setItems(wallpapers);
            }
        });
    }

    // Listen the result when return to this activity
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any exception, such as a null data on getIntExtra, and NoClassDefFoundError are
        // swallowed here, leaving the list where it was.
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // 2 is the request code used for the sub activity
            if (requestCode == 2 && resultCode == Activity.RESULT_OK && recyclerView != null && adapter != null) {
                int pos = data.getIntExtra("ARRAYPOSITION", 0);
                // The list scrolls only when pos > 0 and pos + 3 < the item count. With 100 items,
                // pos 50 brings item 50 to the top via SNAP_TO_START, while pos 97 (100 is not <
                // 100) or 0 leaves the list alone.
                if (pos > 0 && pos + 3 < adapter.getItemCount()) {
                    // Without a context no smooth scroller can be built, so the fallback jumps
                    // straight to pos + 3 instead.
                    if (context != null) {
                        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(context) {
                            @Override
                            protected int getVerticalSnapPreference() {
                                return SNAP_TO_START;
                            }
                        };
                        smoothScroller.setTargetPosition(pos);
                        //noinspection ConstantConditions
                        recyclerView.getLayoutManager().startSmoothScroll(smoothScroller);
                    } else {
                        //noinspection ConstantConditions
                        recyclerView.getLayoutManager().scrollToPosition(pos + 3);
                    }
                }
            }
        } catch (Exception | NoClassDefFoundError ignored) {

        }
    }
}
