/*
 * Builds one timeline row for a social post: a day-and-time stamp, an optional picture, a network
 * icon with an optional handle, and optional HTML text. Every constructor chains to the
 * three-argument one, which inflates the layout and caches its children. setItem then fills each
 * part from one SocialItem and sets visibility on each pass, so a recycled row does not keep the
 * previous post's picture or text.
 */
package com.evlemex.festyvent.view.event.listviewItems;

import android.content.Context;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.social.SocialItem;
import com.evlemex.festyvent.tools.SquareImageView;
import com.evlemex.festyvent.tools.Text;
import com.evlemex.festyvent.tools.net.CustomImageWrapper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SocialItemView extends RelativeLayout {

    ImageView mImageView;
    ImageView mSmallImage;
    LinearLayout mTextLay;
    Text mText;
    Text mTextHandle;
    Text mPostTime;

    public SocialItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
        LayoutInflater.from(context).inflate(R.layout.adapter_timeline_list_item_social, this, true);
        setupChildren();
    }

    public SocialItemView(Context c) {
        this(c, null);
    }

    public SocialItemView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    /**
     * The wrapper layout's root must be a SocialItemView or the cast throws; it is not attached,
     * so the caller adds it to the parent.
     */
    public static SocialItemView inflate(ViewGroup parent) {
        SocialItemView itemView = (SocialItemView)LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_timeline_list_item_social_wrapper, parent, false);
        return itemView;
    }

    private void setupChildren() {

        mPostTime = (Text)findViewById(R.id.times_list_item_hour);
        mPostTime.makeBold();

        mSmallImage = (ImageView)findViewById(R.id.timiline_media_list_thumbnail);
        mImageView = (SquareImageView)findViewById(R.id.timeline_list_item_image);
        mTextLay = (LinearLayout)findViewById(R.id.timeline_list_item_text_layout);
        mText = (Text)findViewById(R.id.timeline_list_item_text);
        mTextHandle = (Text)findViewById(R.id.timeline_list_item_text_handle);
    }

    public void setItem(SocialItem item) {

        // Post time
        Calendar c = Calendar.getInstance();
        c.setTime(item.getDate());
        // Gives the short day name and day of month, a line break, then 24-hour time, e.g. "Mon
        // 05\n14:30"; the day name follows the default locale.
        String timePost = new SimpleDateFormat("EE dd'\n'HH:mm").format(c.getTime());

        if(!DateFormat.is24HourFormat(getContext())) {
            // On a device set to a 12-hour clock the same moment reads "Mon 05\n2:30PM".
            timePost = new SimpleDateFormat("EE dd'\n'h:mma").format(c.getTime());
        }

        mPostTime.setText(timePost);

        // Image
        ImageLoader.getInstance().cancelDisplayTask(mImageView);
        // The pending-load cancel just above stops an earlier post's picture from landing in this
        // recycled view; a null or empty image address hides the picture instead.
        if(item.getImage() != null && item.getImage().length() > 0) {

            mImageView.setVisibility(VISIBLE);
            CustomImageWrapper.displayImage(item.getImage(), mImageView, true);

        } else {
            mImageView.setVisibility(GONE);
        }

        // Icon and handle
        switch(item.getIcon()) {

            // Only Twitter shows the handle, in bold; the other three networks hide it.
            case "twitter":

                mSmallImage.setImageResource(R.drawable.timeline_twitter);
                mTextHandle.setText(item.getHandle());
                mTextHandle.makeBold();
                mTextHandle.setVisibility(VISIBLE);
                break;

            case "fb":

                mSmallImage.setImageResource(R.drawable.timeline_facebook);
                mTextHandle.setVisibility(GONE);
                break;

            case "instagram":

                mSmallImage.setImageResource(R.drawable.timeline_instagram);
                mTextHandle.setVisibility(GONE);
                break;

            case "tumblr":

                mSmallImage.setImageResource(R.drawable.timeline_tumblr);
                mTextHandle.setVisibility(GONE);
                break;

            default:

                // An unknown icon name only logs, so the icon and handle stay as this recycled
                // view last showed them.
                Log.e("TimelineListAdapter", "Icon not recognised");
                break;
        }

        // Text
        if(item.getText() != null && item.getText().length() > 0) {

            // The text is parsed as HTML so markup renders as styling rather than raw tags; null
            // or empty text hides the whole text block.
            mText.setText(Html.fromHtml(item.getText()));
            mTextLay.setVisibility(VISIBLE);

        } else {

            mTextLay.setVisibility(GONE);
        }
    }
}
