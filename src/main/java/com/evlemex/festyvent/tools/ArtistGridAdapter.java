/*
 * Backs a grid of image cells from a list of Images. Each getView call inflates a new ImageView
 * and loads the entry's URI into it through CustomImageWrapper. It also attaches a click handler
 * that opens a title-less dialog showing the same URI in a larger view. An entry whose URI is null
 * gets an empty cell with no click handler. getItem and getItemId return fixed values, so callers
 * must work from the position alone.
 */
package com.evlemex.festyvent.tools;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.event.Images;
import com.evlemex.festyvent.tools.net.CustomImageWrapper;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class ArtistGridAdapter extends BaseAdapter{

		private LayoutInflater inflater;
		private ArrayList<Images> images;
		
	
		private Context context;
	
		/**
		 * Every load the adapter starts uses this one listener instance, including the loads shown
		 * in zoom dialogs.
		 */
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		
	
		public ArtistGridAdapter(Context context, ArrayList<Images> images) { 
	
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.images = images;
			this.context = context;
		}
	
		@Override
		public int getCount() {
			return images.size();
		}
	
		@Override
		public Object getItem(int position) {
			return null;
		}
	
		@Override
		public long getItemId(int position) {
			return 0;
		}
	
		@Override
		public View getView(final int position, View convertView, ViewGroup viewGroup) {
			// convertView is ignored, so each call inflates a fresh cell. Because the parent is
			// null, the layout's root layout params are not applied.
			ImageView result = (ImageView) inflater.inflate(R.layout.fragment_image_gallery1, null,false);
			if(images.get(position).getUri()!=null){
				// The images are the phone's own photos (file://), which have no thumbnail.
				CustomImageWrapper.displayImage(images.get(position).getUri(), result, true, animateFirstListener, null, null);
				
				result.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						View newView = inflater.inflate(R.layout.dialog_zoom_image, null);
						android.app.Dialog settingsDialog = new android.app.Dialog(context);
						// requestFeature must come before setContentView, or the window rejects
						// it, so the title is removed first.
						settingsDialog.getWindow().requestFeature(
								Window.FEATURE_NO_TITLE);
						
						settingsDialog.setContentView(newView);
						
						ImageView imageViewDialog = (ImageView) newView
								.findViewById(R.id.imageView);
						// position is captured as final, so the dialog reloads the URI of the cell
						// that was tapped.
						CustomImageWrapper.displayImage(images.get(position).getUri(), imageViewDialog, true, animateFirstListener, null, null);
						settingsDialog.show();
						// Once this is set, touching outside the dialog dismisses it.
						settingsDialog.setCanceledOnTouchOutside(true);
					}
				});

				
			}
			return result;
		}
	
	}
