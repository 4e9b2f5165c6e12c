/*
 * Shows wallpaper thumbnails in a RecyclerView grid. Glide loads each one from a fixed thumbnail
 * prefix followed by the wallpaper's getName value, which is its id. A tap stores the adapter's
 * current list in WallpaperCache. It then starts ImageDisplayActivity through the hosting
 * fragment, with the tapped index under the ARRAYPOSITION extra and request code 2, so the result
 * comes back to that fragment. setItems swaps the whole list and redraws every cell.
 */
package hd.uhd.amoled.wallpapers.best.quality.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import hd.uhd.amoled.wallpapers.best.quality.R;
import hd.uhd.amoled.wallpapers.best.quality.activities.ImageDisplayActivity;
import hd.uhd.amoled.wallpapers.best.quality.model.Wallpaper;
import hd.uhd.amoled.wallpapers.best.quality.network.WallpaperCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of wallpaper thumbnails. A tap hands the list to the viewer, which opens at that position
 * and reports the position it ends on (request code 2) to the fragment.
 */
public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.ImageViewHolder> {
    private static final String THUMB_URL = "https://mirror-b.example/images/thumb/";

    /**
     * Used to start the viewer, so that the request code and result go to this fragment and not to
     * its activity.
     */
    private final Fragment fragment;
    private final Context context;
    private List<Wallpaper> items;

    public ImageGridAdapter(Fragment fragment, Context context) {
        this(fragment, context, new ArrayList<Wallpaper>());
    }

    /**
     * Accepts an ArrayList here, while setItems takes any List. Both store the reference as given.
     */
    public ImageGridAdapter(Fragment fragment, Context context, ArrayList<Wallpaper> items) {
        this.fragment = fragment;
        this.context = context;
        this.items = items;
    }

    public void setItems(List<Wallpaper> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Tells the grid that these rows are gone; the caller empties its list afterwards.
     */
    public void removeRange(int start, int count) {
        notifyItemRangeRemoved(start, count);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(context).inflate(R.layout.view_image_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        // The thumbnail address is the constant prefix with the wallpaper id appended. SOURCE
        // keeps the downloaded data in Glide's disk cache, and dontAnimate stops a fade when a
        // recycled cell receives a new image.
        Glide.with(context).load(THUMB_URL + items.get(position).getName())
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).dontAnimate().into(holder.image);
    }

    /**
     * Not static, so the click listener can reach the enclosing adapter's items, context and
     * fragment.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ImageViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.grid_image);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition reflects the adapter's current data. It gives NO_POSITION
                    // while a row is being removed or before a pending layout runs, and a tap in
                    // that state does nothing.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The list goes to WallpaperCache and not into the intent, and it is stored
                    // before the activity starts. ARRAYPOSITION is an index into this same list.
                    WallpaperCache.setPendingWallpapers(items);
                    Intent intent = new Intent(context, ImageDisplayActivity.class);
                    intent.putExtra("ARRAYPOSITION", position);
                    fragment.startActivityForResult(intent, 2);
                }
            });
        }
    }
}
