/*
 * A modal dialog that lets the user pick one string from a drop-down list, then confirm or cancel.
 * Each constructor runs initView, which inflates the layout, sizes the window, finds the views and
 * wires the two buttons, so every view exists before any setter is called. The caller fills the
 * list with setSpinnerItems and registers a DistancesPanel.OnButtonClick listener. It then reads
 * the last chosen item with getSpinnerValue once the listener reports ACTION_OK or ACTION_CANCEL.
 */
package com.evlemex.festyvent.view.individualViews;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.evlemex.festyvent.R;
import com.evlemex.festyvent.tools.ActionCancelOk;
import com.evlemex.festyvent.view.MMDialog;

import java.util.List;

public class SimpleSpinnerDialog extends MMDialog implements View.OnClickListener {

	private Spinner spinner;
	private Context context;
	/**
	 * Last item picked in the spinner; it stays empty until a selection event arrives, so
	 * getSpinnerValue returns "" before that.
	 */
	private String value = "";
	private Button cancel;
	private Button done;
	/**
	 * Receives the cancel/done result; it must be set before a button is tapped, since onClick
	 * calls it without checking for null.
	 */
	private DistancesPanel.OnButtonClick mListener;
	private int screenWidth;
	private int screenHeight;
	private TextView tvExplanation;

	public SimpleSpinnerDialog(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public SimpleSpinnerDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		initView();
	}

	public SimpleSpinnerDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
		initView();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.simple_spinner_dialog);
		getScreenSize();
		// Both sides are set to half the screen height, so the window is square; on a screen 1920
		// pixels high it becomes 960 by 960, centred.
		WindowManager.LayoutParams params = getWindow().getAttributes();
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

		spinner = (Spinner) findViewById(R.id.simple_spinner_dialog_spinner);

		cancel = (Button) findViewById(R.id.simple_spinner_dialog_btn_cancel);
		done = (Button) findViewById(R.id.simple_spinner_dialog_btn_done);
		tvExplanation = (TextView) findViewById(R.id.simple_spinner_dialog_explanation_tv);
	}

	@Override
	protected void loadConfigData() {

	}

	@Override
	protected void fillConfigData() {

	}

	@Override
	protected void setListeners() {
		cancel.setOnClickListener(this);
		done.setOnClickListener(this);
	}

	/**
	 * Reads the display size through the owning Activity, so the context passed to the constructor
	 * must be an Activity or the cast throws ClassCastException.
	 */
	private void getScreenSize() {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	public void setOnClickListener(DistancesPanel.OnButtonClick l) {
		mListener = l;
	}

	@Override
	public void onClick(View v) {
		// Maps the two buttons to the shared cancel/ok codes; clicks from any other view fall
		// through and are ignored.
		switch (v.getId()) {
		case R.id.simple_spinner_dialog_btn_cancel:
			mListener.onClick(ActionCancelOk.ACTION_CANCEL);
			break;

		case R.id.simple_spinner_dialog_btn_done:
			mListener.onClick(ActionCancelOk.ACTION_OK);
			break;

		default:
			break;
		}
	}

	/**
	 * Replaces the spinner's items and its selection listener; each call builds a new adapter, and
	 * value keeps its old text until the next selection event.
	 */
	public void setSpinnerItems(List<String> spinnerItems) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, spinnerItems);
		spinner.setAdapter(adapter);
		// register OnItemSelectedListener
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView, View v, int pos, long id) {
				spinner.setSelection(pos);
				// Copies the selected entry into value, which is what getSpinnerValue later
				// returns.
				value = (String) spinner.getSelectedItem();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});
	}

	public String getSpinnerValue() {
		return value;
	}

	/**
	 * Sets the explanation text and makes its view visible.
	 */
	public void setDescription(String desc) {
		tvExplanation.setText(desc);
		tvExplanation.setVisibility(View.VISIBLE);
	}

}
