/*
 * One row of the distances list: a pin icon picked from the location's icon type, the location
 * label and its distance text. Each constructor inflates the row layout and caches the three
 * children, and setModel fills them from one LocationDistance.
 */
package com.evlemex.festyvent.view.individualViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.event.LocationDistance;

public class DistancesRow extends RelativeLayout {

    private ImageView pinImage;
    private TextView distance;
    private TextView label;

    public DistancesRow(Context context) {
		super(context);
        init();
	}

	public DistancesRow(Context context, AttributeSet attrs) {
		super(context, attrs);
        init();
	}

	public DistancesRow(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
        init();
	}

	public DistancesRow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
        init();
	}

    private void init() {

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.distances_panel_row, this);

        pinImage = (ImageView)findViewById(R.id.distances_row_pin_image);
        distance = (TextView)findViewById(R.id.distances_row_distance);
        label = (TextView)findViewById(R.id.distances_row_location_label);
    }

    public void setModel(LocationDistance locationDistance) {

        // The drawable name is "pin_" plus the lowercased icon type, so "BAR" looks up "pin_bar";
        // lowercasing uses the default locale.
        int resId = getResourceId("pin_" + locationDistance.getLocation().getIconType().toLowerCase(), "drawable", getContext().getPackageName());
        pinImage.setImageResource(resId);
        label.setText(locationDistance.getLocation().getLabel());
        distance.setText(locationDistance.getDistanceString());
    }

    /**
     * getIdentifier returns 0, without throwing, when no resource has the name, so an unmatched
     * pin name yields 0; the generic icon lookup runs only if the first lookup throws.
     */
    public int getResourceId(String pVariableName, String pResourcename, String pPackageName) {

		int identifier;
		try {
			identifier = getResources().getIdentifier(pVariableName, pResourcename, pPackageName);
		} catch (Exception e) {
			e.printStackTrace();
			// If the lookup fails, fall back to the generic icon
			identifier = getResources().getIdentifier("icon", pResourcename, pPackageName);
		}

		return identifier;
	}
}
