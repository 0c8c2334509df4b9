/*
 * A ViewPager adapter that shows one image per page from a list of Images, in one of two modes
 * chosen by bordersize. With a positive border it inflates the gallery layout, frames the image in
 * white padding and loads it with CustomImageWrapper's extra true flag. With zero it inflates the
 * small square layout and makes each page open GalleryActivity. The gallery gets the whole list as
 * a sticky EventBus event and the tapped index as an intent extra. Every page takes the same width
 * fraction given to the constructor.
 */
package com.evlemex.festyvent;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evlemex.festyvent.model.event.Images;
import com.evlemex.festyvent.tools.SquareImageView;
import com.evlemex.festyvent.tools.bus.ImagesWrapper;
import com.evlemex.festyvent.tools.net.CustomImageWrapper;
import com.evlemex.festyvent.view.gallery.GalleryActivity;
import com.viewpagerindicator.IconPagerAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ImageFrameFragment extends PagerAdapter implements IconPagerAdapter {

    /**
     * Border width in dp. Zero, the default and what the three-argument constructor leaves,
     * selects the small clickable mode; any positive value selects the framed mode.
     */
    private int bordersize=0;
    /**
     * Fraction of the pager width each page takes, returned for every position by getPageWidth;
     * for example 0.5 shows two pages side by side.
     */
    private float pageWidth;
    private LayoutInflater layoutInflater;
    private ArrayList<Images> images;
    private Context context;

    public ImageFrameFragment(Context context,ArrayList<Images> images,float pageWidth,int bordersize) {
        layoutInflater = LayoutInflater.from(context);
        this.images = images;
        this.pageWidth =pageWidth;
        this.bordersize=bordersize;
        this.context=context;
    }
    /**
     * Leaves bordersize at 0, so pages built by this adapter are the small clickable thumbnails.
     */
    public ImageFrameFragment(Context context,ArrayList<Images> images,float pageWidth) {
        layoutInflater = LayoutInflater.from(context);
        this.images = images;
        this.pageWidth =pageWidth;
        this.context=context;

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        ImageView imageView;
        View v;
        // Framed mode: white background plus equal padding on all sides forms the visible border
        // around the image.
        if (bordersize>0){
            v = layoutInflater.inflate(R.layout.fragment_image_gallery, collection, false);
            imageView = (ImageView) v.findViewById(R.id.imageView);
            imageView.setBackgroundResource(R.color.WHITE);

            // Converts the dp border to pixels, e.g. bordersize 5 on a density 2.0 screen gives
            // mDps 10, truncated by the int cast.
            final float scale = context.getResources().getDisplayMetrics().density;
            int mDps =(int) (bordersize * scale);

            imageView.setPadding(mDps, mDps, mDps, mDps);
        }else {
            v = layoutInflater.inflate(R.layout.fragment_image_gallery_small, collection, false);
            // The small layout's image view is cast to SquareImageView, so that layout must hold
            // one under this id.
            imageView = (SquareImageView) v.findViewById(R.id.imageView);
        }



        if (bordersize>0){
            Log.d("ImagesDebug", "Trying to get large image: " + images.get(position).getUri());
            CustomImageWrapper.displayImage(images.get(position).getUri(), imageView, true);
        }else {
            // Only thumbnail pages react to taps; framed pages have no click listener.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Log.d("ImagesDebug","Sending images of size: "+images.size());

                    // The full list travels as a sticky event, while the intent carries only the
                    // tapped position as "clicked_image".
                    EventBus.getDefault().postSticky(new ImagesWrapper(images));
                    Intent intent = new Intent(context, GalleryActivity.class);
                    // Starting an activity from a Context that is not an Activity requires
                    // NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("clicked_image", position);
                    context.startActivity(intent);
                }
            });
            CustomImageWrapper.displayImage(images.get(position).getUri(), imageView);
        }

        ((ViewPager) collection).addView(v, 0);
        // The page view is itself the key object, which is why isViewFromObject compares by
        // identity and destroyItem removes that same view.
        return v;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);
    }

    @Override
    public int getIconResId(int index) {
        // No icons are used; 0 is returned for every index.
        return 0;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Pages carry no title; an empty string is returned for every position.
        return "";
    }

    @Override
    public float getPageWidth(int position) {
        return this.pageWidth;
    }
}
