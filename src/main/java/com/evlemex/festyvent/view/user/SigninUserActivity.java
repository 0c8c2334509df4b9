/*
 * Collects an email and password, checks their lengths, and posts a UserLogin event on the default
 * EventBus while a cancelable progress dialog is shown. The activity registers for sticky bus
 * events in onStart and unregisters in onStop, and its two main-thread handlers react to a
 * ServerUser (dismiss and close the screen) or a UserLoginError (dismiss and show the message).
 * Cancelling the dialog closes the activity. Flurry sessions are opened and closed alongside the
 * bus registration.
 */
package com.evlemex.festyvent.view.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evlemex.festyvent.FestyventApplication;
import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.user.ServerUser;
import com.evlemex.festyvent.tools.bus.UserLogin;
import com.evlemex.festyvent.tools.bus.UserLoginError;
import com.flurry.android.FlurryAgent;

import de.greenrobot.event.EventBus;

/**
 * Activity to sign in a user on the system
 */
public class SigninUserActivity extends Activity {

	private Context context;
	private EditText email;
	private EditText pass;
	private Button submit;
	private Intent i;
	/**
	 * Created anew on each submit that passes both length checks, so it is null until the first
	 * such submit.
	 */
	private ProgressDialog pd;
	private LinearLayout mainHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_signin_account);

		context = this;

		email = (EditText) findViewById(R.id.editTextEmail);
		pass = (EditText) findViewById(R.id.editTextPass);
		submit = (Button) findViewById(R.id.button_submit);
		mainHolder = (LinearLayout) findViewById(R.id.create_user_layout);

		if (FestyventApplication.isGoldApp())
			mainHolder.setBackgroundColor(getResources().getColor(
					R.color.WHITE));

		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (email.getText().toString().length() > 3) {
					if (pass.getText().toString().length() > 2) {

						pd = new ProgressDialog(context);
						pd.setMessage(getString(R.string.logging_in));
						// Back press cancels the dialog and the cancel listener then finishes the
						// activity; touches outside it are ignored.
						pd.setCancelable(true);
						pd.setCanceledOnTouchOutside(false);
						pd.setOnCancelListener(new OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								finish();
							}
						});

						pd.show();

						FlurryAgent.logEvent("Login with personal account");

						EventBus.getDefault()
								.post(new UserLogin(email.getText().toString(),
										pass.getText().toString()));
					} else
						Toast.makeText(
								context,
								context.getResources().getString(
										R.string.password_too_short),
								Toast.LENGTH_SHORT).show();
				} else
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.email_invalid), Toast.LENGTH_SHORT)
							.show();
			}
		});
	}

	@Override
	public void onStart() {

		super.onStart();
		// Sticky registration delivers any ServerUser or UserLoginError already posted as sticky
		// right away, so a stored ServerUser closes this screen as soon as it starts.
		EventBus.getDefault().registerSticky(this);
		FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_app_id));
	}

	@Override
	public void onStop() {

		// Unregistering before super.onStop means login results posted while the screen is stopped
		// are not delivered to it.
		EventBus.getDefault().unregister(this);
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	public void onEventMainThread(ServerUser event) {

		// The null check matters because a sticky ServerUser can arrive before any submit has
		// created the dialog.
		if (pd != null)
			pd.dismiss();
		finish();
	}

	public void onEventMainThread(UserLoginError event) {
		// The activity stays open here, so the user can correct the fields and submit again.
		pd.dismiss();
		Toast.makeText(context, event.errorMessage, Toast.LENGTH_SHORT).show();
	}
}
