/*
 * Card for one performance or artist inside a My Festival entry, with a middle image, a bold name,
 * a going icon and an optional performer icon. The string setModel fills only the pieces passed
 * in. The Performances and Artist overloads tint the going icon with the area colour and make the
 * whole card open PerformanceViewActivity. The performance version passes performance_id and the
 * artist version passes performer_id. Each setModel calls setPerformerImage at the end.
 */
package com.evlemex.festyvent.view.individualViews;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evlemex.festyvent.FestyventApplication;
import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.event.Artist;
import com.evlemex.festyvent.model.event.Images;
import com.evlemex.festyvent.model.event.Performances;
import com.evlemex.festyvent.model.event.SingleEvent;
import com.evlemex.festyvent.tools.AnimateFirstDisplayListener;
import com.evlemex.festyvent.tools.ImageScaleToFit;
import com.evlemex.festyvent.tools.Text;
import com.evlemex.festyvent.tools.net.CustomImageWrapper;
import com.evlemex.festyvent.view.event.PerformanceViewActivity;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

public class MyFestivalEventView extends LinearLayout {
    private LinearLayout container;
    private Text eventTitle;
    private Text eventName;
    private ImageView middleImage;
    private ImageView eventGoingImage;
    private ImageView performerImage;
    private ImageLoadingListener imageLoadingListener = new AnimateFirstDisplayListener();

    public MyFestivalEventView(Context context) {
        super(context);
        init();
    }

    public MyFestivalEventView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyFestivalEventView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MyFestivalEventView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.my_festival_event, this);

        //get views
        container = (LinearLayout)findViewById(R.id.mf_event_container);
        middleImage = (ImageView)findViewById(R.id.mf_event_middle_image);
        eventGoingImage = (ImageView)findViewById(R.id.mf_event_going);
        eventTitle = (Text)findViewById(R.id.mf_event_title);
        eventName = (Text)findViewById(R.id.mf_event_name);
        // The name is made bold once here, so every setModel overload shows it bold.
        eventName.makeBold();
        performerImage = (ImageView)findViewById(R.id.mf_event_performer_image);
    }

    /**
     * A null argument leaves that view as it was, except bgColor, which falls back to a fixed
     * colour. The image is scaled to fit the container instead of loaded directly.
     */
    public void setModel(String title, String name, String bgColor, String imageUrl) {
        if(title != null) eventTitle.setText(title);
        if(name != null) eventName.setText(name);
        if(imageUrl != null) {
            ImageScaleToFit scaller = new ImageScaleToFit(container, middleImage, imageUrl, 0 , 0, 0);
            scaller.scale();
        }
        if(bgColor != null) eventGoingImage.setBackgroundColor(Color.parseColor(bgColor));
        else eventGoingImage.setBackgroundColor(Color.parseColor("#8c0032"));

        setPerformerImage();
    }


    private void setPerformerImage(){
        // The performer icon is replaced only in the silver app, and only when the sticky
        // SingleEvent has a theme with a non-empty PERFORMERS override. getMenuOverrideIcon must
        // not return null, since isEmpty is called on it.
        if(FestyventApplication.isSilverApp()){

            SingleEvent event = EventBus.getDefault().getStickyEvent(SingleEvent.class);
            if(event != null && event.getTheme() != null && !event.getTheme().getMenuOverrideIcon("PERFORMERS").isEmpty()) {
                String menuOverride = event.getTheme().getMenuOverrideIcon("PERFORMERS");
                CustomImageWrapper.displayImage(menuOverride, performerImage);
            }
        }
    }


    /**
     * color must not be null. An empty string skips the tint and leaves the going icon and its
     * background as they were.
     */
    public void setModel(final Performances performance, String color) {

        Images img = performance.getArtistCellImage();
        if(img!= null)
            CustomImageWrapper.displayImage(img.getUri(), middleImage);
        eventName.setText(performance.getName());
        if(color.length() > 0){
            //if we have color then tint the icon with it and set a white background
            Drawable myIcon = this.getContext().getResources().getDrawable( R.drawable.event_going_white );
            // mutate gives this drawable its own state, so the tint does not spread to other
            // drawables loaded from the same resource. MULTIPLY turns the icon's white parts into
            // the given colour, so #FF0000 gives a red icon.
            myIcon.mutate().setColorFilter(Color.parseColor(color), PorterDuff.Mode.MULTIPLY);
            eventGoingImage.setImageDrawable(myIcon);
            eventGoingImage.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }

        //Set icon
        setPerformerImage();

        //set click
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), PerformanceViewActivity.class);
                // The target activity gets a performance id here and a performer id in the Artist
                // overload, so it must look up the extra that is present.
                i.putExtra("performance_id", performance.getId());
                getContext().startActivity(i);
            }
        });
    }

    public void setModel(final Artist artist, String color) {

        // The artist cell image is looked up by the ARTIST_CELL key. If there is none, the middle
        // image is left as it was.
        Images img = artist.getImage("ARTIST_CELL");
        if(img!= null)
            CustomImageWrapper.displayImage(img.getUri(), middleImage);
        eventName.setText(artist.getName());

        if(color.length() > 0){
            //if we have color then tint the icon with it and set a white background
            Drawable myIcon = this.getContext().getResources().getDrawable( R.drawable.event_going_white );
            myIcon.mutate().setColorFilter(Color.parseColor(color), PorterDuff.Mode.MULTIPLY);
            eventGoingImage.setImageDrawable(myIcon);
            eventGoingImage.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }

        //Set the icon
        setPerformerImage();

        //set click
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), PerformanceViewActivity.class);
                // Unlike the performance click, this intent adds FLAG_ACTIVITY_NEW_TASK before
                // starting the activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("performer_id", artist.getId());
                getContext().startActivity(intent);
            }
        });
    }
}
