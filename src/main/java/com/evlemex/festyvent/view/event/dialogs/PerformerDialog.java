/*
 * Shows a title-less dialog for one artist with its name, an image and a list of that artist's
 * performances. onCreate binds the views and then calls setContent, which fills them from the
 * artist given to the constructor. Tapping the header layout opens PerformanceViewActivity for the
 * artist, and the close icon dismisses the dialog. refreshUser passes a user refresh on to the
 * performances adapter, which exists only after onCreate has run.
 */
package com.evlemex.festyvent.view.event.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.event.Artist;
import com.evlemex.festyvent.model.event.Images;
import com.evlemex.festyvent.tools.AnimateFirstDisplayListener;
import com.evlemex.festyvent.tools.PerformersPerformancesListAdapter;
import com.evlemex.festyvent.tools.Text;
import com.evlemex.festyvent.tools.net.CustomImageWrapper;
import com.evlemex.festyvent.view.event.PerformanceViewActivity;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class PerformerDialog extends Dialog implements View.OnClickListener {

    ImageView dialog_item_bgn;
    ImageView dialog_item_close;
    Text dialog_item_title;
    ListView dialog_list;
    RelativeLayout layout;
    Context context;
    /**
     * One listener instance is shared by the image loads of this dialog.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    Artist artist;
    PerformersPerformancesListAdapter performersPerformancesListAdapter;

    /**
     * The artist is only stored here and is read when the dialog is created, so it must be set
     * before show().
     */
    public PerformerDialog(Context ctx, Artist artist) {
        super(ctx);
        context = ctx;
        this.artist = artist;
    }

   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature to be called before setContentView and throws
        // otherwise, so these two lines cannot be swapped.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_performer);

       layout = (RelativeLayout) findViewById(R.id.dialog_performers_list_item_layout);
       dialog_item_bgn = (ImageView) findViewById(R.id.dialog_performers_list_item_image);
       dialog_item_close = (ImageView) findViewById(R.id.dialog_performers_list_item_close);
       dialog_item_title = (Text) findViewById(R.id.dialog_performers_list_item_title);
       dialog_list = (ListView) findViewById(R.id.dialog_performers_performances_list);

       layout.setOnClickListener(this);
       dialog_item_close.setOnClickListener(this);

       // A transparent window background removes the default dialog frame, so only the inflated
       // layout is drawn.
       getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

       setContent();

    }


    public void setContent()
    {

        dialog_item_title.setText(artist.getName());
        // Uses the ARTIST_CELL image first and falls back to BACKGROUND_IMAGE; with neither, the
        // image view keeps whatever the layout gave it.
        Images bgn = artist.getImage("ARTIST_CELL");
        if(bgn == null)
        {
            bgn = artist.getImage("BACKGROUND_IMAGE");
        }
        if(bgn != null)
        {
            CustomImageWrapper.displayImage(bgn.getUri(), dialog_item_bgn, animateFirstListener);
        }


       performersPerformancesListAdapter = new PerformersPerformancesListAdapter(context,artist, this);
       dialog_list.setAdapter(performersPerformancesListAdapter);

        // set listview height

        if(performersPerformancesListAdapter.getCount() > 4)
        {
            // With more than four rows the list is capped at four and a half rows, measured from
            // row 1; for example a 100 px row gives a 450 px list with half of the fifth row
            // showing. measure(0, 0) passes UNSPECIFIED specs, so the row takes its natural
            // height. With four or fewer rows the list keeps its layout height.
            View item = performersPerformancesListAdapter.getView(1, null, dialog_list);
            item.measure(0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (4.5 * item.getMeasuredHeight()));
            dialog_list.setLayoutParams(params);
        }

    }


    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.dialog_performers_list_item_layout: {
                Intent intent = new Intent(context, PerformanceViewActivity.class);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when the dialog's context is
                // not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The activity receives the artist's id under the key "performer_id".
                intent.putExtra("performer_id",artist.getId());
                context.startActivity(intent);
                break;
            }
            case R.id.dialog_performers_list_item_close: {
                Log.d("PerformerDialog", "Closing dialog");
                dismiss();
                break;
            }
        }
    }

    public void refreshUser()
    {
        // Must only be called after onCreate, because the adapter is created in setContent.
        performersPerformancesListAdapter.refreshUser();
    }
}
