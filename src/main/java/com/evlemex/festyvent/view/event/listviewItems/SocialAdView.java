/*
 * Builds one timeline list row that shows either a sponsor image or a Google native express ad.
 * Each constructor chains to the three-argument one, which inflates the row layout into this view
 * and caches its children, so those fields are set before either setter runs. An adapter gets a
 * row from the static inflate method, then calls setItem for a sponsor entry or setAdmob to swap
 * the sponsor images for an ad that loads into the same wrapper.
 */
package com.evlemex.festyvent.view.event.listviewItems;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.event.Images;
import com.evlemex.festyvent.model.event.Sponsors;
import com.evlemex.festyvent.model.social.SocialItem;
import com.evlemex.festyvent.tools.Text;
import com.evlemex.festyvent.tools.net.CustomImageWrapper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

public class SocialAdView extends RelativeLayout {

    /**
     * Kept from construction for string lookups, the window service and building the ad view.
     */
    Context context;

    ImageView sponsor_logo;
    ImageView sponsor_logo_large;
    ImageView sponsor_logo_medium;

    NativeExpressAdView mNativeExpressAdView;
    LinearLayout sponsor_wrapper;
    Text textView;

    public SocialAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);

        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.adapter_timeline_list_item_ad, this, true);
        setupChildren();
    }

    public SocialAdView(Context c) {
        this(c, null);
    }

    public SocialAdView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    /**
     * The wrapper layout's root must be a SocialAdView or the cast throws ClassCastException;
     * attachToRoot is false, so the caller adds the row to the parent itself.
     */
    public static SocialAdView inflate(ViewGroup parent) {
        SocialAdView itemView = (SocialAdView)LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_timeline_list_item_ads_wrapper, parent, false);
        return itemView;
    }

    /**
     * Runs once from the constructor after inflation; the label always reads the ad string, in
     * bold at size 22.
     */
    private void setupChildren() {
        sponsor_logo = (ImageView)findViewById(R.id.timeline_list_sponsor_item_image);
        sponsor_logo_large = (ImageView)findViewById(R.id.timeline_list_sponsor_item_large);
        sponsor_logo_medium = (ImageView)findViewById(R.id.timeline_list_sponsor_item_medium);
        sponsor_wrapper = (LinearLayout)findViewById(R.id.times_list_item_linear_wrapper);

        textView = (Text)findViewById(R.id.times_list_item_hour);
        textView.makeBold();
        textView.setTextSize(22f);
        textView.setText(context.getString(R.string.ad));
    }

    /**
     * Divides by densityDpi / 160, the pixels per density-independent pixel; for example 1080 px
     * on a 480 dpi screen gives 1080 / 3 = 360 dp.
     */
    public static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    /**
     * Hides the three sponsor images and the label, then adds a new ad view to the wrapper and
     * starts loading it.
     */
    public void setAdmob() {

        sponsor_logo.setVisibility(GONE);
        sponsor_logo_large.setVisibility(GONE);
        sponsor_logo_medium.setVisibility(GONE);
        textView.setVisibility(GONE);

        mNativeExpressAdView = new NativeExpressAdView(context);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // The cast needs the wrapper's parent to be a RelativeLayout; its side margins come off
        // the screen width so the ad fits inside the wrapper. Example: a 1080 px screen with 16 px
        // margins leaves 1048 px, which at 480 dpi is 349.33 dp.
        RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams)sponsor_wrapper.getLayoutParams());
        width = width - layoutParams.leftMargin - layoutParams.rightMargin;
        float dp = convertPixelsToDp(width, context);
        // AdSize takes dp, so the width is converted first and truncated by the int cast (349.33
        // becomes 349), with a height of 150.
        mNativeExpressAdView.setAdSize(new AdSize((int)dp, 150));

        mNativeExpressAdView.setAdUnitId(context.getResources().getString(R.string.admob_native));

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        sponsor_wrapper.addView(mNativeExpressAdView);
        mNativeExpressAdView.loadAd(adRequestBuilder.build());

        Log.d("SponsorAdView", "Adding sponsor to list");
    }

    /**
     * item must be a Sponsors instance or the cast throws ClassCastException; the role of its ad
     * image picks which of the three image views shows it.
     */
    public void setItem(SocialItem item) {

        Sponsors sponsor = (Sponsors)item;
        Images image = sponsor.getAds();

        ImageView thisImage = null;

        // All three are hidden first so a recycled row keeps no image from its previous role; a
        // role outside the three cases leaves the row with no image.
        sponsor_logo.setVisibility(GONE);
        sponsor_logo_large.setVisibility(GONE);
        sponsor_logo_medium.setVisibility(GONE);

        switch (image.getRole()) {
            case "SPONSOR_ADSMALL":
                thisImage = sponsor_logo;
                break;
            case "SPONSOR_ADFULL":
                thisImage = sponsor_logo_large;
                break;
            case "SPONSOR_ADMEDIUM":
                thisImage = sponsor_logo_medium;
                break;
        }

        if(thisImage != null) {
            thisImage.setVisibility(VISIBLE);
            CustomImageWrapper.displayImage(image.getUri(), thisImage, true);
        }
    }
}
