/*
 * Feeds a timeline list of social posts, ads, ad-network slots and month headers, where each
 * SocialItem's type picks the row view. The list is held by reference from the caller. setObjects
 * replaces it and notifies the list view to redraw. Row views are recycled per type, so
 * getItemViewType and getViewTypeCount must agree for the casts in getView to hold.
 */
package com.evlemex.festyvent.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evlemex.festyvent.model.social.SocialItem;
import com.evlemex.festyvent.view.event.PerformanceViewActivity;
import com.evlemex.festyvent.view.event.listviewItems.SocialAdView;
import com.evlemex.festyvent.view.event.listviewItems.SocialItemView;
import com.evlemex.festyvent.view.event.listviewItems.SocialMonthView;

import java.util.ArrayList;
import java.util.List;

public class TimelineListAdapter extends BaseAdapter {

    List<SocialItem> objects = new ArrayList<>();

    String TAGNAME = "EventTimelineAdapter";

    private Context context;


    public TimelineListAdapter(Context context, ArrayList<SocialItem> result) {
        super();
        this.context = context;
        objects = result;
    }

    @Override
    public int getItemViewType(int position) {
        // The type value must lie between 0 and getViewTypeCount() - 1, as BaseAdapter requires.
        return objects.get(position).getType().getValue();
    }

    @Override
    public int getViewTypeCount() {
        //Number of view types.
        return SocialItem.ViewTypes.values().length;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed, not the SocialItem.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // With hasStableIds true, the list view tracks rows by this id across data changes, so ids
        // should not repeat.
        return objects.get(position).getStableId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(final int pos, View inView, ViewGroup parent) {
        View vv = null;
        // When inView is given, it was created for the same view type, which is what makes each
        // cast below match its branch.
        if (objects.get(pos).getType() == SocialItem.ViewTypes.SOCIAL) {
            SocialItemView sv = (SocialItemView) inView;
            if (sv == null) {
                sv = SocialItemView.inflate(parent);
            }
            sv.setItem(objects.get(pos));
            vv = sv;
            // Opens the item's URL with ACTION_VIEW. A failure to parse or start, such as no app
            // handling the URI, is only logged.
            vv.setOnClickListener(new View.OnClickListener()
            {
               @Override
               public void onClick(View v)
               {
                   Uri uri;
                   try{
                       uri = Uri.parse(objects.get(pos).getUrl());
                       Log.d("URI: " , String.valueOf(uri));
                       Intent i = new Intent(Intent.ACTION_VIEW,uri);
                       context.startActivity(i);
                   } catch(Exception e){
                       Log.d("TimelineListAdapter" , "Failed to parse uri for url");
                   }
               }
            });
        }else if(objects.get(pos).getType() == SocialItem.ViewTypes.ADMOB) {
            SocialAdView sv = (SocialAdView) inView;
            if (sv == null) {
                sv = SocialAdView.inflate(parent);
                // The ad-network setup runs only when the view is newly inflated; a recycled ADMOB
                // row keeps its existing ad, and no item is bound to it.
                sv.setAdmob();
            }
            vv = sv;
        }else if(objects.get(pos).getType() == SocialItem.ViewTypes.AD) {
            SocialAdView sv = (SocialAdView) inView;
            if (sv == null) {
                sv = SocialAdView.inflate(parent);
            }
            sv.setItem(objects.get(pos));
            vv = sv;
            // Opens the sponsor screen with the item's stable id as performance_id.
            vv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(context, PerformanceViewActivity.class);
                    in.putExtra("performance_id", objects.get(pos).getStableId());
                    in.putExtra("type", "sponsor");
                    context.startActivity(in);
                }
            });
        }else{
            // Any other type falls through to a month header row.
            SocialMonthView sv = (SocialMonthView) inView;
            if (sv == null) {
                sv = SocialMonthView.inflate(parent);
            }
            sv.setItem(objects.get(pos));
            vv = sv;
        }

        return vv;
    }

    public void setObjects(ArrayList<SocialItem> objects) {
        // Replaces the list reference rather than copying its contents, then triggers a redraw.
        this.objects = objects;
        notifyDataSetChanged();
    }

}
