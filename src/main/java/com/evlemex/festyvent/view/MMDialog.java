/*
 * Abstract base for dialogs: it lets callers change the transparency of the dialog window and
 * declares five setup hooks for subclasses to fill in. Nothing here calls the hooks, so their
 * order is left to subclasses.
 */
package com.evlemex.festyvent.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.view.WindowManager;

public abstract class MMDialog extends Dialog {

	
	
	protected Window window = null;
	
	public MMDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public MMDialog(Context context, int theme) {
		super(context, theme);
	}

	public MMDialog(Context context) {
		super(context);
	}
	
	/**
	 * Fetches the window on first use and keeps it, then writes alpha into its layout attributes;
	 * 0 is fully transparent and 1 is opaque.
	 */
	public void setAlpha(float alpha){
		if (window == null){
			window = getWindow();
		}
		WindowManager.LayoutParams lp = window.getAttributes();  
		lp.alpha = alpha;  
		window.setAttributes(lp);
	}

	
	protected abstract void getUIRefs();
	protected abstract void initView();
	protected abstract void loadConfigData();
	protected abstract void fillConfigData();
	protected abstract void setListeners();
	
	
}
