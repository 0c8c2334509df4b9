/*
 * Shows a welcome page whose placeholder image comes from the "placeholder" resource argument and,
 * when a non-empty "url" argument is given, loads that remote image into the background view
 * through CustomImageWrapper, with the placeholder view passed along.
 */
package com.evlemex.festyvent.view.user;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evlemex.festyvent.R;
import com.evlemex.festyvent.tools.net.CustomImageWrapper;

public class WelcomeScreenFragment extends Fragment{

	Context context;
	
	ImageView bgn;
	ImageView holder;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_welcome_screen, null, false);
		context = getActivity();

		bgn = (ImageView) rootView.findViewById(R.id.welcome_background);
		holder = (ImageView) rootView.findViewById(R.id.welcome_placeholder);
		
		String url = getArguments().getString("url","");
		// A missing "placeholder" argument yields 0.
		int img = getArguments().getInt("placeholder", 0);
		
		holder.setImageResource(img);
		
		// With an empty or missing url, only the placeholder image is shown.
		if(url.length() > 0)
			CustomImageWrapper.displayImage(url, bgn, holder);
		
		return rootView;
	}
	
}
