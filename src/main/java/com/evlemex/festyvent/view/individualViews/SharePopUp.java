/*
 * Builds a general share popup from share_menu. Facebook is hidden only when native Facebook is
 * required and its app is missing. Instagram appears only if its app is installed, Twitter always
 * appears, and Messenger follows the showMessenger argument. The gravity constructor passes false
 * for both flags, which shows Facebook and hides Messenger.
 */
package com.evlemex.festyvent.view.individualViews;

import android.content.Context;
import android.view.MenuInflater;
import android.view.View;
import android.widget.PopupMenu;

import com.evlemex.festyvent.R;
import com.evlemex.festyvent.tools.Utils;

public class SharePopUp extends PopupMenu {
	private Context context;
	
	public SharePopUp(Context context, View anchor, boolean nativeFacebookNeeded, boolean showMessenger) {
		super(context, anchor);
		this.context = context;
		init(nativeFacebookNeeded, showMessenger);
	}
	
	public SharePopUp(Context context, View anchor, int gravity) {
		super(context, anchor, gravity);
		this.context = context;
		init(false, false);
	}
	
	private void init(boolean nativeFacebookNeeded, boolean showMessenger){
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.share_menu, getMenu());
		
		// Visible when nativeFacebookNeeded is false, or when the com.facebook.katana package is
		// installed.
		getMenu().findItem(R.id.menu_share_facebook).setVisible(!nativeFacebookNeeded || Utils.appInstalledOrNot(context,"com.facebook.katana"));
		getMenu().findItem(R.id.menu_share_instagram).setVisible(Utils.appInstalledOrNot(context,"com.instagram.android"));
		getMenu().findItem(R.id.menu_share_twitter).setVisible(true);
		
		//Messenger photosharing
		getMenu().findItem(R.id.menu_share_messenger).setVisible(showMessenger);
	}
}
