/*
 * A panel view that switches between three modes sharing one list and one button bar: distances to
 * map locations, a single-choice "who can find me" list, and an add-pin mode with only the
 * buttons. Each set...Panel method shows and hides the parts for its mode, and the distances mode
 * also swaps the list's adapter and click handler. Button taps go out through OnButtonClick as
 * cancel or OK, distance taps through OnDistanceClickListener with the tapped location, and
 * onMeasure caps the panel's height at 300 dp.
 */
package com.evlemex.festyvent.view.individualViews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.event.LocationDistance;
import com.evlemex.festyvent.model.event.MapLocations;
import com.evlemex.festyvent.tools.ActionCancelOk;
import com.evlemex.festyvent.view.event.DistancesPanelAdapter;

import java.util.List;

public class DistancesPanel extends RelativeLayout implements View.OnClickListener {

    /**
     * Shared by the choice list set up in init and the distances list from setDistancePanel; it
     * shows whichever adapter was set last.
     */
    private ListView lvHiddenPanel;
    private RelativeLayout closeDoneHolder;
    private RelativeLayout btnCLose;
    private RelativeLayout btnDone;
    private TextView tvDragToMove;
    private TextView tvDone;
    private LinearLayout distancedWhoCanFindMe;
    private ImageView distancedWhoCanFindMeIcon;
    /**
     * Receives cancel or OK from the two buttons; while null, taps are ignored.
     */
    private OnButtonClick mListener;

    /**
     * Non-null only between setDistancePanel and destroyAdapter, which notifyDataSetChanged relies
     * on.
     */
    private DistancesPanelAdapter distancesPanelAdapter;

    private TextView tvClose;
	private ImageView btnNextIcon;
	private ImageView btnCloseIcon;
	private OnDistanceClickListener distanceClickListener;

    /**
     * Height cap in pixels used by onMeasure, set once in init.
     */
    private int maxHeight;

	public DistancesPanel(Context context) {
		super(context);
        init();
	}
	
	public DistancesPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
        init();
	}

	public DistancesPanel(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
        init();
	}

	public DistancesPanel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
        init();
	}

    /**
     * Called by every constructor, so all four build the same children, height cap and listeners.
     */
    private void init() {

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.distances_panel, this);

        lvHiddenPanel = (ListView)findViewById(R.id.distances_panel_lv);
        closeDoneHolder = (RelativeLayout)findViewById(R.id.distances_panel_btn_holder);
        btnCLose = (RelativeLayout)findViewById(R.id.distances_panel_btn_close);
        btnDone = (RelativeLayout)findViewById(R.id.distances_panel_btn_done);
        tvDragToMove = (TextView)findViewById(R.id.distances_panel_drag_to_move);
        tvDone = (TextView)findViewById(R.id.distances_panel_tv_done);
        distancedWhoCanFindMe = (LinearLayout)findViewById(R.id.distances_panel_who_can_find_me);
        distancedWhoCanFindMeIcon = (ImageView)findViewById(R.id.distances_panel_who_can_find_me_icon);
        tvClose = (TextView)findViewById(R.id.distances_panel_tv_close);
        btnNextIcon = (ImageView) findViewById(R.id.distances_panel_btn_done_icon);
        btnCloseIcon = (ImageView) findViewById(R.id.distances_panel_btn_close_icon);

        float scale = getContext().getResources().getDisplayMetrics().density;
        // Converts 300 dp to pixels, rounded by the + 0.5f: density 2.0 gives 600.5, cast to 600;
        // density 1.5 gives 450.
        maxHeight = (int) (300 * scale + 0.5f);

        // My visibility list
        lvHiddenPanel.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        String[] choices = getContext().getResources().getStringArray(R.array.who_can_find_me);
        // The row order of this string array is what setWhoCanFindMePanel's indices 0, 1 and 2
        // refer to.
        lvHiddenPanel.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, choices));
        lvHiddenPanel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the tapped row as checked so getWhoCanFindMeChoice reports it.
                lvHiddenPanel.setItemChecked(position, true);

            }
        });

        setListeners();
    }
	
	private void setListeners() {
        btnCLose.setOnClickListener(this);
        btnDone.setOnClickListener(this);
    }
	
	/**
	 * Replaces the list's adapter and click handler with the distances ones and hides the button
	 * bar and the who-can-find-me header.
	 */
	public void setDistancePanel(final List<LocationDistance> lsLocationDistances) {
        closeDoneHolder.setVisibility(GONE);
        lvHiddenPanel.setVisibility(VISIBLE);
        distancedWhoCanFindMe.setVisibility(GONE);
		distancesPanelAdapter = new DistancesPanelAdapter(
				getContext(), R.layout.distances_panel_row, lsLocationDistances);
        lvHiddenPanel.setAdapter(distancesPanelAdapter);
        lvHiddenPanel.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                if (distanceClickListener != null) {
                    // position indexes the list passed to this call, captured by the handler.
                    distanceClickListener.onDistanceClick(parent, view, lsLocationDistances.get(position).getLocation());
                }
            }
        });
	}

    /**
     * btnColor must be a string Color.parseColor accepts, such as "#FF8800", or it throws
     * IllegalArgumentException; the list keeps its current adapter and rows are checked by index.
     */
    public void setWhoCanFindMePanel(String btnColor, String eventVisibility, String textColor) {

        tvDragToMove.setVisibility(GONE);
        lvHiddenPanel.setVisibility(VISIBLE);
        distancedWhoCanFindMe.setVisibility(VISIBLE);
        tvDone.setText(R.string.done);
        closeDoneHolder.setVisibility(VISIBLE);
        closeDoneHolder.setBackgroundColor(Color.parseColor(btnColor));

        // VISIBLE, PERMISSION and HIDDEN map to rows 0, 1 and 2; any other value falls back to row
        // 1, the same as PERMISSION.
        if(eventVisibility.equals("VISIBLE")) {
            lvHiddenPanel.setItemChecked(0, true);
        } else if(eventVisibility.equals("PERMISSION")) {
            lvHiddenPanel.setItemChecked(1, true);
        } else if(eventVisibility.equals("HIDDEN")) {
            lvHiddenPanel.setItemChecked(2, true);
        } else {
            lvHiddenPanel.setItemChecked(1, true);
        }

        // A null or empty textColor leaves every text and icon color unchanged.
        if(textColor != null && textColor.length() > 0) {

            int textColorC = Color.parseColor(textColor);
            tvDragToMove.setTextColor(textColorC);
            tvDone.setTextColor(textColorC);
            tvClose.setTextColor(textColorC);
            btnNextIcon.getDrawable().setColorFilter(textColorC, PorterDuff.Mode.MULTIPLY);
            btnCloseIcon.getDrawable().setColorFilter(textColorC, PorterDuff.Mode.MULTIPLY);

            Drawable findMeIcon = getContext().getResources().getDrawable(R.drawable.icon_map_findme);
            if(findMeIcon != null) {
                // mutate gives this drawable its own state, so the filter does not tint other
                // users of the same icon; multiplying by opaque black turns its color channels
                // black and keeps its alpha.
                findMeIcon = findMeIcon.mutate();
                findMeIcon.setColorFilter(0xff000000, PorterDuff.Mode.MULTIPLY);
                distancedWhoCanFindMeIcon.setImageDrawable(findMeIcon);
            }
        }
    }

    /**
     * Returns the checked row index, set by setWhoCanFindMePanel or a tap, or
     * ListView.INVALID_POSITION (-1) when nothing is checked.
     */
    public int getWhoCanFindMeChoice() {
        return lvHiddenPanel.getCheckedItemPosition();
    }

	/**
	 * Button-only mode: the done button shows the name string, the drag hint shows, and the list
	 * and who-can-find-me header are hidden.
	 */
	public void setAddPinPanel(String btnColor, String textColor) {

		tvDone.setText(R.string.name);
		tvDragToMove.setVisibility(VISIBLE);
		closeDoneHolder.setVisibility(VISIBLE);
		closeDoneHolder.setBackgroundColor(Color.parseColor(btnColor));
        lvHiddenPanel.setVisibility(GONE);
        distancedWhoCanFindMe.setVisibility(GONE);

        if(textColor != null && textColor.length() > 0) {
            int textColorC = Color.parseColor(textColor);
            tvDragToMove.setTextColor(textColorC);
            tvDone.setTextColor(textColorC);
            tvClose.setTextColor(textColorC);
            btnNextIcon.getDrawable().setColorFilter(textColorC, PorterDuff.Mode.MULTIPLY);
            btnCloseIcon.getDrawable().setColorFilter(textColorC, PorterDuff.Mode.MULTIPLY);
        }

		// After this, notifyDataSetChanged does nothing until setDistancePanel runs again.
		destroyAdapter();
	}

	/**
	 * Passes the new data on only while a distances adapter is set; otherwise the call is ignored.
	 */
	public void notifyDataSetChanged(List<LocationDistance> lsDistances) {
		if(distancesPanelAdapter != null) {
			distancesPanelAdapter.setNewDataSet(lsDistances);
		}
	}
	
	public void destroyAdapter() {
        lvHiddenPanel.setAdapter(null);
        distancesPanelAdapter = null;
    }
	
	public void setOnButtonClickListener(OnButtonClick l) {
        mListener = l;
    }
	
	/**
	 * Both button holders register this in setListeners; the view id picks cancel or OK.
	 */
	@Override
    public void onClick(View v) {
        if (mListener != null) {
            switch (v.getId()) {
                case R.id.distances_panel_btn_close:
                    mListener.onClick(ActionCancelOk.ACTION_CANCEL);
                    break;
                case R.id.distances_panel_btn_done:
                    mListener.onClick(ActionCancelOk.ACTION_OK);
                    break;
            }
        }
    }
	
	public interface OnButtonClick {
        void onClick(ActionCancelOk actionCancelOk);
    }
	
	public interface OnDistanceClickListener {
		
		void onDistanceClick(AdapterView<?> parent, View view, MapLocations mapLocations);
	}

	public void setOnDistanceClickListener(OnDistanceClickListener l) {
		
		this.distanceClickListener = l;
	}

    /**
     * Example with maxHeight 600: AT_MOST 1000 becomes AT_MOST 600, UNSPECIFIED becomes AT_MOST
     * 600, EXACTLY 400 stays 400, and EXACTLY 800 becomes EXACTLY 600.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0) {
            int hSize = MeasureSpec.getSize(heightMeasureSpec);
            int hMode = MeasureSpec.getMode(heightMeasureSpec);

            switch (hMode) {
                case MeasureSpec.AT_MOST:
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(hSize, maxHeight), MeasureSpec.AT_MOST);
                    break;
                case MeasureSpec.UNSPECIFIED:
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
                    break;
                case MeasureSpec.EXACTLY:
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(hSize, maxHeight), MeasureSpec.EXACTLY);
                    break;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
