/*
 * Shows the list of wallpaper categories, taken either from a local database through
 * GalleryViewModel or from a JSON array fetched with Volley from one of several server addresses.
 * onCreateView builds a request queue and the views, then loadCategories picks the source: a fetch
 * when the stored reload time is under 30 seconds old, when the two stored database version
 * numbers differ, or when fewer than 15 categories are stored; otherwise it uses the database
 * LiveData. fetchCategories retries empty or failed responses up to four times, moving url through
 * the mirrors. reload, reached from the menu, swipe-to-refresh or a snackbar, resets url and
 * retryCount and starts over. The loading flag, retryCount, url and the categories list are shared
 * by all these paths, and the search box filters categories into the adapter without changing the
 * list.
 */
package hd.uhd.amoled.wallpapers.best.quality.gallery;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import hd.uhd.amoled.wallpapers.best.quality.R;
import hd.uhd.amoled.wallpapers.best.quality.adapter.CategoryAdapter;
import hd.uhd.amoled.wallpapers.best.quality.model.Category;
import hd.uhd.amoled.wallpapers.best.quality.utils.ThemePreferences;
import hd.uhd.amoled.wallpapers.best.quality.viewmodels.GalleryViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.format.ISODateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoriesFragment extends Fragment {

    private CategoryAdapter adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private Context context;
    /**
     * Full, unfiltered list from the last load; the search filter reads it and reload clears it in
     * place. A database update replaces it with the list that the LiveData delivers.
     */
    private List<Category> categories = new ArrayList<>();
    /**
     * Set while a server fetch is running; while it is set, reload only stops the spinner, so a
     * refresh during a fetch does not start a second one.
     */
    private boolean loading = false;
    private SharedPreferences prefs;
    /**
     * Retries since the last reload, shared by the empty-response and error paths; values 1 to 3
     * each select a mirror, and once it reaches 4 no further retry is made.
     */
    private int retryCount = 0;
    private JsonArrayRequest request;
    /**
     * Address of the next fetch; the retry paths move it through the mirrors and reload sets it
     * back to the first address.
     */
    private String url;
    private RequestQueue requestQueue;
    /**
     * Set on every request, so that onDestroy and reload can cancel them together with cancelAll.
     */
    private String tag = "CategoriesFragment";
    private GalleryViewModel viewModel;
    private View rootView;

    /**
     * Needed for onCreateOptionsMenu to be called, which adds the search and reload items.
     */
    public CategoriesFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_categories, container, false);
        context = getContext();
        // A recreated view gets a new queue, so the old one's threads stop.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        // getContext returns null when the fragment is not attached, so the activity's application
        // context is used in that case.
        if (context != null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        } else {
            requestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
        }
        // First address tried; the retry switch replaces it, and only reload restores it.
        url = "https://wallpaper-api.example/scripts/get_categories.php";
        // A recreated view loads the list again, so it starts from an empty one.
        categories = new ArrayList<>();
        initViews();
        loadCategories();
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.cat_sec_menu, menu);
        try {
            SearchView searchView = (SearchView) menu.findItem(R.id.options_search).getActionView();
            TypedValue typedValue = new TypedValue();

            // Reads the theme's textColor attribute; typedValue.data then holds the resolved
            // colour, which is used for both the search text and its hint.
            getContext().getTheme().resolveAttribute(R.attr.textColor, typedValue, true);

            EditText searchEditText = searchView.findViewById(R.id.search_src_text);
            searchEditText.setTextColor(typedValue.data);
            searchEditText.setHintTextColor(typedValue.data);

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    try {
                        // Spaces are removed from the query and the names, and both are
                        // lower-cased with a fixed locale, so matching does not depend on the
                        // device language; "Dark Sky" becomes "darksky".
                        newText = newText.replace(" ", "").toLowerCase(Locale.ENGLISH);
                        // This local list shadows the field and collects only the matches, so the
                        // field keeps every category for later queries. An empty query matches
                        // every name, because contains("") is true.
                        ArrayList<Category> categories = new ArrayList<>();

                        for (Category category : CategoriesFragment.this.categories) {
                            if (category.getName().replace(" ", "").toLowerCase(Locale.ENGLISH).contains(newText)) {
                                categories.add(category);
                            }
                        }
                        adapter.copyItems(categories);
                    } catch (Exception e) {
                        // Appending "" turns a null exception message into the text "null" before
                        // it is logged.
                        Log.e("AMOLEDLOG", e.getMessage() + "");
                    }
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning false leaves submit to the SearchView's default handling;
                    // filtering has already been done on each text change.
                    return false;
                }
            });
        } catch (Exception e) {
            Log.e("AMOLEDLOG", e.getMessage() + "");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.options_reload) {
            // The item is still passed to super after the reload starts.
            reload();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Cancelled requests do not call their listeners, so no callback reaches the views after
        // this point; stopping the queue then ends its threads.
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
            requestQueue.stop();
        }
        super.onDestroy();
    }

    public void initViews() {
        recyclerView = rootView.findViewById(R.id.recycler_view);

        // Both branches open the same preferences file: newer versions use getContext, older ones
        // use the context saved in onCreateView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            prefs = getContext().getSharedPreferences(
                    getString(R.string.pref_label),
                    Context.MODE_PRIVATE);
        } else {
            prefs = context.getSharedPreferences(
                    getString(R.string.pref_label),
                    Context.MODE_PRIVATE);
        }

        swipeRefresh = rootView.findViewById(R.id.view_refresh);

        try {

            ThemePreferences themePreferences = new ThemePreferences(context);
            // White, orange and yellow themes get a white spinner on a black disc; every other
            // theme gets the reverse.
            if (themePreferences.getTheme().equals(getString(R.string.white_theme)) || themePreferences.getTheme().equals(getString(R.string.orange_theme)) || themePreferences.getTheme().equals(getString(R.string.yellow_theme))) {
                swipeRefresh.setColorSchemeColors(Color.parseColor("#ffffff"));
                swipeRefresh.setProgressBackgroundColorSchemeColor(Color.parseColor("#000000"));
            } else {
                swipeRefresh.setColorSchemeColors(Color.parseColor("#000000"));
                swipeRefresh.setProgressBackgroundColorSchemeColor(Color.parseColor("#ffffff"));
            }

        } catch (Exception e) {
            Log.e("AMOLEDLOG", e.getMessage() + "");
        }

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });

    }

    private void loadCategories() {
        // A missing time falls back to a fixed past instant, which gives a large age. A first run
        // still fetches, because the version defaults of 1 and 0 differ.
        DateTime lastReloadedTime = ISODateTimeFormat
                .dateTime()
                .parseDateTime(prefs.getString("DATABASERELOADEDDATETIME", "1994-12-31T18:20:55.445Z"));

        // The ViewModel is scoped to this fragment, so later calls return the same instance.
        viewModel = new ViewModelProvider(this).get(GalleryViewModel.class);

        // Fetch from the server unless the local database can be used
        if (secondsBetween(DateTime.now(DateTimeZone.getDefault()), lastReloadedTime) < 30 ||
                prefs.getInt("CURRENTDATABASEVERSION", 1) != prefs.getInt("DATABASEVERSION", 0)
                || viewModel.getCategoryCount() < 15) {
            fetchCategories();
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setHasFixedSize(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // requireNonNull throws if the fragment is not attached here, instead of passing
                // null to the adapter.
                adapter = new CategoryAdapter(Objects.requireNonNull(getContext()), "categories");
            } else {
                adapter = new CategoryAdapter(getContext(), "categories");
            }

            recyclerView.setAdapter(adapter);

            // The database path needs no network, so the spinner and the loading flag are cleared
            // at once.
            swipeRefresh.setRefreshing(false);
            loading = false;

            // Observing with the view's lifecycle stops updates when the view is destroyed. Each
            // change also replaces the categories field, so that search filters the stored list.
            viewModel.getAllCategories().observe(getViewLifecycleOwner(), new Observer<List<Category>>() {
                @Override
                public void onChanged(List<Category> storedCategories) {
                    categories = storedCategories;
                    adapter.setItems(storedCategories);
                }
            });
        }
    }

    private void reload() {
        // A running load is left to finish, so only leftover requests are cancelled.
        if (requestQueue != null && !loading) {
            requestQueue.cancelAll(tag);
        }
        url = "https://wallpaper-api.example/scripts/get_categories.php";
        retryCount = 0;

        if (!loading) {

            // The removal is announced with the old size before the list is cleared, while the
            // adapter still counts the items.
            if (categories.size() != 0) {
                adapter.notifyItemRangeRemoved(0, categories.size());
            }

            loading = true;
            // Cleared in place, so any adapter that shares this list sees it empty as well.
            categories.clear();
            loadCategories();
        } else {
            // A fetch is already running, so only the spinner started by the swipe gesture is
            // stopped.
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Returns the whole seconds from start to end; for example, 10:00:00 to 10:00:45 gives 45.
     */
    private int secondsBetween(DateTime end, DateTime start) {
        Duration duration = new Duration(start, end);
        // A start later than the end, as with a clock set back, gives 0, which is below 30 and so
        // makes loadCategories fetch.
        if (duration.getStandardSeconds() > 0) {
            return (int) duration.getStandardSeconds();
        } else {
            return 0;
        }
    }

    public void fetchCategories() {
        // Both are set before the request is queued, so a reload in the meantime sees the fetch as
        // running.
        loading = true;
        swipeRefresh.setRefreshing(true);
        request = new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Cleared first, as on an error; fetchCategories sets both again for a retry.
                swipeRefresh.setRefreshing(false);
                loading = false;
                // An empty array is treated like a failure and goes through the same retry chain
                // as an error.
                if (response.length() < 1) {
                    if (retryCount < 4) {
                        retryCount++;

                        // Switch to the next mirror before retrying
                        switch (retryCount) {
                            case 1:
                                url = "https://wallpaper-mirror.example/scripts/get_categories.php";
                                break;
                            case 2:
                                url = "https://www.wallpaper-api.example/scripts/get_categories.php";
                                break;
                            case 3:
                                url = "https://www.wallpaper-mirror.example/scripts/get_categories.php";
                                break;
                        }

                        try {
                            // Each retry builds a new request with the updated url and adds it to
                            // the queue.
                            fetchCategories();
                        } catch (Exception e) {
                            Log.e("AMOLEDLOG", e.getMessage() + "");
                        }
                    }
                } else {
                    // Only objects that have an id are kept; a missing name falls back to the id
                    // and a missing package_name to "". For example, {"id":"7"} becomes
                    // Category("7", "7", "").
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            JSONObject jsonObject = response.getJSONObject(i);
                            if (jsonObject.has("id")) {
                                if (jsonObject.has("name")) {
                                    if (jsonObject.has("package_name")) {
                                        categories.add(new Category(jsonObject.getString("id"),
                                                jsonObject.getString("name"),
                                                jsonObject.getString("package_name")));
                                    } else {
                                        categories.add(new Category(jsonObject.getString("id"),
                                                jsonObject.getString("name"),
                                                ""));
                                    }
                                } else {
                                    if (jsonObject.has("package_name")) {
                                        categories.add(new Category(jsonObject.getString("id"),
                                                jsonObject.getString("id"),
                                                jsonObject.getString("package_name")));
                                    } else {
                                        categories.add(new Category(jsonObject.getString("id"),
                                                jsonObject.getString("id"),
                                                ""));
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed element is logged and skipped, and the rest of the array
                            // is still read.
                            Log.e("AMOLEDLOG", e.getMessage() + "");
                        }
                    }

                    // Results are appended to categories, which reload has emptied first, and each
                    // successful response builds a fresh adapter around that list.
                    if (categories.size() != 0) {
                        try {

                            recyclerView.setLayoutManager(new LinearLayoutManager(context));

                            // The adapter receives the field's list itself, so the search filter
                            // and reload act on the items it was built from.
                            adapter = new CategoryAdapter(context, categories, "categories");

                            recyclerView.setAdapter(adapter);

                            swipeRefresh.setRefreshing(false);
                            loading = false;

                        } catch (Exception e) {
                            Log.e("AMOLEDLOG", e.getMessage() + "");
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefresh.setRefreshing(false);
                loading = false;

                // The counter is shared with the empty-response path, so one empty reply followed
                // by errors still stops after four retries in total.
                if (retryCount < 4) {
                    retryCount++;
                    // Switch to the next mirror before retrying
                    switch (retryCount) {
                        case 1:
                            url = "https://wallpaper-mirror.example/scripts/get_categories.php";
                            break;
                        case 2:
                            url = "https://www.wallpaper-api.example/scripts/get_categories.php";
                            break;
                        case 3:
                            url = "https://www.wallpaper-mirror.example/scripts/get_categories.php";
                            break;
                    }

                    try {
                        fetchCategories();
                    } catch (Exception e) {
                        Log.e("AMOLEDLOG", e.getMessage() + "");
                    }
                } else {
                    // Once the retries are used up, a message is chosen by error type; any other
                    // VolleyError subtype shows nothing. Each Retry action calls reload, which
                    // resets retryCount to zero.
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
        });
        // With caching off, each attempt asks the server again instead of replaying a stored
        // reply.
        request.setShouldCache(false);
        request.setTag(tag);
        // Volley delivers both listeners on the main thread, so they can update the views
        // directly.
        requestQueue.add(request);
    }

}
