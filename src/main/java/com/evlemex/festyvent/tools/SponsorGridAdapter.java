/*
 * Supplies a grid of sponsor logo cells, and tapping a cell opens that sponsor's detail screen. A
 * constructor builds the sponsor list once, and nothing later changes it. The list is either
 * filtered from an event's areas for one tab, or taken whole from the sticky SingleEvent or
 * Programme on the default EventBus. getView then reads that list by position to inflate a cell,
 * load the logo and attach the click handler.
 */
package com.evlemex.festyvent.tools;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.event.Areas;
import com.evlemex.festyvent.model.event.SingleEvent;
import com.evlemex.festyvent.model.event.Sponsors;
import com.evlemex.festyvent.model.programme.Programme;
import com.evlemex.festyvent.tools.net.CustomImageWrapper;
import com.evlemex.festyvent.view.event.PerformanceViewActivity;
import com.evlemex.festyvent.view.individualViews.SponsorSlidingDrawer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;

public class SponsorGridAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Sponsors> sponsors;
    /**
     * One listener instance is shared by every logo load started in getView.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private LayoutInflater inflater;
    private String eventID;

    public SponsorGridAdapter(Context context, SingleEvent event, String tabName){
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        ArrayList<Areas> areas = event.getAreasSorted();
        ArrayList<Sponsors> sponsorList = event.getSponsors();
        ArrayList<Sponsors> sponsorsForAreas = new ArrayList<>();
        // Keeps each sponsor whose id matches the sponsor id of an area listed in tabName, in the
        // order of the sorted areas. The contains check drops a sponsor reached again through a
        // second area. For example, areas A (sponsor 5, tabs [tab1]) and B (sponsor 5, tabs [tab1,
        // tab2]) with tabName tab1 give one entry for sponsor 5. If either list is null, the
        // result is an empty list, not null.
        if(areas != null && sponsorList != null){
            for(Areas area : areas){
                if ( Arrays.asList(area.showInTabs()).contains(tabName)){
                    for(Sponsors sponsor : sponsorList){
                        if(sponsor.getId() == area.getSponsorId() && !sponsorsForAreas.contains(sponsor)){
                            sponsorsForAreas.add(sponsor);
                        }
                    }
                }
            }
        }
        this.sponsors = sponsorsForAreas;
    }

    /**
     * Reads sponsors from the sticky event on the default EventBus. A null source behaves like
     * EVENT. If the sticky SingleEvent (for SERIES, the Programme) has not been posted, sponsors
     * stays null and getCount reports 0.
     * eventID is set only on the SingleEvent paths.
     */
    public SponsorGridAdapter(Context context, SponsorSlidingDrawer.SponsorsSource sponsorSource){
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        if (sponsorSource != null){
            switch (sponsorSource){
                case EVENT:
                    SingleEvent event = EventBus.getDefault().getStickyEvent(SingleEvent.class);
                    if(event!=null) {
                        sponsors = event.getSponsors();
                        this.eventID = event.getUid();
                    }
                    break;
                case SERIES:
                    Programme programme = EventBus.getDefault().getStickyEvent(Programme.class);
                    if(programme!=null) {
                        sponsors = programme.getSponsors();
                    }
                    break;
            }
        } else {
            SingleEvent event = EventBus.getDefault().getStickyEvent(SingleEvent.class);
            if(event!=null) {
                sponsors = event.getSponsors();
                this.eventID = event.getUid();
            }
        }
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the grid shows nothing. The EventBus constructor
        // leaves the list null when no sticky event was present.
        return sponsors != null ? sponsors.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return sponsors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Inflates a new cell on each call, with no parent, and hides the title so only the logo
        // shows.
        RelativeLayout itemView = (RelativeLayout) inflater.inflate(R.layout.fragment_performer_sponsors_grid_item, null);
        Text title = (Text) itemView.findViewById(R.id.fragment_performer_sponsors_grid_item_title);
        SquareImageView imageView = (SquareImageView) itemView.findViewById(R.id.fragment_performer_sponsors_grid_item_image);
        title.setVisibility(View.GONE);
        // The logo is loaded only when the sponsor has a SPONSOR_LOGO image with a non-null URI;
        // otherwise the image view keeps whatever its layout defines.
        if (sponsors.get(position).getImage("SPONSOR_LOGO") != null
                && sponsors.get(position).getImage("SPONSOR_LOGO").getUri() != null) {
            CustomImageWrapper.displayImage(sponsors.get(position).getImage("SPONSOR_LOGO").getUri(), imageView, true, animateFirstListener, null, null);
        }
        // On click, reads the sponsor at the captured position and opens PerformanceViewActivity
        // with the sponsor id as performance_id and type "sponsor". These are the same extras
        // TimelineListAdapter sends for ad rows.
        itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent in = new Intent(context, PerformanceViewActivity.class);
                in.putExtra("performance_id", sponsors.get(position).getId());
                in.putExtra("type", "sponsor");
                context.startActivity(in);
            }
        });
        return itemView;
    }
}
