/*
 * Feeds a ViewPager with wallpaper previews, one inflated page per Wallpaper, loading each image
 * by name from up to four base URLs. Each instantiateItem call first lets pickHostUrls rewrite the
 * four shared host fields from the PREVIEWQUALITY setting and a random draw. It then builds the
 * page's URLs from them and starts a Glide chain in which each failure starts the next request
 * into the same ImageView. The page view itself is the key object returned to the pager, which
 * isViewFromObject and destroyItem rely on.
 */
package hd.uhd.amoled.wallpapers.best.quality.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import hd.uhd.amoled.wallpapers.best.quality.R;
import hd.uhd.amoled.wallpapers.best.quality.hacky.HackyDrawerLayout;
import hd.uhd.amoled.wallpapers.best.quality.model.Wallpaper;

import java.util.ArrayList;
import java.util.Random;

public class ImagePagerAdapter extends PagerAdapter {
    private Context context;

    private ArrayList<Wallpaper> wallpapers = new ArrayList<>();

    private LayoutInflater inflater;
    private int count = 0;

    SharedPreferences preferences;

    /**
     * Base URLs in the order they are tried; every pickHostUrls call rewrites them, so they hold
     * the values picked for the most recently built page.
     */
    private String thirdHostBase;
    private String fourthHostBase;
    private String firstHostBase;
    private String secondHostBase;

    public ImagePagerAdapter(ArrayList<Wallpaper> list, Context context) {
        this.wallpapers = list;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        preferences = context.getSharedPreferences(context.getString(R.string.pref_label), Context.MODE_PRIVATE);
    }

    // Picks the order in which the image hosts are tried; one time in twenty the order is swapped
    private void pickHostUrls() {
        // nextInt(20) yields 0 to 19 and only the value 1 picks the swapped order, which tries the
        // www-prefixed forms of both hosts first; the usual order tries the bare forms first, and
        // the two hosts also trade places between the orders.
        Random r = new Random();
        int i = r.nextInt(20);
        if (i == 1) {
            // A stored value of exactly low picks the thumb folder; high, the default when unset,
            // or any other value picks thumb_HD.
            if (preferences.getString("PREVIEWQUALITY", "high").equals("low")) {
                firstHostBase = "https://www.mirror-a.example/images/thumb/";
                secondHostBase = "https://www.mirror-b.example/images/thumb/";
                thirdHostBase = "https://mirror-a.example/images/thumb/";
                fourthHostBase = "https://mirror-b.example/images/thumb/";
            } else {
                firstHostBase = "https://www.mirror-a.example/images/thumb_HD/";
                secondHostBase = "https://www.mirror-b.example/images/thumb_HD/";
                thirdHostBase = "https://mirror-a.example/images/thumb_HD/";
                fourthHostBase = "https://mirror-b.example/images/thumb_HD/";
            }
        } else {
            if (preferences.getString("PREVIEWQUALITY", "high").equals("low")) {
                firstHostBase = "https://mirror-b.example/images/thumb/";
                secondHostBase = "https://mirror-a.example/images/thumb/";
                thirdHostBase = "https://www.mirror-b.example/images/thumb/";
                fourthHostBase = "https://www.mirror-a.example/images/thumb/";
            } else {
                firstHostBase = "https://mirror-b.example/images/thumb_HD/";
                secondHostBase = "https://mirror-a.example/images/thumb_HD/";
                thirdHostBase = "https://www.mirror-b.example/images/thumb_HD/";
                fourthHostBase = "https://www.mirror-a.example/images/thumb_HD/";
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page root of image_swipe_layout must be a HackyDrawerLayout, or this cast throws
        // ClassCastException.
        container.removeView((HackyDrawerLayout) object);
    }

    @Override
    public int getCount() {
        // A null list gives an empty pager.
        if (wallpapers != null)
            return wallpapers.size();
        else return 0;
    }
    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        final View itemView;

        // attachToRoot is false because the page is added to the container explicitly further
        // down.
        itemView = inflater.inflate(R.layout.image_swipe_layout, container, false);
        final ImageView imageView = itemView.findViewById(R.id.view_pager_image_method2);

        pickHostUrls();
        // The URLs are copied into final locals right after the pick because the host fields are
        // shared and the fallback listeners run later, when other pages may have picked again;
        // each is base plus name, e.g. a thumb base and x.jpg give that base followed by x.jpg.
        final String firstUrl = firstHostBase+wallpapers.get(position).getName();
        final String secondUrl = secondHostBase+ wallpapers.get(position).getName();
        final String thirdUrl = thirdHostBase+wallpapers.get(position).getName();
        final String fourthUrl = fourthHostBase + wallpapers.get(position).getName();

        TextView imagename = itemView.findViewById(R.id.imagename_txview);
        final TextView loadingholder = itemView.findViewById(R.id.tx_loading_holder);
        // This placeholder text is changed only when the last host also fails.
        loadingholder.setText("LOADING");
        imagename.setText(wallpapers.get(position).getName());

        // The wallpaper name label is shown only when count is greater than 1.
        if (count > 1) {
            imagename.setVisibility(View.VISIBLE);
        } else {
            imagename.setVisibility(View.GONE);
        }
        // Each failed load falls back to the next host; after the last one an error is shown
        Glide.with(context).load(firstUrl).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.SOURCE).dontAnimate().dontTransform().listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean first) {
                // Returning true from onException tells Glide the failure is handled, so Glide
                // leaves the target to this listener, which starts the next host's request into
                // the same ImageView.
                Glide.with(context).load(secondUrl).skipMemoryCache(true).dontAnimate().dontTransform().diskCacheStrategy(DiskCacheStrategy.SOURCE).
                        listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean first) {
                                Glide.with(context).load(thirdUrl).skipMemoryCache(true).dontAnimate().dontTransform().diskCacheStrategy(DiskCacheStrategy.SOURCE).
                                        listener(new RequestListener<String, GlideDrawable>() {
                                            @Override
                                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean first) {
                                                Glide.with(context).load(fourthUrl).skipMemoryCache(true).dontAnimate().dontTransform().diskCacheStrategy(DiskCacheStrategy.SOURCE).
                                                        listener(new RequestListener<String, GlideDrawable>() {
                                                            @Override
                                                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean first) {
                                                                loadingholder.setText("LOADING\nERROR");
                                                                return true;
                                                            }

                                                            @Override
                                                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean from, boolean first) {
                                                                return false;
                                                            }
                                                        }).into(imageView);
                                                return true;
                                            }

                                            @Override
                                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean from, boolean first) {
                                                return false;
                                            }
                                        }).into(imageView);
                                return true;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean from, boolean first) {
                                return false;
                            }
                        }).into(imageView);
                return true;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean from, boolean first) {
                // Returning false lets Glide place the loaded drawable into the ImageView as
                // usual.
                return false;
            }
        }).into(imageView);
        // ViewPager expects instantiateItem to attach the page to the container itself.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // True only for the exact view instance built for that page.
        return view == object;
    }

}
