/*
 * Lists an artist's links, with each row showing the link name and its favicon. Tapping a row
 * opens the link in WebViewActivity with the theme colours given at construction. The constructor
 * copies into a new list only the links whose URI either resolves to an activity for ACTION_VIEW
 * or has a scheme that WebViewActivity.getPackage returns non-null for. Positions in getView
 * therefore index that filtered copy, not the caller's list. A row whose favicon lookup or click
 * setup throws is hidden but still counted.
 */
package com.evlemex.festyvent.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.event.URL;
import com.evlemex.festyvent.tools.net.CustomImageWrapper;
import com.evlemex.festyvent.view.webview.WebViewActivity;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class ArtistLinksListAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private ArrayList<URL> urls;
	private Context context;

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	private String primaryColor;
	private String textColor;

	public ArtistLinksListAdapter(Context context, ArrayList<URL> urls, String primaryColor, String textColor) {
		this.context = context;
		this.urls = urls;
		
		this.urls = new ArrayList<URL>();
		
		// Keep only links that some activity or the web view can open
		for(URL url : urls){
		// A link is kept if the package manager finds an activity for a VIEW intent on it, or if
		// WebViewActivity.getPackage accepts its scheme. Links failing both checks are dropped
		// before any row is built.
		Uri uri = Uri.parse(url.getLink());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		if (intent.resolveActivity(context.getPackageManager()) != null
				|| WebViewActivity.getPackage(uri.getScheme()) != null) {
			this.urls.add(url);
		}

		}
		this.primaryColor = primaryColor;
		this.textColor = textColor;
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions in the filtered list, not values taken from the links.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Every call inflates a new row; convertView is not reused.
		LinearLayout result = (LinearLayout) inflater.inflate(R.layout.activity_artist_links_item, null);
		TextView text = (TextView) result.findViewById(R.id.artist_list_item_links_text);
		ImageView image = (ImageView) result.findViewById(R.id.artist_list_item_links_image);
		text.setText(urls.get(position).getName());
		// If anything in this block throws, including the favicon lookup, the image load or the
		// listener setup, the row is set to GONE. The row still occupies its slot in getCount.
		try{
		CustomImageWrapper.displayImage(Utils.getFavIcon(urls.get(position).getLink()),image);
		result.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String url = urls.get(position).getLink();
				String name = urls.get(position).getName();
		
				// The colours stored at construction are passed to the web view on every click.
				WebViewActivity.callUrl(context, url , name, primaryColor, textColor);
		
			}
		});}catch(Exception e){
			result.setVisibility(View.GONE);
		}
		
		return result;
	}
	
	
	
	
}
