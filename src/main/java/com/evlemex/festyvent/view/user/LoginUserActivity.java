/*
 * Presents the account entry screen, which offers four routes: creating an account, Facebook
 * login, Twitter login, or signing in as an existing member. Each route first checks a stored
 * terms-accepted flag, then checks the calendar permissions, and only then reaches buttonClicked.
 * If the terms are not yet accepted, a TermsAcceptDialog reports back through onFinish and the
 * same checks run again. If a permission request is pending, the chosen route waits in
 * screenToShow until onRequestPermissionsResult resumes it. Results arrive over EventBus: a
 * ServerUser closes the screen, a UserLoginError shows its message, and the two need-email events
 * ask for an address and post the login again.
 */
package com.evlemex.festyvent.view.user;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlemex.festyvent.FestyventApplication;
import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.event.SingleEvent;
import com.evlemex.festyvent.model.programme.Programme;
import com.evlemex.festyvent.model.user.ServerUser;
import com.evlemex.festyvent.tools.ActionCancelOk;
import com.evlemex.festyvent.tools.AnimateFirstDisplayListener;
import com.evlemex.festyvent.tools.AutoResizeTextView;
import com.evlemex.festyvent.tools.Text;
import com.evlemex.festyvent.tools.bus.FacebookAuthFailedNeedEmail;
import com.evlemex.festyvent.tools.bus.FacebookLogin;
import com.evlemex.festyvent.tools.bus.TwitterAuthFailedNeedEmail;
import com.evlemex.festyvent.tools.bus.TwitterLoginRequest;
import com.evlemex.festyvent.tools.bus.UserLoginError;
import com.evlemex.festyvent.tools.net.CustomImageWrapper;
import com.evlemex.festyvent.view.individualViews.DistancesPanel;
import com.evlemex.festyvent.view.individualViews.SingleInputDialog;
import com.evlemex.festyvent.view.individualViews.TermsAcceptDialog;
import com.evlemex.festyvent.view.webview.WebViewActivity;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import de.greenrobot.event.EventBus;

import java.util.Arrays;

/**
 * Implements the terms dialog listener so the dialog can hand back both the user's answer and the
 * identifier of the button that opened it.
 */
public class LoginUserActivity extends Activity implements TermsAcceptDialog.TermsAcceptDialogListener {
    Text loginTextInstructions;
    AutoResizeTextView loginTextHeader;
    TextView alreadyMember, signIn, forgottenPassword, forgottenPasswordLink, logoReplacement, notNow;
    Button user_create, fb_login;

    private Button tw_login;
    CallbackManager callbackManager;
    TwitterAuthClient twitterAuthClient;
    /**
     * Progress dialog, created only in the Facebook branch of buttonClicked and null until then,
     * which is why every dismiss first checks for null.
     */
    ProgressDialog pd;
    private String TAGNAME = "LoginActivity";

    Context context;
    /**
     * Reused by buttonClicked for the Member and Create intents.
     */
    Intent i;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    ImageView logo, bgn, close;
    /**
     * Theme colours kept for the web pages opened from this screen; setVersionTheme sets them only
     * when a non-empty value is found, so they stay null when no theme was applied.
     */
    String backgroundColor, textColor;

    LinearLayout createUserLayout;

    /**
     * Selects which sticky event setVersionTheme reads its theme from; the switch there has no
     * SURFFER case, so that value leaves every theme string empty.
     */
    public static enum EnumVersion
    {
        GOLD,
        SILVER,
        SURFFER
    }

    /**
     * Holds the terms-accepted flag, keyed by the R.string.terms_accepted resource, which each
     * button handler reads and onFinish writes.
     */
    SharedPreferences prefs;

    /**
     * The terms dialog currently on screen, replaced on each button press and cleared in onFinish.
     */
    TermsAcceptDialog tad;
    Text privacyPolicy, terms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_account);
        context = this;

        // Clears any pending route at start-up so that no earlier choice is waiting when the first
        // permission answer arrives.
        screenToShow = "";
        prefs = getSharedPreferences("sharedPrefs", MODE_PRIVATE);
        logo = (ImageView) findViewById(R.id.login_logo);
        logoReplacement = (TextView) findViewById(R.id.login_logo_text_replacement);

        bgn = (ImageView) findViewById(R.id.login_bgn);
        loginTextInstructions = (Text) findViewById(R.id.login_text_instructions);
        loginTextHeader = (AutoResizeTextView) findViewById(R.id.login_text_header);
        alreadyMember = (TextView) findViewById(R.id.login_text_already_member);
        signIn = (TextView) findViewById(R.id.login_text_sign_in);
        forgottenPassword = (TextView) findViewById(R.id.login_text_forgotten_password);
        forgottenPasswordLink = (TextView) findViewById(R.id.login_text_forgotten_password_link);
        privacyPolicy = (Text) findViewById(R.id.privacy_policy);
        terms = (Text) findViewById(R.id.terms_conditions);
        notNow = (TextView) findViewById(R.id.login_not_now);
        close = (ImageView) findViewById(R.id.login_close);
        terms.makeBold();
        privacyPolicy.makeBold();
        // Both the close icon and the not-now text simply finish the activity, with no login and
        // no event posted.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        notNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Opens the terms page in WebViewActivity, passing the visible label as its title plus the
        // theme colours, which are null if no theme was applied.
        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(LoginUserActivity.this, WebViewActivity.class);
                Bundle b = new Bundle();
                b.putString("url_link", "http://events-app.example/terms");
                b.putString("url_name", terms.getText().toString());
                b.putString("primaryColor", backgroundColor);
                b.putString("textColor", textColor);
                i.putExtras(b);
                startActivity(i);
            }
        });
        // Same as the terms link, but opens the privacy page.
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(LoginUserActivity.this, WebViewActivity.class);
                Bundle b = new Bundle();
                b.putString("url_link", "http://events-app.example/privacy");
                b.putString("url_name", privacyPolicy.getText().toString());
                b.putString("primaryColor", backgroundColor);
                b.putString("textColor", textColor);
                i.putExtras(b);
                startActivity(i);
            }
        });

        createUserLayout = (LinearLayout) findViewById(R.id.create_user_layout);

        // The Silver theme needs a sticky SingleEvent, because the SILVER branch of
        // setVersionTheme uses it without a null check. The Gold branch copes with a missing
        // Programme on its own. In any other case the layout keeps its default look.
        if (FestyventApplication.isSilverApp() && EventBus.getDefault().getStickyEvent(SingleEvent.class) != null) {
            setVersionTheme(EnumVersion.SILVER);
        } else if (FestyventApplication.isGoldApp()) {
            setVersionTheme(EnumVersion.GOLD);
        }

        user_create = (Button) findViewById(R.id.button_create);
        // The gate order is terms first, then calendar permission, then the flow itself; the other
        // three buttons use the same order with their own identifier.
        user_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(prefs.getBoolean(getResources().getString(R.string.terms_accepted), false)) {
                    // A request is made only when neither calendar permission is granted; if
                    // either one is granted, the flow starts at once.
                    if (ContextCompat.checkSelfPermission(LoginUserActivity.this, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(LoginUserActivity.this, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                        // Runtime permission requests exist only from API 23 onward, so below that
                        // only the route is stored.
                        if (Build.VERSION.SDK_INT >= 23) {
                            ActivityCompat
                                    .requestPermissions(LoginUserActivity.this, new String[]{Manifest.permission.READ_CALENDAR,
                                            Manifest.permission.WRITE_CALENDAR}, MY_PERMISSIONS_REQUEST_CALENDAR);
                        }
                        // Stored so that onRequestPermissionsResult can start this flow once the
                        // user answers, whatever that answer is.
                        screenToShow = "Create";
                    } else {
                        buttonClicked("Create");
                    }
                } else {
                    // The identifier travels in the dialog's arguments and comes back in onFinish,
                    // so accepting the terms resumes this same flow.
                    tad = new TermsAcceptDialog();
                    Bundle b = new Bundle();
                    b.putString("identifier", "Create");
                    tad.setArguments(b);
                    tad.show(getFragmentManager(), "Terms Dialog");
                }
            }
        });

        fb_login = (Button) findViewById(R.id.button_facebook);

        // Created once per activity; onActivityResult forwards results to it so that the Facebook
        // callback registered in buttonClicked can fire.
        callbackManager = CallbackManager.Factory.create();

        fb_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(prefs.getBoolean(getResources().getString(R.string.terms_accepted), false)) {
                    if (ContextCompat.checkSelfPermission(LoginUserActivity.this, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(LoginUserActivity.this, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                        // Unlike the other three buttons, this one calls
                        // ActivityCompat.requestPermissions without an API-level check.
                        ActivityCompat.requestPermissions(LoginUserActivity.this, new String[]{Manifest.permission.READ_CALENDAR,
                                Manifest.permission.WRITE_CALENDAR}, MY_PERMISSIONS_REQUEST_CALENDAR);
                        screenToShow = "Facebook";
                    } else {
                        buttonClicked("Facebook");
                    }
                } else {
                    tad = new TermsAcceptDialog();
                    Bundle b = new Bundle();
                    b.putString("identifier", "Facebook");
                    tad.setArguments(b);
                    tad.show(getFragmentManager(), "Terms Dialog");
                }
            }
        });

        // Twitter auth
        twitterAuthClient = new TwitterAuthClient();
        // The Twitter button is wired the same way as the Facebook one, with the identifier
        // "Twitter".
        tw_login = (Button) findViewById(R.id.button_twitter);
        tw_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(prefs.getBoolean(getResources().getString(R.string.terms_accepted), false)) {
                    if (ContextCompat.checkSelfPermission(LoginUserActivity.this, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(LoginUserActivity.this, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                        if (Build.VERSION.SDK_INT >= 23) {
                            ActivityCompat
                                    .requestPermissions(LoginUserActivity.this, new String[]{Manifest.permission.READ_CALENDAR,
                                            Manifest.permission.WRITE_CALENDAR}, MY_PERMISSIONS_REQUEST_CALENDAR);
                        }
                        screenToShow = "Twitter";
                    } else {
                        buttonClicked("Twitter");
                    }
                } else {
                    tad = new TermsAcceptDialog();
                    Bundle b = new Bundle();
                    b.putString("identifier", "Twitter");
                    tad.setArguments(b);
                    tad.show(getFragmentManager(), "Terms Dialog");
                }
            }
        });
        // Styled in code: a fixed background colour, plus the typeface and top and right padding
        // copied from the Facebook button so the two buttons line up.
        tw_login.setText(context.getString(R.string.twitter__login_btn_txt));
        tw_login.setBackgroundColor(Color.parseColor("#55ACEE"));
        tw_login.setPadding(0, fb_login.getPaddingTop(), fb_login.getPaddingRight(), 0);
        tw_login.setTypeface(fb_login.getTypeface());

        // A whole layout acts as the member sign-in button and follows the same gate with the
        // identifier "Member".
        LinearLayout member_sign_in = (LinearLayout) findViewById(R.id.button_member_signin);
        member_sign_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(prefs.getBoolean(getResources().getString(R.string.terms_accepted), false)) {
                    if (ContextCompat.checkSelfPermission(LoginUserActivity.this, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(LoginUserActivity.this, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                        if (Build.VERSION.SDK_INT >= 23) {
                            ActivityCompat
                                    .requestPermissions(LoginUserActivity.this, new String[]{Manifest.permission.READ_CALENDAR,
                                            Manifest.permission.WRITE_CALENDAR}, MY_PERMISSIONS_REQUEST_CALENDAR);
                        }
                        screenToShow = "Member";
                    } else {
                        buttonClicked("Member");
                    }
                } else {
                    tad = new TermsAcceptDialog();
                    Bundle b = new Bundle();
                    b.putString("identifier", "Member");
                    tad.setArguments(b);
                    tad.show(getFragmentManager(), "Terms Dialog");
                }
            }
        });

        forgottenPasswordLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the forgotten-password page through WebViewActivity's static helper, using
                // a link and title from resources and the current theme colours.
                WebViewActivity.callUrl(LoginUserActivity.this, getString(R.string.forgotten_password_link), getString(R.string.forgotten_password_desc), backgroundColor, textColor);
            }
        });

    }

    /**
     * Reads five theme strings from the chosen sticky source. A background image, if present, is
     * shown greyed, with the primary colour laid over it and either the logo or the name as
     * header. With no image, a Gold app falls back to a plain colour and a text title instead. The
     * text colour is applied separately in either case.
     */
    private void setVersionTheme(EnumVersion v) {
        String backgroundImage = "";
        String backgroundColor = "";
        String textColor = "";
        String strLogo = "";
        String strName = "";

        switch (v) {
            case GOLD:
                // In the Gold case a missing Programme sticky event leaves the strings empty, so
                // the fallback branch below is used.
                Programme programme = EventBus.getDefault().getStickyEvent(Programme.class);

                if (programme != null) {
                    backgroundImage = programme.getTheme().getBackgroundSrc();
                    backgroundColor = programme.getTheme().getPrimaryColour();
                    textColor = programme.getTheme().getTextColour();
                    strLogo = programme.getImage();
                    strName = programme.getName();
                }
                break;
            case SILVER:
                // The caller must make sure a sticky SingleEvent exists; onCreate checks this
                // before passing SILVER.
                SingleEvent event = EventBus.getDefault().getStickyEvent(SingleEvent.class);

                backgroundImage = event.getTheme().getBackgroundSrc();
                backgroundColor = event.getTheme().getPrimaryColour();
                textColor = event.getTheme().getTextColour();
                strLogo = event.getImageString();
                strName = event.getName();
                break;
        }

        // Only a non-empty background image enables the full theme; a null or empty value falls
        // through to the Gold fallback below.
        if (backgroundImage != null && backgroundImage.length() > 0) {
            bgn.setScaleType(ImageView.ScaleType.CENTER_CROP);
            CustomImageWrapper.displayImage(backgroundImage, bgn, true);
            ColorMatrix matrix = new ColorMatrix();
            // Zero saturation renders the background image in greyscale, so only the overlay
            // colour tints the screen.
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            bgn.setColorFilter(filter);
            if (backgroundColor != null && backgroundColor.length() > 0) {
                try {
                    // addAlpha adds about 90% opacity in front of the colour, for example
                    // "#123456" becomes "#e6123456". If the result cannot be parsed, the exception
                    // is logged, the layout keeps its default background and this.backgroundColor
                    // stays unset.
                    createUserLayout.setBackgroundColor(Color.parseColor(addAlpha(backgroundColor, 0.9)));
                    this.backgroundColor = backgroundColor;
                } catch (Exception ex) {
                    Log.d(TAGNAME, "Failed to parse color");
                }
            }
            // Without a logo URL, the logo view is hidden and the event or programme name is shown
            // in the auto-resizing header instead.
            if (strLogo != null && strLogo.length() > 0) {
                CustomImageWrapper.displayImage(strLogo, logo);
            } else {
                logo.setVisibility(View.GONE);
                loginTextHeader.setText(strName);
                loginTextHeader.setVisibility(View.VISIBLE);
            }
        } else if(FestyventApplication.isGoldApp()) {
            // Read again here, because the Programme local in the switch is scoped to that case.
            Programme programme = EventBus.getDefault().getStickyEvent(Programme.class);

            bgn.setImageDrawable(null);
            logo.setImageDrawable(null);

            logo.setVisibility(View.GONE);
            logoReplacement.setVisibility(View.VISIBLE);

            if (programme != null) {
                // The background colour is set only when the primary colour is not null; the text
                // colour and name are applied whenever a Programme is present.
                if (programme.getTheme().getPrimaryColour() != null)
                    bgn.setBackgroundColor(Color.parseColor(programme.getTheme().getPrimaryColour()));
                logoReplacement.setTextColor(Color.parseColor(programme.getTheme().getTextColour()));
                logoReplacement.setText(programme.getName());
            }
        }


        // Applied to every label on the screen, and also stored in this.textColor for the web
        // pages, but only when a non-empty value was found.
        if (textColor != null && textColor.length() > 0) {
            loginTextInstructions.setTextColor(Color.parseColor(textColor));
            loginTextHeader.setTextColor(Color.parseColor(textColor));
            alreadyMember.setTextColor(Color.parseColor(textColor));
            signIn.setTextColor(Color.parseColor(textColor));
            notNow.setTextColor(Color.parseColor(textColor));
            forgottenPassword.setTextColor(Color.parseColor(textColor));
            forgottenPasswordLink.setTextColor(Color.parseColor(textColor));
            this.textColor = textColor;
            privacyPolicy.setTextColor(Color.parseColor(textColor));
            terms.setTextColor(Color.parseColor(textColor));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // registerSticky also delivers any sticky event already posted for the subscribed types,
        // so a ServerUser already on the bus closes the screen as soon as it starts.
        EventBus.getDefault().registerSticky(this);
        FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_app_id));
    }

    @Override
    public void onStop() {
        // Unregisters to balance onStart, so events posted while the screen is stopped are not
        // delivered here; the progress dialog is dismissed so it does not outlive the visible
        // activity.
        EventBus.getDefault().unregister(this);

        if (pd != null) pd.dismiss();

        FlurryAgent.onEndSession(this);
        super.onStop();
    }

    /**
     * A posted ServerUser signals a completed login, so the screen closes.
     */
    public void onEventMainThread(ServerUser serverUser) {
        finish();
    }

    /**
     * Ends the waiting state started in the Facebook branch and shows the error text from the
     * event.
     */
    public void onEventMainThread(UserLoginError event) {
        if (pd != null) pd.dismiss();
        Toast.makeText(context, event.errorMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Rounds alpha times 255, writes it as at least two hex digits, and inserts it after every
     * '#'. For example, 0.9 gives 229.5, which rounds to 230, or "e6"; 0.05 gives 13, which is
     * "d", padded to "0d". A string with no '#' comes back unchanged.
     */
    private static String addAlpha(String origColor, double alpha) {
        long alphaFixed = Math.round(255 * alpha);
        String alphaHex = Long.toHexString(alphaFixed);
        if (alphaHex.length() == 1) {
            alphaHex = "0" + alphaHex;
        }

        origColor = origColor.replace("#", "#" + alphaHex);

        return origColor;
    }

    public final static boolean isValidEmail(CharSequence target) {
        // Returns false for null or empty input; otherwise the whole text must match the
        // platform's EMAIL_ADDRESS pattern.
        return !(TextUtils.isEmpty(target)) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Asks for an email address after a Facebook login that could not proceed without one. OK with
     * a valid address posts FacebookLogin with the current access token plus that address; an
     * invalid address keeps the dialog open and shows a toast.
     */
    public void onEventMainThread(FacebookAuthFailedNeedEmail facebookAuthFailedNeedEmail) {
        final SingleInputDialog dialog = new SingleInputDialog(context);

        dialog.setTitle(R.string.login_enter_email);
        dialog.setInputHint(getString(R.string.login_email_input_hint));
        dialog.setEmailInputType();

        dialog.setOnClickListener(new DistancesPanel.OnButtonClick() {
            @Override
            public void onClick(ActionCancelOk actionCancelOk) {
                switch (actionCancelOk) {
                    case ACTION_CANCEL:
                        dialog.dismiss();
                        break;
                    case ACTION_OK:
                        // Trimmed first, so surrounding spaces do not fail the email check.
                        String s = dialog.getDialogText().trim();

                        if (isValidEmail(s)) {
                            Log.d(TAGNAME, "Authenticating with access token: " + AccessToken.getCurrentAccessToken());
                            // Relies on AccessToken.getCurrentAccessToken still holding the token
                            // from the earlier Facebook login.
                            EventBus.getDefault().post(new FacebookLogin(AccessToken.getCurrentAccessToken().getToken(), s));
                            FlurryAgent.logEvent("Login with Facebook");
                            dialog.dismiss();
                        } else {
                            Toast.makeText(LoginUserActivity.this, R.string.login_email_enter_valid, Toast.LENGTH_LONG).show();
                        }
                        break;
                }
            }
        });

        dialog.show();
    }

    /**
     * Asks for an email address for a Twitter login. The original request carried by the event is
     * completed with the address and posted again, so its token and secret are reused without a
     * second authorization.
     */
    public void onEventMainThread(final TwitterAuthFailedNeedEmail twitterAuthFailedNeedEmail) {
        final SingleInputDialog dialog = new SingleInputDialog(context);

        dialog.setTitle(getString(R.string.login_enter_email));
        dialog.setInputHint(getString(R.string.login_email_input_hint));
        dialog.setEmailInputType();

        dialog.setOnClickListener(new DistancesPanel.OnButtonClick() {
            @Override
            public void onClick(ActionCancelOk actionCancelOk) {
                switch (actionCancelOk) {
                    case ACTION_CANCEL:
                        dialog.dismiss();
                        break;
                    case ACTION_OK:
                        String s = dialog.getDialogText().trim();

                        if (isValidEmail(s)) {
                            TwitterLoginRequest request = twitterAuthFailedNeedEmail.request;
                            // Changes the request object from the event in place before posting it
                            // again.
                            request.setEmail(s);
                            EventBus.getDefault().post(request);
                            dialog.dismiss();
                        } else {
                            Toast.makeText(LoginUserActivity.this, R.string.login_email_enter_valid, Toast.LENGTH_LONG).show();
                        }
                        break;
                }
            }
        });

        dialog.show();
    }

    @Override
    public void onFinish(Boolean accepted, String identifier) {
        tad = null;

        if(accepted) {
            prefs.edit().putBoolean(getResources().getString(R.string.terms_accepted), true).apply();
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= 23) {
                    ActivityCompat
                            .requestPermissions(this, new String[]{Manifest.permission.READ_CALENDAR,
                                    Manifest.permission.WRITE_CALENDAR}, MY_PERMISSIONS_REQUEST_CALENDAR);
                }
                screenToShow = identifier;
            } else {
                buttonClicked(identifier);
            }
        } else {
            Toast.makeText(this, R.string.logout_message_terms, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts the flow named by the identifier; an identifier matching none of the four cases does
     * nothing.
     */
    public void buttonClicked(String identifier)
    {
        switch (identifier) {
            case "Member":
                i = new Intent(context, SigninUserActivity.class);
                context.startActivity(i);
                break;
            case "Facebook":
                // A non-cancelable progress dialog that stays until a cancel, an error, a
                // UserLoginError or onStop dismisses it; on success it stays up until the
                // ServerUser event finishes the screen.
                pd = new ProgressDialog(context);
                pd.setMessage(getString(R.string.loading));
                pd.setCancelable(false);
                pd.show();

                // Registers a fresh callback each time this branch runs. On success it posts only
                // the token, and the server side may reply with the need-email event handled
                // above.
                LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.d(TAGNAME, "Authenticating with access token: " + AccessToken.getCurrentAccessToken());
                        EventBus.getDefault().post(new FacebookLogin(AccessToken.getCurrentAccessToken().getToken()));
                        FlurryAgent.logEvent("Login with Facebook");
                    }

                    @Override
                    public void onCancel() {
                        if (pd != null) pd.dismiss();

                        Log.d(TAGNAME, "Cancelled authentication.");
                    }

                    @Override
                    public void onError(FacebookException e) {
                        if (pd != null) pd.dismiss();

                        Log.d(TAGNAME, "Error authentication: " + e.toString());
                    }
                });
                // Starts the Facebook login asking for the email permission; the result comes back
                // through onActivityResult and callbackManager.
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email"));
                break;
            case "Twitter":
                // Shows no progress dialog. Success posts the session's token and secret as a
                // TwitterLoginRequest; failure shows the exception message in a toast.
                twitterAuthClient.authorize(this, new Callback<TwitterSession>() {
                    @Override
                    public void success(Result<TwitterSession> result) {
                        // Success
                        Log.d(TAGNAME, "Successfully logged in with Twitter");
                        FlurryAgent.logEvent("Login with Twitter");
                        EventBus.getDefault().post(
                                new TwitterLoginRequest(result.data.getAuthToken().token,
                                        result.data.getAuthToken().secret));
                    }

                    @Override
                    public void failure(TwitterException e) {
                        Toast.makeText(context, "Failed to login with Twitter: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.d(TAGNAME, "Failed to log in with Twitter");
                    }
                });
                break;
            case "Create":
                i = new Intent(context, CreateUserActivity.class);
                context.startActivity(i);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to both the Twitter and Facebook clients, since either flow may have launched
        // the activity that is returning.
        twitterAuthClient.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Request code that marks the calendar permission request, checked in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALENDAR = 4;

    /**
     * Identifier of the flow waiting for the permission answer; set by the buttons and by
     * onFinish.
     */
    String screenToShow;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // For the calendar request, the stored flow is resumed without looking at grantResults, so
        // a denial still starts the login; other request codes are ignored.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CALENDAR: {
                if(screenToShow != "") buttonClicked(screenToShow);
                return;
            }
            default:

        }
    }
}
