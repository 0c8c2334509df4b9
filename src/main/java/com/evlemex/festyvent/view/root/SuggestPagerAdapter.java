/*
 * Feeds a ViewPager with one page per suggested event, each showing the event's thumbnail and
 * name. Pages are built on demand in instantiateItem and removed in destroyItem, with the page
 * view itself used as the key. Tapping a page posts a sticky ApplicationLevel(false) and opens the
 * event view with the event's id, images and name as extras. updateEvents swaps in a new list, and
 * because every position reports as changed, the pager rebuilds all pages.
 */
package com.evlemex.festyvent.view.root;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.search.Events;
import com.evlemex.festyvent.tools.AnimateFirstDisplayListener;
import com.evlemex.festyvent.tools.Text;
import com.evlemex.festyvent.tools.bus.ApplicationLevel;
import com.evlemex.festyvent.tools.net.CustomImageWrapper;
import com.evlemex.festyvent.view.event.EventViewActivity;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.viewpagerindicator.IconPagerAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Also serves a page indicator through getIconResId.
 */
public class SuggestPagerAdapter extends PagerAdapter implements IconPagerAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    /**
     * Must not be null, since getCount and instantiateItem read it directly; it is only replaced
     * whole by updateEvents, never edited in place here.
     */
    ArrayList<Events> events;

    public SuggestPagerAdapter(Context context, ArrayList<Events> events) {
        this.context = context;
        this.events = events;
        inflater = LayoutInflater.from(context);
    }

    /**
     * _events must not be null, because its size is logged. notifyDataSetChanged makes the pager
     * read getCount again and, through getItemPosition, build its pages again.
     */
    public void updateEvents(ArrayList<Events> _events) {
        Log.d("SuggestedPagerAdapter", "Updating with events: " + _events.size());
        events = _events;
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // A built page shows the event it was built for, so each is built again for the new list.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        // attachToRoot is false because the view is added to the pager explicitly, at index 0,
        // before returning.
        View view = inflater.inflate(R.layout.root_gallery_item, collection, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.tabImageView);
        Text textView = (Text) view.findViewById(R.id.tabTextView);

        // final so the click listener keeps the event this page was built for, even after the list
        // is swapped.
        final Events event = events.get(position);
        // Without a thumbnail the image view keeps whatever the layout gives it.
        if (event.getThumbnailImage() != null) {
            CustomImageWrapper.displayImage(event.getThumbnailImage(), imageView, true);
        }
        // getName must not be null; an empty name hides the text with INVISIBLE, which keeps its
        // layout space.
        if (event.getName().isEmpty()) {
            textView.setVisibility(View.INVISIBLE);
        } else {
            textView.setText(event.getName());
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, EventViewActivity.class);
                intent.putExtra("event_id", event.getUid());
                intent.putExtra("event_thumbnail_image", event.getThumbnailImage());
                intent.putExtra("event_image", event.getImage());
                intent.putExtra("event_name", event.getName());
                // Posted before startActivity, so the sticky value is already on the bus when the
                // event screen starts.
                EventBus.getDefault().postSticky(new ApplicationLevel(false));
                context.startActivity(intent);
            }
        });

        ((ViewPager) collection).addView(view, 0);

        // The view is its own key, which isViewFromObject checks by identity.
        return view;
    }

    @Override
    public int getIconResId(int index) {
        // Every page uses the same selector icon regardless of index.
        return R.drawable.root_pager_indicator_selector;
    }


    /**
     * The key is the view returned by instantiateItem, so it can be removed from the pager
     * directly.
     */
    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // All pages have empty titles.
        return "";
    }

    @Override
    public float getPageWidth(int position) {
        // Each page fills the full pager width, so exactly one event shows at a time.
        return 1f;
    }
}
