/*
 * A modal dialog with one text field and cancel/done buttons, sized to a centred square half the
 * screen height on each side. The constructors run initView, which inflates the layout and wires
 * the root layout and both buttons to onClick. Callers can prefill the text, set a hint, switch to
 * an email keyboard or show an error message. They register a DistancesPanel.OnButtonClick
 * listener and read the typed text with getDialogText after it reports ACTION_OK.
 */
package com.evlemex.festyvent.view.individualViews;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.evlemex.festyvent.R;
import com.evlemex.festyvent.tools.ActionCancelOk;
import com.evlemex.festyvent.view.MMDialog;

public class SingleInputDialog extends MMDialog implements View.OnClickListener {

	private Button cancel;
	private Button done;
	private EditText input;
	private DistancesPanel.OnButtonClick mListener;
	private Context context;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Root layout of the dialog; it also takes clicks, so tapping outside the field hides the soft
	 * keyboard.
	 */
	private RelativeLayout parent;

	public SingleInputDialog(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public SingleInputDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		initView();
	}

	public SingleInputDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
		initView();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.dialog_single_input);
		getScreenSize();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Width is also half the screen height, giving a square window centred on screen.
		params.height = screenHeight / 2;
		params.width = screenHeight / 2;
		params.gravity = Gravity.CENTER;
		getWindow().setAttributes(params);
		getUIRefs();
		loadConfigData();
		fillConfigData();
		setListeners();

	}

	@Override
	protected void getUIRefs() {
		parent = (RelativeLayout) findViewById(R.id.dialog_single_input_parent);
		input = (EditText) findViewById(R.id.dialog_single_input_et);
		cancel = (Button) findViewById(R.id.dialog_single_input_btn_cancel);
		done = (Button) findViewById(R.id.dialog_single_input_btn_done);

	}

	@Override
	protected void loadConfigData() {

	}

	@Override
	protected void fillConfigData() {

	}

	@Override
	protected void setListeners() {
		parent.setOnClickListener(this);
		cancel.setOnClickListener(this);
		done.setOnClickListener(this);
	}

	public void setOnClickListener(DistancesPanel.OnButtonClick l) {
		mListener = l;
	}

	/**
	 * Reads the display size through the owning Activity, so the context given to the constructor
	 * must be an Activity or the cast throws ClassCastException.
	 */
	private void getScreenSize() {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	/**
	 * Returns the field's current text, or an empty string when nothing was typed.
	 */
	public String getDialogText() {
		return input.getText().toString();
	}

	public void setDialogText(String s) {
		input.setText(s);
	}

	public void setInputHint(String hint) {
		input.setHint(hint);
	}

	/**
	 * Replaces the field's input type flags with plain text in the email variation, so the
	 * keyboard offers an email layout.
	 */
	public void setEmailInputType() {
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
	}

	@Override
	public void onClick(View v) {
		// Every click is dropped while no listener is set, including the tap on the root that
		// would otherwise hide the keyboard.
		InputMethodManager inputMgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (mListener != null) {
			switch (v.getId()) {
			case R.id.dialog_single_input_parent:
				inputMgr.hideSoftInputFromWindow(input.getWindowToken(), 0);
				break;
			case R.id.dialog_single_input_btn_cancel:
				mListener.onClick(ActionCancelOk.ACTION_CANCEL);
				inputMgr.hideSoftInputFromWindow(input.getWindowToken(), 0);
				break;

			case R.id.dialog_single_input_btn_done:
				// The listener is told first, then the keyboard is hidden; nothing here dismisses
				// the dialog, so closing it is left to the listener.
				mListener.onClick(ActionCancelOk.ACTION_OK);
				inputMgr.hideSoftInputFromWindow(input.getWindowToken(), 0);
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Shows the message as the field's error indicator; passing null clears it.
	 */
	public void setInputError(String s) {
		input.setError(s);
	}

}
