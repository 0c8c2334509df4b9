/*
 * Collects an email, a password entered twice and a username for a new account, checks them
 * locally and posts a UserCreate on the EventBus. The outcome comes back as a UserLoginSuccess or
 * UserLoginError event. The activity is registered on the bus only between onStart and onStop, so
 * results that arrive while it is stopped are not delivered to it.
 */
package com.evlemex.festyvent.view.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.evlemex.festyvent.FestyventApplication;
import com.evlemex.festyvent.R;
import com.evlemex.festyvent.tools.MyEditText;
import com.evlemex.festyvent.tools.bus.UserCreate;
import com.evlemex.festyvent.tools.bus.UserLoginError;
import com.evlemex.festyvent.tools.bus.UserLoginSuccess;
import com.evlemex.festyvent.view.root.RootViewActivity;
import com.evlemex.festyvent.view.root.StaticDataBuildInfo;

import de.greenrobot.event.EventBus;

public class CreateUserActivity extends Activity {
	
	private Context context;
	private ImageView bckg;
	private MyEditText pass;
	private MyEditText email;
	private MyEditText desired_pass;
	private MyEditText username;
	private Button submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_account);
		context = this;
		
		email = (MyEditText) findViewById(R.id.editTextEmail);
		desired_pass = (MyEditText) findViewById(R.id.editTextPass);
		pass = (MyEditText) findViewById(R.id.editTextPassRepeat);
		username = (MyEditText) findViewById(R.id.editUserName);
		bckg = (ImageView) findViewById(R.id.login_bgn);
		submit = (Button) findViewById(R.id.button_submit);
		
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Checks run in a fixed order and only the first failure is shown as a toast:
				// matching passwords, then a non-empty, well-formed email, then password length,
				// then username length.
				if(pass.getText().toString().equals(desired_pass.getText().toString())){
					if(!TextUtils.isEmpty(email.getText())&& Patterns.EMAIL_ADDRESS.matcher(email.getText()).matches()){
						// The comparisons are strictly greater: a 6-character password is rejected
						// and a 7-character one passes, and a username likewise needs at least 5
						// characters.
						if(pass.getText().length() > 6){
							if(username.getText().length() > 4){
								// Both password fields go into UserCreate; they are known to be
								// equal at this point.
								EventBus.getDefault().post(new UserCreate(email.getText().toString(), desired_pass.getText().toString(), pass.getText().toString(), username.getText().toString()));
							}
							else{
								customToast(getString(R.string.login_username_enter_valid));
							}
						}
						else{
							customToast(getString(R.string.login_password_enter_valid));
							return;
						}
					}
					else{
						customToast(getString(R.string.login_email_enter_valid));
					}
					
				}
				else{
					customToast(getString(R.string.login_password_enter_same));
					return;
				}
				

			}
		});
		// In the gold build the background image is cleared and replaced with plain white.
		if(FestyventApplication.isGoldApp()) {
			bckg.setImageDrawable(null);
			bckg.setBackgroundColor(getResources().getColor(R.color.WHITE));
		}

	}
	
	private void customToast(String s){
		Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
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
	
	/**
	 * After success, the festyvent app type goes back to RootViewActivity, where CLEAR_TOP removes
	 * screens above an existing instance; other app types just close this screen and return to
	 * whatever launched it.
	 */
	public void onEventMainThread(UserLoginSuccess event)
	{
		if(StaticDataBuildInfo.getInstance(this).getAppType().toLowerCase().equals("festyvent")){
			Intent i = new Intent(CreateUserActivity.this, RootViewActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} else {
			finish();
		}
	}
	
	public void onEventMainThread(UserLoginError event)
	{
		Toast.makeText(context, event.errorMessage, Toast.LENGTH_SHORT).show();
	}
	



}
