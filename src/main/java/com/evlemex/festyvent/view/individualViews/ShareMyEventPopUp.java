/*
 * Builds the share popup for an event from share_my_event_menu. The Facebook item is hidden only
 * when native Facebook is required and its app is not installed. Twitter is always shown, and
 * Messenger follows the enable_photosharing boolean resource. The gravity constructor passes
 * false, so Facebook stays visible.
 */
package com.evlemex.festyvent.view.individualViews;

import android.content.Context;
import android.view.MenuInflater;
import android.view.View;
import android.widget.PopupMenu;

import com.evlemex.festyvent.R;
import com.evlemex.festyvent.tools.Utils;

public class ShareMyEventPopUp extends PopupMenu {
	private Context context;
	
	public ShareMyEventPopUp(Context context, View anchor, boolean nativeFacebookNeeded) {
		super(context, anchor);
		this.context = context;
		init(nativeFacebookNeeded);
	}
	
	public ShareMyEventPopUp(Context context, View anchor, int gravity) {
		super(context, anchor, gravity);
		this.context = context;
		init(false);
	}
	
	private void init(boolean nativeFacebookNeeded){
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.share_my_event_menu, getMenu());
		
		// Visible when nativeFacebookNeeded is false, or when the com.facebook.katana package is
		// installed.
		getMenu().findItem(R.id.menu_my_event_share_facebook).setVisible(!nativeFacebookNeeded || Utils.appInstalledOrNot(context,"com.facebook.katana"));
		getMenu().findItem(R.id.menu_my_event_share_twitter).setVisible(true);
		
		//Messenger photosharing
		getMenu().findItem(R.id.menu_my_event_share_messenger).setVisible(context.getResources().getBoolean(R.bool.enable_photosharing));
	}
}
