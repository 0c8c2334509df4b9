/*
 * Provides a dialog body with one text field and a close button. initView runs the protected steps
 * in a fixed order: find the views, create an empty disallowed list, fill config (empty here),
 * then attach the click listener. Subclasses can override each step. A close click passes
 * ACTION_CLOSE to the listener and hides the keyboard. isValid checks the field against the
 * current disallowed list each time it is called.
 */
package com.evlemex.festyvent.view.individualViews;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evlemex.festyvent.R;
import com.evlemex.festyvent.tools.ActionCancelOk;
import com.evlemex.festyvent.tools.OnDialogButtonClick;
import com.evlemex.festyvent.tools.TextValidationObject;

import java.util.ArrayList;
import java.util.List;

public class NamePinDialog extends LinearLayout implements View.OnClickListener{

	private OnDialogButtonClick mListener;
	public EditText textField;
	private ImageView btnClose;
	private TextValidationObject validation;
	private List<String> dissalowedValues;
	
	
	public NamePinDialog(Context context) {
		super(context);
		initView();
	}
	
	public NamePinDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();		
	}
	
	public NamePinDialog(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	public NamePinDialog(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		initView();
	}

	protected void initView() {
	    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    inflater.inflate(R.layout.name_pin_dialog, this);
	    getUIRefs();
	    loadConfigData();
	    fillConfigData();
	    // setListeners must run after getUIRefs, because btnClose is null until the views are
	    // found.
	    setListeners();
	}
	
	protected void getUIRefs() {
		textField = (EditText) findViewById(R.id.name_pin_dialog_et);
		btnClose = (ImageView) findViewById(R.id.name_pin_dialog_close);
	}
	
	protected void loadConfigData() {
		// Starts empty so isValid can run before setDissalowedValues is called.
		dissalowedValues = new ArrayList<String>();
	}
	
	protected void fillConfigData() {}
		
	protected void setListeners() {
		btnClose.setOnClickListener(this);
	}
	
	public void setOnDialogClickListener(OnDialogButtonClick l){
		this.mListener = l;
	}
	
	public String getText(){
		return textField.getText().toString();
	}
	
	public void resetText(){
		textField.setText(null);
		// Also clears any error marker that validation left on the field.
		textField.setError(null);
	}
	
	public void setColors(String color){
	}
	
	@Override
	public void onClick(View v) {
		// Without a listener a click is only logged, and the keyboard stays open.
		if(mListener!=null){
			InputMethodManager inputMgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			Log.d("NamePinDebug", "Got click view callback:");
			switch(v.getId()){
				case R.id.name_pin_dialog_close:
		        	mListener.onClick(ActionCancelOk.ACTION_CLOSE);
		        	inputMgr.hideSoftInputFromWindow(textField.getWindowToken(), 0);
		        	break;
			}
		}else{
			Log.d("NamePinDebug","Namepindialogue listener is null");
		}		        
	}
	
	public boolean isValid(){
		// A new TextValidationObject is built on each call, so it sees the current text and the
		// current list.
		validation = new TextValidationObject(textField, dissalowedValues);
		return validation.isValid();
	}
	
	public void setDissalowedValues(List<String> lsDisallowedValues){
		// Keeps the caller's list object, so later changes to that list affect the next isValid
		// call.
		this.dissalowedValues = lsDisallowedValues;
	}
	
	public void setEditText(String s){
		textField.setText(s);
	}
}
