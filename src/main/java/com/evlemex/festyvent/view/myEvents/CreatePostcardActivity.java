/*
 * Builds a shareable postcard from the sticky SingleEvent and ServerUser held on the EventBus: a
 * grid of up to nine squares filled with artist-name tiles coloured by stage area, performance and
 * artist images, and gallery photos, with the user's own lineups placed first. onCreate applies
 * the event theme, renders a shuffled selection and builds the pools that PostcardArtistsPanel
 * offers when a square is tapped; choosing an item, or an image from the camera roll, replaces
 * that one square. Sharing renders postcardHolder to bytes and posts a request event per network.
 * Result events then dismiss the progress dialog and pass a postcard URL to the share helpers. The
 * activity is registered on the bus only between onStart and onStop.
 */
package com.evlemex.festyvent.view.myEvents;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayout;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.event.Artist;
import com.evlemex.festyvent.model.event.Artists;
import com.evlemex.festyvent.model.event.Images;
import com.evlemex.festyvent.model.event.Lineup;
import com.evlemex.festyvent.model.event.Performances;
import com.evlemex.festyvent.model.event.SingleEvent;
import com.evlemex.festyvent.model.postcard.PostcardSquare;
import com.evlemex.festyvent.model.user.ServerUser;
import com.evlemex.festyvent.tools.ActionCancelOk;
import com.evlemex.festyvent.tools.MMShareActivity;
import com.evlemex.festyvent.tools.PhotoGalleryLookup;
import com.evlemex.festyvent.tools.Utils;
import com.evlemex.festyvent.tools.bus.PostPostcard;
import com.evlemex.festyvent.tools.bus.PostPostcardEmail;
import com.evlemex.festyvent.tools.bus.PostPostcardFacebook;
import com.evlemex.festyvent.tools.bus.PostPostcardTwitter;
import com.evlemex.festyvent.tools.bus.PostcardEmailUploadSuccess;
import com.evlemex.festyvent.tools.bus.PostcardShareFailed;
import com.evlemex.festyvent.tools.bus.PostcardShareSuccess;
import com.evlemex.festyvent.tools.bus.PostcardTwitterUploadSuccess;
import com.evlemex.festyvent.tools.bus.SoundcloudUrlSelected;
import com.evlemex.festyvent.tools.net.CustomImageWrapper;
import com.evlemex.festyvent.view.individualViews.DistancesPanel;
import com.evlemex.festyvent.view.individualViews.PostcardArtistsPanel;
import com.evlemex.festyvent.view.individualViews.SharePopUp;
import com.evlemex.festyvent.view.individualViews.UriTextImage;
import com.evlemex.festyvent.view.root.StaticDataBuildInfo;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.ProfilePictureView;
import com.flurry.android.FlurryAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * Uses callbackManager and the instagramShare, twitterShare and emailShare helpers from its
 * superclass, and implements OnClickListener so that one onClick serves the buttons and every grid
 * square.
 */
public class CreatePostcardActivity extends MMShareActivity implements View.OnClickListener {

    /**
     * The Facebook publish permission requested at login before a postcard is posted there.
     */
    private static final String PERMISSION = "publish_actions";
    /**
     * Request code for the image chooser, matched again in onActivityResult.
     */
    private static final int SELECT_PICTURE = 1002;

    private Button generateNew;
    private Button share;
    private LinearLayout eventLogo;
    private TextView eventLogoText;
    private ImageView eventLogoImage;
    private ProfilePictureView profileImage;
    private ImageView optionalImage;
    private ImageView close;
    private PostcardArtistsPanel artistsPanel;

    private GridLayout gridView;
    private ImageView background;
    private RelativeLayout postcardHolder;

    private SingleEvent myEvent;
    private ServerUser myUser;

    /**
     * Colour string, either from the event theme or the PINK resource turned into hex; an opaque
     * colour such as 0xFF112233 becomes "#ff112233", which Color.parseColor reads as #AARRGGBB.
     */
    private String primaryColor;
    /**
     * Falls back to primaryColor, so it is non-null whenever the event exists; it colours the
     * panel's squares.
     */
    private String secondaryColor;

    /**
     * The shuffled list built in onCreate and rendered into the grid.
     */
    private ArrayList<PostcardSquare> postcardSquares;
    /**
     * One dialog shared by all share flows; each choice except Instagram creates and shows a new
     * one, and the result handlers dismiss it.
     */
    ProgressDialog pd;

    /**
     * Pools handed to the panel; lsGalleryImages stays null unless storage read permission was
     * granted when onCreate ran.
     */
    private List<PostcardSquare> lsImageSquares;
    private List<PostcardSquare> lsArtistsSquares;
    private List<PostcardSquare> lsGalleryImages;
    /**
     * Distinct sound URLs offered in the panel; currentSoundcloudUrl is attached to every share
     * request and is replaced by SoundcloudUrlSelected.
     */
    private ArrayList<String> allSoundcloudUrls;
    private String currentSoundcloudUrl = null;

    /**
     * Set true as the panel slides up and false only once the slide-down animation has ended.
     */
    private boolean artistsPanelVisible = false;

    //The view that was last clicked on, if the user continues to the camera roll page, we remember to replace that specific image
    private UriTextImage tempClickedImage;
    //The position of the last clicked UriTextImage
    private int lastClickedPosition = 0;
    //A map of each position in the gridview to the corresponding posctardsquare model, used to preserved changes to the  grid
    //view when changing activities
    private Map<Integer, PostcardSquare> preservedState;

    private boolean permissionRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_postcard);
        FlurryAgent.logEvent("Creating a postcard");

        // Both models are read as sticky events, so they must already be posted before this
        // activity starts; without an event nothing below runs and no listener is set.
        myEvent = EventBus.getDefault().getStickyEvent(SingleEvent.class);
        myUser = EventBus.getDefault().getStickyEvent(ServerUser.class);

        //Set the colors of the postcard buttons and text
        if(myEvent != null) {

            // A theme colour counts as absent when it is null or empty, in which case the PINK
            // resource is used.
            if (myEvent.getTheme() != null && myEvent.getTheme().getPrimaryColour() != null && !myEvent.getTheme().getPrimaryColour().equals("")) {
                this.primaryColor = myEvent.getTheme().getPrimaryColour();
            } else {
                int color = this.getResources().getColor(R.color.PINK);
                this.primaryColor = "#" + Integer.toHexString(color);
            }

            if (myEvent.getTheme() != null && myEvent.getTheme().getSecondaryColour() != null && !myEvent.getTheme().getSecondaryColour().equals("")) {
                this.secondaryColor = myEvent.getTheme().getSecondaryColour();
            } else {
                secondaryColor = this.primaryColor;
            }


            // Built before the views are looked up; it is drawn by renderGrid further down, once
            // gridView is known.
            postcardSquares = this.getSquares();

            generateNew = (Button) findViewById(R.id.create_postcard_generate_new_button);
            share = (Button) findViewById(R.id.create_postcard_share_button);
            background = (ImageView) findViewById(R.id.create_postcard_background_image);
            postcardHolder = (RelativeLayout) findViewById(R.id.create_postcard_grid_holders);
            close = (ImageView) findViewById(R.id.create_postcard_close);
            eventLogo = (LinearLayout) findViewById(R.id.create_postcard_event_logo);
            eventLogoText = (TextView) findViewById(R.id.create_postcard_event_logo_text);
            eventLogoImage = (ImageView) findViewById(R.id.create_postcard_event_logo_img);
            profileImage = (ProfilePictureView) findViewById(R.id.create_postcard_profile_img);
            artistsPanel = (PostcardArtistsPanel) findViewById(R.id.create_postcard_artists_panel);
            gridView = (GridLayout) findViewById(R.id.create_postcard_grid_view);
            optionalImage = (ImageView) findViewById(R.id.create_postcard_optional_prof_img);

            //Let the profile picture take a custom size
            profileImage.setPresetSize(ProfilePictureView.CUSTOM);

            // The generate button takes the secondary colour, else the primary; with neither, it
            // keeps the layout's background, because these checks read the theme directly rather
            // than the fallback fields.
            if (this.myEvent.getTheme() != null && myEvent.getTheme().getSecondaryColour() != null && !myEvent.getTheme().getSecondaryColour().equals("")) {
                generateNew.setBackgroundColor(Color.parseColor(myEvent.getTheme().getSecondaryColour()));
            } else if (this.myEvent.getTheme() != null && myEvent.getTheme().getPrimaryColour() != null && !myEvent.getTheme().getPrimaryColour().equals("")) {
                generateNew.setBackgroundColor(Color.parseColor(myEvent.getTheme().getPrimaryColour()));
            }
            if (this.myEvent.getTheme() != null && myEvent.getTheme().getPrimaryColour() != null && !myEvent.getTheme().getPrimaryColour().equals("")) {
                share.setBackgroundColor(Color.parseColor(myEvent.getTheme().getPrimaryColour()));
                eventLogo.setBackgroundColor(Color.parseColor(myEvent.getTheme().getPrimaryColour()));
            }
            eventLogoText.setText(myEvent.getName());
            // The text colour is applied to both buttons, the logo text and the close icon;
            // MULTIPLY tints the icon's own pixels instead of replacing them.
            if (this.myEvent.getTheme() != null && myEvent.getTheme().getTextColour() != null) {
                share.setTextColor(Color.parseColor(myEvent.getTheme().getTextColour()));
                generateNew.setTextColor(Color.parseColor(myEvent.getTheme().getTextColour()));
                eventLogoText.setTextColor(Color.parseColor(myEvent.getTheme().getTextColour()));
                close.getDrawable().setColorFilter(Color.parseColor(myEvent.getTheme().getTextColour()), PorterDuff.Mode.MULTIPLY);
            }
            // The logo image is shown only for a string of at least two characters; otherwise the
            // image view is removed from the layout.
            if (myEvent.getImageString() != null && myEvent.getImageString().length() > 1) {
                CustomImageWrapper.displayImage(myEvent.getImageString(), eventLogoImage);
            } else {
                eventLogoImage.setVisibility(View.GONE);
            }

            renderGrid(postcardSquares);

            // Attending and non-attending results share one map, so an image URL found in both
            // lists is kept once, at its attending position; this map is separate from the one
            // used in getSquares.
            HashMap<String, String> artistUrls = new HashMap<String, String>();
            lsImageSquares = getImageSquares(true, artistUrls);
            lsImageSquares.addAll(getImageSquares(false, artistUrls));

            HashMap<Long, Artists> artists = new HashMap<Long, Artists>();
            // Artists are deduplicated by artist id across both calls in the same way.
            lsArtistsSquares = getArtistSquare(true, artists);
            lsArtistsSquares.addAll(getArtistSquare(false, artists));

            // Permission is checked only here, so a permission granted later leaves the gallery
            // pool null until the activity is created again.
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                lsGalleryImages = getGallerySquare();
            }


            // getSoundcloudUrls may set currentSoundcloudUrl as a side effect; if it finds none,
            // the value becomes an empty string, so share requests always carry a non-null URL.
            allSoundcloudUrls = getSoundcloudUrls();

            if (currentSoundcloudUrl == null) {
                currentSoundcloudUrl = "";
            }

            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken == null || accessToken.getUserId() == null) {
                //Set the profile to show an image rather than Facebook data if the user is not logged in to a Facebook Account
                Random rand = new Random();
                // Picks any pool image at random: with five images, nextInt(5) returns 0 to 4.
                if (lsImageSquares.size() > 0) {
                    int index = rand.nextInt(lsImageSquares.size());
                    String imgUri = lsImageSquares.get(index).getImage();
                    if (imgUri != null) {
                        optionalImage.setVisibility(View.VISIBLE);
                        profileImage.setVisibility(View.GONE);
                        CustomImageWrapper.displayImage(imgUri, optionalImage);
                    }
                }
            } else {
                //Else, quick get their details for the profile pic
                makeMeRequest(accessToken);
            }

            generateNew.setOnClickListener(this);
            share.setOnClickListener(this);
            close.setOnClickListener(this);


            // Every grid child gets this listener; onClick then treats the UriTextImage children
            // as squares that can be replaced.
            for (int x = 0; x < gridView.getChildCount(); x++) {
                gridView.getChildAt(x).setOnClickListener(this);
            }

            artistsPanel.setBtnListener(new DistancesPanel.OnButtonClick() {
                @Override
                public void onClick(ActionCancelOk action) {
                    switch (action) {
                        case ACTION_CANCEL:
                            slidePanelDown();
                            break;
                        case ACTION_CAMERA_ROLL:
                            // The snapshot is rebuilt from each child's current model, keyed by
                            // view id, every time the camera roll is opened.
                            preservedState = new HashMap<Integer, PostcardSquare>();
                            for (int x = 0; x < gridView.getChildCount(); x++) {
                                int id = gridView.getChildAt(x).getId();
                                PostcardSquare model = ((UriTextImage) gridView.getChildAt(x)).getPostcardSquareModel();
                                preservedState.put(id, model);
                            }
                            Intent intent = new Intent();
                            intent.setType("image/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            // The chosen image returns through onActivityResult and replaces the
                            // square held in tempClickedImage.
                            startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
                            break;
                        default:
                            break;
                    }
                }
            });

        }
    }

    /**
     * Renders the images and titles contained in a list of PostcardSquares.
     */
    private void renderGrid(ArrayList<PostcardSquare> postcardSquares) {
        // Fills at most nine children. If the list is shorter, for example four squares, children
        // 0 to 3 are redrawn and children 4 to 8 keep what they showed before. The first nine grid
        // children must be UriTextImage.
        for (int j = 0; j < postcardSquares.size() && j<9; j++) {
            final UriTextImage uriTextImage = (UriTextImage) gridView.getChildAt(j);
            uriTextImage.resetView();
            // An image takes precedence; colour and text are applied only to squares without an
            // image.
            if (postcardSquares.get(j).getImage() != null) {
                uriTextImage.setImage(postcardSquares.get(j).getImage());
            } else {
                // An empty colour string skips the background, leaving the reset view.
                if (postcardSquares.get(j).getColor() != null && postcardSquares.get(j).getColor().length() > 0) {
                    uriTextImage.setImage(Color.parseColor(postcardSquares.get(j).getColor()));
                }

                if (postcardSquares.get(j).getText() != null) {
                    uriTextImage.setText(postcardSquares.get(j).getText(), true);
                } else {
                    uriTextImage.setText(false);
                }
            }
        }
    }

    /**
     * Returns any images contained within a users lineups
     */
    private ArrayList<PostcardSquare> getImageSquares(boolean isAttending, HashMap<String, String> usedUrls) {
        // For each lineup in order, adds the performance's images and then each artist's images;
        // usedUrls persists across calls, so a URL seen earlier is skipped.
        ArrayList<PostcardSquare> postcardSquares = new ArrayList<PostcardSquare>();
        for (Lineup lineup : myUser.getAttendingLineups(myEvent, isAttending)) {
            Performances thisPerformance = myEvent.getPerformanceForLineup(lineup);

            if (thisPerformance != null) {

                for (Images img : thisPerformance.getMediaImages(0)) {
                    if (!usedUrls.containsKey(img.getUri())) {
                        usedUrls.put(img.getUri(), img.getUri());
                        postcardSquares.add(new PostcardSquare(img.getUri(), null, null));
                    }
                }

                for (Artists art : thisPerformance.getArtists()) {
                    for (Images img : art.getArtist().getMediaImages(0)) {
                        if (!usedUrls.containsKey(img.getUri())) {
                            usedUrls.put(img.getUri(), img.getUri());
                            postcardSquares.add(new PostcardSquare(img.getUri(), null, null));
                        }
                    }
                }
            }
        }
        return postcardSquares;
    }

    /**
     * Returns a list of urls to the images contained in a users phone
     */
    private ArrayList<PostcardSquare> getGallerySquare() {
        // Reads the gallery cursor and stops after 50 photos.
        ArrayList<PostcardSquare> postcardSquares = new ArrayList<PostcardSquare>();
            Cursor cursor = PhotoGalleryLookup.getImagesForEvent(this, myEvent);
            while (cursor.moveToNext() && postcardSquares.size() < 50) {
                Log.d("CreatePostcardActivity", "Retrieved image: " + cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
                postcardSquares.add(new PostcardSquare("file://" + cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)), null, null));
            }
            cursor.close();
        return postcardSquares;
    }


    /**
     * Gives one text tile per distinct artist id, using the artist's name and the colour of the
     * area of the lineup where that artist first appears.
     */
    private ArrayList<PostcardSquare> getArtistSquare(boolean isAttending, HashMap<Long, Artists> usedArtists) {
        ArrayList<PostcardSquare> postcardSquares = new ArrayList<PostcardSquare>();

        for (Lineup lineup : myUser.getAttendingLineups(myEvent, isAttending)) {
            Performances thisPerformace = myEvent.getPerformanceForLineup(lineup);
            if (thisPerformace != null) {
                for (Artists artists : thisPerformace.getArtists()) {
                    if (!usedArtists.containsKey(artists.getArtist().getId())) {
                        usedArtists.put(artists.getArtist().getId(), artists);
                        PostcardSquare postcardSquare = new PostcardSquare(null, artists.getArtist().getName(), myEvent.getAreaForLineup(lineup).getColour());
                        postcardSquares.add(postcardSquare);
                    }
                }
            }
        }
        return postcardSquares;
    }

    /**
     * The HashMap serves as a set of URLs, so the returned list has no duplicates and no defined
     * order.
     */
    private ArrayList<String> getSoundcloudUrls() {
        HashMap<String, String> soundlist = new HashMap<String, String>();
        if (myEvent.getSoundtrackUrl() != null && myEvent.getSoundtrackUrl().length() > 0) {
            soundlist.put(myEvent.getSoundtrackUrl(), myEvent.getSoundtrackUrl());
            // The event's own soundtrack, when present, becomes the current URL ahead of any
            // artist's.
            currentSoundcloudUrl = myEvent.getSoundtrackUrl();
        }

        List<Lineup> lineups = myUser.getAttendingLineups(myEvent, true);
        lineups.addAll(myUser.getAttendingLineups(myEvent, false));
        for (Lineup lineup : lineups) {
            Performances thisPerformance = myEvent.getPerformanceForLineup(lineup);
            if (thisPerformance != null) {
                if (thisPerformance.getSoundcloudUrl() != null && thisPerformance.getSoundcloudUrl().length() > 0) {
                    soundlist.put(thisPerformance.getSoundcloudUrl(), thisPerformance.getSoundcloudUrl());
                    if (currentSoundcloudUrl == null) {
                    }
                }
                for (Artists artists : thisPerformance.getArtists()) {
                    if (artists.getArtist().getSoundcloudUrl() != null && artists.getArtist().getSoundcloudUrl().length() > 0) {
                        soundlist.put(artists.getArtist().getSoundcloudUrl(), artists.getArtist().getSoundcloudUrl());
                        if (currentSoundcloudUrl == null) {
                        }
                    }
                }
            }
        }

        // With no soundtrack set, the first artist of the whole event that has a non-null URL
        // becomes current; the loop stops once a URL is chosen.
        for (Artist artist : myEvent.getAllArtists()) {
            if (currentSoundcloudUrl != null) {
                break;
            }
            if (artist.getSoundcloudUrl() != null) {
                currentSoundcloudUrl = artist.getSoundcloudUrl();
            }
        }

        return new ArrayList<String>(soundlist.values());
    }

    /**
     * Returns an empty list when either model is missing. Attending content, including gallery
     * photos, is shuffled and placed first; non-attending content is shuffled separately and
     * appended. With 6 attending and 10 other items, the grid shows all 6 attending in random
     * order plus 3 of the others.
     */
    private ArrayList<PostcardSquare> getSquares() {
        ArrayList<PostcardSquare> postcardSquares = new ArrayList<PostcardSquare>();
        ArrayList<PostcardSquare> squaresExtra = new ArrayList<PostcardSquare>();
        if (myEvent == null|| myUser==null) return postcardSquares;

        // Fresh maps on each call mean deduplication covers only this one build.
        HashMap<Long, Artists> artists = new HashMap<Long, Artists>();
        HashMap<String, String> artistUrls = new HashMap<String, String>();
        postcardSquares.addAll(getArtistSquare(true, artists));
        postcardSquares.addAll(getImageSquares(true, artistUrls));

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            postcardSquares.addAll(getGallerySquare());
        }
        Collections.shuffle(postcardSquares);

        squaresExtra.addAll(getArtistSquare(false, artists));
        squaresExtra.addAll(getImageSquares(false, artistUrls));

        Collections.shuffle(squaresExtra);
        postcardSquares.addAll(squaresExtra);


        return postcardSquares;
    }

    @Override
    public void onStop() {
        // Pairs with register in onStart; while stopped, the activity receives no share results.
        EventBus.getDefault().unregister(this);
        super.onStop();
        FlurryAgent.onEndSession(this);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here lets the onEventMainThread handlers receive results; EventBus calls
        // them on the UI thread.
        EventBus.getDefault().register(this);
        FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_app_id));
    }

    /**
     * Builds a new shuffled selection and redraws the grid; synchronized on the activity.
     */
    private synchronized void generateNewPostcard() {
        this.renderGrid(getSquares());
    }

    @Override
    public void onClick(View v) {

        // The UriTextImage check after this switch runs for every click, whichever case matched.
        switch (v.getId()) {
            case R.id.create_postcard_close:
                finish();
                break;
            case R.id.create_postcard_generate_new_button:
                generateNewPostcard();
                break;
            case R.id.create_postcard_share_button:

                SharePopUp popupMenu = new SharePopUp(this, share, false, false);
                ArrayList<String> soundcloudUrls = new ArrayList<String>();

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {

                        switch (item.getItemId()) {
                            case R.id.menu_share_facebook:

                                // The dialog is shown before login starts; for a successful login,
                                // PostcardShareSuccess or PostcardShareFailed dismisses it, and a
                                // cancel or error dismisses it below.
                                pd = new ProgressDialog(CreatePostcardActivity.this);
                                pd.setMessage(getString(R.string.uploading_postcard_fb));
                                pd.setCancelable(false);
                                pd.show();
                                LoginManager.getInstance().registerCallback(callbackManager,
                                        new FacebookCallback<LoginResult>() {
                                            @Override
                                            public void onSuccess(LoginResult loginResult) {

                                                // The postcard is rendered to bytes only when login
                                                // succeeds, so it shows the grid as it stands at
                                                // that moment.
                                                EventBus.getDefault().post(new PostPostcardFacebook(Utils.getBytestreamFromView(postcardHolder),
                                                        currentSoundcloudUrl, myEvent.getUid()));

                                            }

                                            @Override
                                            public void onCancel() {
                                                pd.dismiss();
                                                Log.d("CreatePostcardActivity", "Cancelled authentication.");
                                                Toast.makeText(CreatePostcardActivity.this, "Failure to connect to Facebook. Please check your internet connection.", Toast.LENGTH_SHORT).show();


                                            }

                                            @Override
                                            public void onError(FacebookException e) {
                                                pd.dismiss();
                                                Log.d("CreatePostcardActivity", "Error authentication: " + e.toString());
                                                Toast.makeText(CreatePostcardActivity.this, "Failure to connect to Facebook. Please verify your facebook settings", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                LoginManager.getInstance().logInWithPublishPermissions(
                                        CreatePostcardActivity.this,
                                        Arrays.asList(PERMISSION));
                                FlurryAgent.logEvent("Posting a postcard to Facebook");
                                break;
                            case R.id.menu_share_twitter:
                                FlurryAgent.logEvent("Posting a postcard to Twitter");
                                pd = new ProgressDialog(CreatePostcardActivity.this);
                                pd.setMessage(getString(R.string.uploading_postcard_server));
                                pd.setCancelable(false);
                                pd.show();
                                // Uploads first; the share itself happens in the
                                // PostcardTwitterUploadSuccess handler, once the server code is
                                // known.
                                EventBus.getDefault().post(new PostPostcardTwitter(Utils.getBytestreamFromView(postcardHolder),
                                        currentSoundcloudUrl, myEvent.getUid()));

                                break;
                            case R.id.menu_share_instagram:

                                FlurryAgent.logEvent("Posting a postcard to Instagram");
                                // Posts the upload and opens the Instagram share straight away,
                                // without waiting for a result.
                                EventBus.getDefault().post(new PostPostcard(Utils.getBytestreamFromView(postcardHolder),
                                        currentSoundcloudUrl, myEvent.getUid()));

                                instagramShare(postcardHolder);
                                break;
                            case R.id.menu_share_email:

                                FlurryAgent.logEvent("Posting a postcard to Email");
                                pd = new ProgressDialog(CreatePostcardActivity.this);
                                pd.setMessage(getString(R.string.uploading_postcard_server));
                                pd.setCancelable(false);
                                pd.show();
                                // As with Twitter, the email is composed only after
                                // PostcardEmailUploadSuccess returns a code.
                                EventBus.getDefault().post(new PostPostcardEmail(Utils.getBytestreamFromView(postcardHolder),
                                        currentSoundcloudUrl, myEvent.getUid()));
                                break;
                        }
                        // Returning true marks the menu click as handled.
                        return true;
                    }
                });
                popupMenu.show();
                break;
        }

        if (v instanceof UriTextImage) {
            // The view and its id are kept so that a later panel pick or camera-roll result
            // replaces this square.
            tempClickedImage = (UriTextImage) v;
            lastClickedPosition = v.getId();
            if (this.secondaryColor != null) {
                artistsPanel.setPanelSquaresColor(this.secondaryColor);
            }

            if (this.myEvent.getTheme() != null && myEvent.getTheme().getPrimaryColour() != null) {
                artistsPanel.setCameraRollBackground(myEvent.getTheme().getPrimaryColour(), myEvent.getTheme().getTextColour());
            }

            // Pools are passed in again on each tap; the gallery pool may be null.
            artistsPanel.setViewModels(getFragmentManager(), lsImageSquares, lsArtistsSquares, lsGalleryImages, allSoundcloudUrls);
            slidePanelUp();

            // The listener is set again on each tap; its callback writes into tempClickedImage.
            artistsPanel.setImageListener(new PostcardArtistsPanel.OnImageClick() {
                @Override
                public void onImageDataRecieved(PostcardSquare data) {
                    setSelectedPicture(data);
                }
            });
        }
    }

    /**
     * Choosing a sound sets the URL sent with later shares and closes the panel.
     */
    public void onEventMainThread(SoundcloudUrlSelected event) {
        this.currentSoundcloudUrl = event.getUrl();
        slidePanelDown();
    }

    public void onEventMainThread(PostcardShareFailed event) {
        if (pd != null) pd.dismiss(); // the Instagram upload shows no dialog
        Toast.makeText(this, R.string.error_sharing_postcard, Toast.LENGTH_SHORT).show();
    }

    public void onEventMainThread(PostcardShareSuccess event) {
        // Reached on a Facebook share success; it dismisses the dialog created by that flow.
        pd.dismiss();
        Toast.makeText(this, R.string.success_shared_postcard_fbook, Toast.LENGTH_SHORT).show();

    }

    public void onEventMainThread(PostcardTwitterUploadSuccess event) {
        pd.dismiss();
        // The server code is appended to the configured postcard base URL with no separator added.
        twitterShare(StaticDataBuildInfo.getInstance(this).getPostcardUrl() + event.code);
    }

    public void onEventMainThread(PostcardEmailUploadSuccess event) {
        pd.dismiss();
        emailShare(getString(R.string.my_postcard), StaticDataBuildInfo.getInstance(this).getPostcardUrl() + event.code);
    }

    /**
     * An image wins over text. A text tile needs a colour string, since it goes straight to
     * Color.parseColor. The panel closes afterwards in both cases, including after a camera-roll
     * pick.
     */
    private void setSelectedPicture(PostcardSquare data) {
        if (data.getImage() != null) {
            tempClickedImage.resetView();
            tempClickedImage.setImage(data.getImage());
        } else {
            tempClickedImage.resetView();
            tempClickedImage.setText(data.getText(), true);
            tempClickedImage.setImage(Color.parseColor(data.getColor()));
        }
        slidePanelDown();
    }

    /**
     * Returns true for an empty subset and false at the first string missing from superset.
     */
    private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
        for (String string : subset) {
            if (!superset.contains(string)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The panel is hidden only in onAnimationEnd, so the slide is visible before the view is
     * removed.
     */
    private void slidePanelDown() {
        Animation bottomDown = AnimationUtils.loadAnimation(this, R.anim.bottom_down);
        bottomDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                artistsPanelVisible = false;
                artistsPanel.setVisibility(View.GONE);
            }
        });
        artistsPanel.startAnimation(bottomDown);
    }

    private void slidePanelUp() {
        // The panel is made visible before the animation starts, or the slide would not be drawn.
        artistsPanelVisible = true;
        artistsPanel.setVisibility(View.VISIBLE);
        Animation bottomUp = AnimationUtils
                .loadAnimation(this, R.anim.bottom_up);
        artistsPanel.startAnimation(bottomUp);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for SELECT_PICTURE is handled here; all other results go to the
        // superclass only.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_PICTURE) {
                // The returned URI, such as a content URI from the chooser, is stored as a string
                // image square.
                Uri selectedImageUri = data.getData();
                PostcardSquare square = new PostcardSquare(selectedImageUri.toString(), null, null);
                setSelectedPicture(square);
            }
        }
    }

    /**
     * Sends the Graph "me" request asynchronously; a null user, as on a failed request, leaves the
     * profile picture unchanged.
     */
    private void makeMeRequest(final AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject user,
                            GraphResponse response) {
                        if (user != null) {
                            profileImage.setProfileId(user.optString("id"));
                        }
                    }
                }
        );
        request.executeAsync();
    }


}
