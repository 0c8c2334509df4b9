/*
 * Lets a signed-in user change their email, username and phone number. The form is prefilled from
 * the sticky ServerUser, so one must already be on the EventBus when the activity is created.
 * Submitting shows a cancelable progress dialog and posts a UserUpdate. A UserUpdateSuccess or
 * UserUpdateError, received only between onStart and onStop, closes the dialog and then either
 * finishes the screen or shows the error. The toolbar is tinted from theme data: the silver build
 * uses the theme of the sticky SingleEvent, the gold build that of the sticky Programme.
 */
package com.evlemex.festyvent.view.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evlemex.festyvent.FestyventApplication;
import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.event.SingleEvent;
import com.evlemex.festyvent.model.event.Theme;
import com.evlemex.festyvent.model.programme.Programme;
import com.evlemex.festyvent.model.user.ServerUser;
import com.evlemex.festyvent.tools.MyEditText;
import com.evlemex.festyvent.tools.bus.UserUpdate;
import com.evlemex.festyvent.tools.bus.UserUpdateError;
import com.evlemex.festyvent.tools.bus.UserUpdateSuccess;

import de.greenrobot.event.EventBus;

public class EditUserActivity extends ActionBarActivity {


	private Context context;
	private MyEditText email;
	private MyEditText username;
	private MyEditText phone;
	private Button cancel;
	private Button submit;
	private ProgressDialog pd;
	private ServerUser serverUser;
	private Toolbar mToolbar;
	private TextView actionBarTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_account);

		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		context = this;
		
		email = (MyEditText) findViewById(R.id.editTextEmail);
		username = (MyEditText) findViewById(R.id.editUserName);
		phone = (MyEditText) findViewById(R.id.editTextPhone);
		cancel = (Button)findViewById(R.id.button_cancel);
		submit = (Button) findViewById(R.id.button_submit);
		actionBarTitle = (TextView) findViewById(R.id.actionBarTitle);

		// The user is assumed to be non-null here; the lines below read its fields directly.
		serverUser = EventBus.getDefault().getStickyEvent(ServerUser.class);
		
		this.email.setText(serverUser.getEmailAddress());
		this.username.setText(serverUser.getUsername());
		// A missing phone number sets the field to empty instead of leaving any earlier text in
		// it.
		if(serverUser.getPhoneNumber() != null)
			this.phone.setText(serverUser.getPhoneNumber());
		else
			this.phone.setText("");
		

		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only lengths are checked, not format: the email needs at least 5 characters and
				// the username at least 2.
				if(email.getText().length() > 4){
					if(username.getText().length() > 1){
						EditUserActivity.this.pd = new ProgressDialog(context);
			    		EditUserActivity.this.pd.setMessage(getString(R.string.updating));
			    		EditUserActivity.this.pd.setCancelable(true);
			    		EditUserActivity.this.pd.setCanceledOnTouchOutside(false);
			    		// Cancelling the dialog, for example with the back key, closes the whole
			    		// screen.
			    		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
							
							@Override
							public void onCancel(DialogInterface dialog) {
								finish();
							}
						});
			    		pd.show();
						EventBus.getDefault().post(new UserUpdate(email.getText().toString(), username.getText().toString(), phone.getText().toString(),null));
					}else{
						customToast("typed username is not valid");
					}
				}else{
					customToast("typed email is not valid");
				}
			}
		});
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		if(FestyventApplication.isSilverApp()) {
			SingleEvent event = EventBus.getDefault().getStickyEvent(SingleEvent.class);
			if (event != null && event.getTheme() != null && event.getTheme().getPrimaryColour() != null) {
				// Color.parseColor throws IllegalArgumentException for any string it can't parse
				// as a colour.
				int primaryColor = Color.parseColor(event.getTheme().getPrimaryColour());
				getSupportActionBar().setBackgroundDrawable(new ColorDrawable(primaryColor));
			}
		}

		if(FestyventApplication.isGoldApp()) {
			int textColourValue = getResources().getColor(R.color.PINK);
			// The tint for the up arrow is white unless the theme supplies a text colour below.
			textColourValue = getResources().getColor(R.color.WHITE);
			// With no sticky Programme or no theme, the default bar and arrow stay.
			Programme programme = EventBus.getDefault().getStickyEvent(Programme.class);
			Theme t = programme != null ? programme.getTheme() : null;
			if (t != null) {
				if (t.getPrimaryColour() != null) {
					int primaryColor = Color.parseColor(t.getPrimaryColour());
					getSupportActionBar().setBackgroundDrawable(new ColorDrawable(primaryColor));
				}
				if (t.getTextColour() != null && t.getTextColour().length() > 0) {
					actionBarTitle.setTextColor(Color.parseColor(t.getTextColour()));
				}

				// The same theme text colour then tints the up arrow, so the arrow matches the
				// title.
				if (t.getTextColour() != null && t.getTextColour().length() > 0) {
					textColourValue = Color.parseColor(t.getTextColour());
				}

				// SRC_ATOP recolours the arrow's opaque pixels with the chosen colour and keeps
				// its shape.
				Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
				upArrow.setColorFilter(textColourValue, PorterDuff.Mode.SRC_ATOP);
				getSupportActionBar().setHomeAsUpIndicator(upArrow);

			}
		}

	}
	

	private void customToast(String s) {
		Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	


	@Override
	protected void onStart() {
		super.onStart();
		EventBus.getDefault().register(this);
	}




	@Override
	protected void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}
	
	public void onEventMainThread(UserUpdateSuccess event)
	{
		// pd is null if a result arrives when nothing was submitted from this screen, hence the
		// check.
		if(pd != null)
			pd.dismiss();
		finish();
	}
	
	public void onEventMainThread(UserUpdateError event)
	{
		if(pd != null)
			pd.dismiss();
		Toast.makeText(context, event.errorMessage, Toast.LENGTH_SHORT).show();
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The toolbar's up button acts like the back key, and the call still passes on to the
		// superclass.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

}
