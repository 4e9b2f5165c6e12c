/*
 * Binds a list of Category objects to RecyclerView rows, and each row shows only the category's
 * title, which getName returns. The list can be replaced by reference with setItems, or replaced
 * by a private copy with copyItems. Both of them redraw every row through notifyDataSetChanged.
 * The type argument taken by both constructors is never stored.
 */
package hd.uhd.amoled.wallpapers.best.quality.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hd.uhd.amoled.wallpapers.best.quality.R;
import hd.uhd.amoled.wallpapers.best.quality.model.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists categories by name. Its callers also pass a type that names their screen; the list
 * does not need it.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    private final Context context;
    /**
     * Not final, because setItems and copyItems replace the whole reference. A null list shows
     * zero rows through getItemCount instead of throwing.
     */
    private List<Category> items;

    public CategoryAdapter(Context context, String type) {
        this(context, new ArrayList<Category>(), type);
    }

    public CategoryAdapter(Context context, List<Category> items, String type) {
        this.context = context;
        // The caller's list is kept by reference, so a later change to it appears only after the
        // next notify call.
        this.items = items;
    }

    public void setItems(List<Category> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Shows a copy, so that the caller's list stays whole when it is filtered again.
     */
    public void copyItems(List<Category> items) {
        // Only the list is copied. The Category objects in it are still shared with the caller.
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. Passing parent still
        // lets the inflater build layout params from it.
        return new CategoryViewHolder(LayoutInflater.from(context).inflate(R.layout.view_category, parent, false));
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        // getName returns the category's title, not its id.
        holder.name.setText(items.get(position).getName());
    }

    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        CategoryViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.category_name);
        }
    }
}
