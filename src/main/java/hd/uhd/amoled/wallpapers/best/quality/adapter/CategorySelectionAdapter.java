/*
 * Drives a checkbox list of wallpaper categories for auto-download and keeps the choice in two
 * places: the chosen category image names as a string list in PrefsListStore under
 * AUTODOWNLOADSELECTEDCATS, and an editor's-choice mode flag AUTODOWNLOADEDITORSCHOICE in the
 * app's SharedPreferences. The constructor loads the stored list and fills it with the built-in
 * defaults when it is empty. Row clicks change the in-memory list or the flag, write the list back
 * through saveSelectedCategories, and then rebind every row. On rebind, onBindViewHolder works out
 * each checkbox from the flag and the list.
 */
package hd.uhd.amoled.wallpapers.best.quality.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import hd.uhd.amoled.wallpapers.best.quality.LiveWallpaperService;
import hd.uhd.amoled.wallpapers.best.quality.R;
import hd.uhd.amoled.wallpapers.best.quality.model.Category;
import hd.uhd.amoled.wallpapers.best.quality.utils.PrefsListStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CategorySelectionAdapter extends RecyclerView.Adapter<CategorySelectionAdapter.CategoryViewHolder> {


    private LayoutInflater inflater;
    private List<Category> categories = new ArrayList<>();
    private PrefsListStore storage;

    private ArrayList<String> selectedCategories = new ArrayList<>();
    /**
     * Twenty-four image names, used when the stored list is empty and by resetToDefaultCategories;
     * a row counts as selected when a stored name contains its Category image, so these must match
     * those image names.
     */
    private String[] defaultCategories = {"abstract.jpg","animals.jpg","architecture.jpg","texture.jpg","flowers.jpg","macro.jpg",
            "avenue.jpg","bokeh.jpg","lights.jpg","nature.jpg","ocean.jpg","space.jpg","sihouette.jpg","men.jpg","women.jpg","minimal.jpg","misc.jpg",
            "vehicles.jpg","fireworks.jpg","candles.jpg","fire.jpg","music.jpg","food.jpg","materialdesign.jpg"};
    private SharedPreferences pref;

    public CategorySelectionAdapter(Context context, List<Category> list) {
        pref = context.getSharedPreferences(context.getString(R.string.pref_label), Context.MODE_PRIVATE);
        storage = new PrefsListStore(context.getApplicationContext());
        selectedCategories = storage.getStringList("AUTODOWNLOADSELECTEDCATS");
        // An empty stored list, as on first run, is filled with all defaults and written back at
        // once, so later reads return them.
        if (selectedCategories.size() == 0) {
            selectedCategories.addAll(Arrays.asList(defaultCategories));
            saveSelectedCategories(selectedCategories);
        }

        this.categories = list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // Notify adapter on main thread
    private void notifyOnMainThread() {
        // Posting to the main looper runs the full rebind on the UI thread after the current
        // callback returns, whichever thread calls this.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    private void resetLiveWallpaperFlag() {
        LiveWallpaperService.downloadReady = false;
    }

    /**
     * The live wallpaper flag is cleared even if storage is null; storage is assigned in the
     * constructor before the first call.
     */
    private void saveSelectedCategories(ArrayList<String> categoriesList) {
        if (storage != null) {
            storage.putStringList("AUTODOWNLOADSELECTEDCATS", categoriesList);
        }
        resetLiveWallpaperFlag();
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder categoryViewHolder, int i) {
        // The editor's-choice row gets a fixed label instead of its category title.
        if (categories.get(categoryViewHolder.getAdapterPosition()).getImage().contains("editorschoice.jpg")) {
            categoryViewHolder.checkBox.setText("Only Editor's Choice");

        } else {
            categoryViewHolder.checkBox.setText(categories.get(categoryViewHolder.getAdapterPosition()).getTitle());

        }
        // Outside editor's-choice mode the box is checked if any stored name contains this row's
        // image; the unchecked state is set only when the last entry is reached with no match,
        // e.g. with [nature.jpg, ocean.jpg] the ocean row is checked at m=1 and a space row is
        // unchecked at m=1.
        if (!pref.getBoolean("AUTODOWNLOADEDITORSCHOICE", false)) {
            for(int m=0; m<selectedCategories.size();m++){
                if(selectedCategories.get(m).contains(categories.get(i).getImage())){
                    categoryViewHolder.checkBox.setChecked(true);
                    break;
                } else {
                    if(m==selectedCategories.size()-1) {
                        categoryViewHolder.checkBox.setChecked(false);
                    }
                }
            }

        } else {
            // In editor's choice mode only that entry is checked
            if (categories.get(categoryViewHolder.getAdapterPosition()).getImage().contains("editorschoice.jpg")) {
                categoryViewHolder.checkBox.setChecked(true);
            } else {
                categoryViewHolder.checkBox.setChecked(false);
            }
        }

    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new CategoryViewHolder(inflater.inflate(R.layout.view_categories_selection, viewGroup, false));
    }

    /**
     * Turns editor's-choice mode off, refills the list in place with the defaults, saves it and
     * rebinds all rows.
     */
    public void resetToDefaultCategories() {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("AUTODOWNLOADEDITORSCHOICE", false);
        editor.apply();
        selectedCategories.clear();
        selectedCategories.addAll(Arrays.asList(defaultCategories));
        saveSelectedCategories(selectedCategories);
        notifyOnMainThread();
    }

    @Override
    public int getItemCount() {
        List<Category> list = this.categories;
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        public CheckBox checkBox;

        public CategoryViewHolder(View view) {
            super(view);
            this.checkBox = view.findViewById(R.id.checkBox);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The guard skips clicks that arrive while the row has no adapter position or
                    // when no category list is set.
                    int adapterPosition = CategoryViewHolder.this.getAdapterPosition();
                    if (adapterPosition != RecyclerView.NO_POSITION && categories != null && categories.size() >= adapterPosition) {
                        // Branches on the checkbox's current state; checking the editor's-choice
                        // row only sets the flag and leaves the stored list untouched, so that
                        // list can be restored later.
                        if (checkBox.isChecked()) {
                            if (categories.get(adapterPosition).getImage().contains("editors")) {
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putBoolean("AUTODOWNLOADEDITORSCHOICE", true);
                                editor.apply();
                            } else {
                                // Leaving editor's choice mode starts a fresh selection
                                if(pref.getBoolean("AUTODOWNLOADEDITORSCHOICE", false)){
                                    SharedPreferences.Editor editor = pref.edit();
                                    editor.putBoolean("AUTODOWNLOADEDITORSCHOICE", false);
                                    editor.apply();
                                    selectedCategories.clear();
                                }
                                selectedCategories.add(categories.get(adapterPosition).getImage());
                                saveSelectedCategories(selectedCategories);

                            }
                        } else {
                            if (categories.get(adapterPosition).getImage().contains("editors")) {
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putBoolean("AUTODOWNLOADEDITORSCHOICE", false);
                                editor.apply();
                                // Switching editor's-choice off reloads the persisted list, which
                                // turning the mode on never changed, so the earlier selection
                                // returns; saving it again clears the live wallpaper flag.
                                selectedCategories = storage.getStringList("AUTODOWNLOADSELECTEDCATS");
                                saveSelectedCategories(selectedCategories);
                            } else {
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putBoolean("AUTODOWNLOADEDITORSCHOICE", false);
                                editor.apply();
                                // List.remove(Object) deletes only the first entry equal to this
                                // image name.
                                selectedCategories.remove(categories.get(adapterPosition).getImage());
                                // At least one category always stays selected
                                if(selectedCategories.size()==0) {
                                    // For example, with only nature.jpg selected, unchecking
                                    // nature empties the list, so nature.jpg is added back and the
                                    // row shows checked after the rebind.
                                    selectedCategories.add(categories.get(adapterPosition).getImage());
                                }
                                saveSelectedCategories(selectedCategories);
                            }
                        }
                        // Every row is rebound because a change of mode alters the checked state
                        // of all rows, not just this one.
                        notifyOnMainThread();
                    }
                }

            });
        }
    }
}
