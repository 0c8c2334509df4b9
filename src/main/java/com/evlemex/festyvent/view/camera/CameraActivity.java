/*
 * Runs a photo booth screen: a camera preview fragment, a pager of event frame overlays and
 * buttons to capture, retake, share and save. A capture goes to the current MyCameraFragment,
 * whose camera host posts a PhotoTaken event on the EventBus. onEventMainThread then shows the
 * bitmap and reveals retake, share and save. Share and save both work from the imageWrapper view,
 * drawn as a bitmap where one is needed. Events reach this activity only between onStart and
 * onStop, while it is registered. The front or back choice survives recreation through the saved
 * instance state.
 */
package com.evlemex.festyvent.view.camera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.event.Frames;
import com.evlemex.festyvent.model.event.SingleEvent;
import com.evlemex.festyvent.tools.MMShareActivity;
import com.evlemex.festyvent.tools.Utils;
import com.evlemex.festyvent.tools.bus.PhotoTaken;
import com.evlemex.festyvent.view.individualViews.SharePopUp;
import com.commonsware.cwac.camera.PictureTransaction;
import com.flurry.android.FlurryAgent;
import com.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class CameraActivity extends MMShareActivity {

    /**
     * Request codes passed to requestPermissions; onRequestPermissionsResult tells the two results
     * apart by them.
     */
    private static final int MY_PERMISSIONS_REQUEST_STORAGE = 1;
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 2;
    private Context context;
    /**
     * The fragment shown in the preview; switchCamera points it at std (back camera) or ffc (front
     * camera), and each of those is created once and then reused.
     */
    MyCameraFragment camera;

    private MyCameraFragment std=null, ffc=null;

    private ImageView btnCapture, btnSave, btnRetake, btnShare;
    private View imageWrapper;
    private ImageFrameFragment mainFrameFragment;
    private CirclePageIndicator mIndicator;
    private ViewPager overlays;

    private ImageView photoTaken, rotate_camera;


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;


        // Only on Android M and above is the missing camera permission requested; a grant
        // recreates the activity and a refusal leaves it, as handled in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.CAMERA},
                    MY_PERMISSIONS_REQUEST_CAMERA);
        }


        setContentView(R.layout.activity_camera);

        // The front camera is the default; only a saved state from onSaveInstanceState with
        // useBackCamera set to true picks the back one.
        boolean useFront = true;
        if (savedInstanceState != null && savedInstanceState.getBoolean("useBackCamera",false)){
            useFront=false;
        }
        switchCamera(useFront);
        getFragmentManager().beginTransaction().replace(R.id.camera_preview, camera).commit();

        imageWrapper = (View) findViewById(R.id.imageWrapper);

        btnCapture = (ImageView) findViewById(R.id.button_capture);

        btnSave = (ImageView) findViewById(R.id.button_save);
        // Save, retake and share stay hidden until a PhotoTaken event arrives in
        // onEventMainThread.
        btnSave.setVisibility(View.INVISIBLE);

        btnRetake = (ImageView) findViewById(R.id.button_retake);
        btnRetake.setVisibility(View.INVISIBLE);


        btnShare = (ImageView) findViewById(R.id.button_share);
        btnShare.setVisibility(View.INVISIBLE);


        overlays = (ViewPager) findViewById(R.id.event_gallery);
        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        photoTaken = (ImageView) findViewById(R.id.photo_taken);
        rotate_camera = (ImageView) findViewById(R.id.button_rotate);
        rotate_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the current fragment which side it uses and switches to the other cached
                // one.
                switchCamera(!camera.isFront());
            }
        });


        // Needs a SingleEvent already posted as a sticky event; its theme's frames decide whether
        // the overlay pager and its indicator are shown at all.
        ArrayList<Frames> frames = EventBus.getDefault().getStickyEvent(SingleEvent.class).getTheme().getFrames();

        if (frames != null && frames.size() > 0) {
            // Page width 1f makes each frame page fill the whole pager.
            mainFrameFragment = new ImageFrameFragment(getFragmentManager(), context, 1f);
            overlays.setAdapter(mainFrameFragment);
            mIndicator.setViewPager(overlays);
        }else {
            overlays.setVisibility(View.GONE);
            mIndicator.setVisibility(View.GONE);
        }



        btnCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Hides capture so another tap cannot start a second shot. Retake shows it again,
                // and so does a shot that could not start.
                btnCapture.setVisibility(View.INVISIBLE);

                try {
                    Log.d("Camera","Setting flash to: "+camera.getFlashModeParam());
                    // Asks for a bitmap only, in single shot mode, with the flash mode the host
                    // found; the picture comes back later through the host's saveImage as a
                    // PhotoTaken event, not from this call.
                    camera.takePicture(new PictureTransaction(camera.getCameraHost()).needBitmap(true).needByteArray(false).useSingleShotMode(true).flashMode(camera.getFlashModeParam()));

                    FlurryAgent.logEvent("Taking a Photo with the camera");
                }catch (IllegalStateException e){
                    Log.e("Camera","Illegal state detected: "+e.getMessage());
                    btnCapture.setVisibility(View.VISIBLE);
                }

            }

        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharePopUp popUp = new SharePopUp(CameraActivity.this, btnShare, true, true);
                popUp.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_share_facebook:
                                // Facebook gets a bitmap drawn from imageWrapper; the other
                                // targets are given the view itself.
                                Bitmap bmp = Utils.getBitmapFromView(imageWrapper);
                                facebookShareDialog(bmp);
                                FlurryAgent.logEvent("Posting a photo taken with the camera to Facebook");
                                break;
                            case R.id.menu_share_messenger:
                                FlurryAgent.logEvent("Posting a photo taken with the camera to Messenger");
                                messengerShare(imageWrapper);
                                break;
                            case R.id.menu_share_twitter:
                                FlurryAgent.logEvent("Posting a photo taken with the camera to Twitter");
                                twitterShare(imageWrapper);
                                break;
                            case R.id.menu_share_instagram:
                                FlurryAgent.logEvent("Posting a photo taken with the camera to Instagram");
                                instagramShare(imageWrapper);

                                break;
                            case R.id.menu_share_email:
                                FlurryAgent.logEvent("Posting a photo taken with the camera to Email");
                                emailShare(context.getResources().getString(R.string.my_photobooth), imageWrapper);
                                break;
                            default:
                                break;
                        }
                        // Returns true for every item, unknown ones included, so each click counts
                        // as handled.
                        return true;
                    }
                });

                popUp.show();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving needs write access to external storage. With it, the task starts at once;
                // without it, the permission result decides in onRequestPermissionsResult, and
                // below M no request is made.
                if (ContextCompat.checkSelfPermission(CameraActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                MY_PERMISSIONS_REQUEST_STORAGE);
                    }
                }else {
                    new SavePhotoTask().execute();
                }
            }
        });

        btnRetake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the capture state: it hides the result buttons, clears the shown
                // photo and restarts the camera preview.
                btnSave.setVisibility(View.INVISIBLE);
                btnRetake.setVisibility(View.INVISIBLE);
                btnShare.setVisibility(View.INVISIBLE);
                btnCapture.setVisibility(View.VISIBLE);
                photoTaken.setImageBitmap(null);
                CameraActivity.this.camera.restartPreview();
            }
        });
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // A storage grant runs the save the save button asked for; a refusal only shows a
            // toast.
            case MY_PERMISSIONS_REQUEST_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new SavePhotoTask().execute();
                } else {
                    Toast.makeText(context, R.string.storage_permission_denied_photo, Toast.LENGTH_SHORT).show();
                }
            }
            break;

            // A camera grant recreates the activity so the preview starts again with access; a
            // refusal leaves the screen through onBackPressed.
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    recreate();
                } else {
                    onBackPressed();
                }
            }
            break;

        }
    }

    /**
     * Registers with the EventBus so onEventMainThread receives PhotoTaken, and starts the Flurry
     * session.
     */
    @Override
    public void onStart() {
        super.onStart(); // Call the superclass method first
        EventBus.getDefault().register(this);
        FlurryAgent.onStartSession(this, this.getResources().getString(R.string.flurry_app_id));
    }

    /**
     * Unregisters before stopping, so a photo that finishes while the activity is stopped is not
     * delivered here.
     */
    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        FlurryAgent.onEndSession(this);
        super.onStop();
    }



    /**
     * EventBus calls this on the main thread for each PhotoTaken; it shows the bitmap
     * center-cropped and reveals retake, share and save.
     */
    public void onEventMainThread(PhotoTaken photoTakenBitmap){
        photoTaken.setImageBitmap(photoTakenBitmap.photo);
        photoTaken.setScaleType(ImageView.ScaleType.CENTER_CROP);
        btnRetake.setVisibility(View.VISIBLE);
        btnShare.setVisibility(View.VISIBLE);
        btnSave.setVisibility(View.VISIBLE);
    }

    /**
     * Creates the requested fragment on first use, keeps it in std or ffc, makes it current and
     * swaps it into the preview container; switching back reuses the kept instance.
     */
    private void switchCamera(boolean isFront){
        if (!isFront){
            if (std==null){
                std=MyCameraFragment.newInstance(false);
            }
            Log.d("Camera","Switching camera to std");
            camera=std;
        }
        else {
            if (ffc==null){
                ffc=MyCameraFragment.newInstance(true);
            }
            Log.d("Camera","Switching camera to ffc");
            camera=ffc;
        }

        getFragmentManager().beginTransaction().replace(R.id.camera_preview, camera).commit();
    }

    /**
     * Stores which side is in use so onCreate reopens the same camera; with no camera yet nothing
     * is stored and onCreate falls back to the front one.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (camera != null) {
            outState.putBoolean("useBackCamera", !camera.isFront());
        }
    }

    /**
     * Saves the shown image: it draws imageWrapper into a bitmap on the main thread, encodes it as
     * JPEG in the background and reports the outcome with a toast.
     */
    private class SavePhotoTask extends AsyncTask<Void, Void, Boolean> {
        private Bitmap bmp;

        @Override
        protected void onPreExecute() {
            // Views are drawn on the main thread; a failure leaves bmp null and the save fails.
            try {
                bmp = Utils.getBitmapFromView(imageWrapper);
            } catch (Exception e) {
                bmp = null;
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Any exception, including a null bmp left by onPreExecute, makes the result false.
            try {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // JPEG quality 80 on a scale of 0 to 100.
                bmp.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                byte[] byteArray = stream.toByteArray();

                // The bytes go to the camera host's byte-array saveImage with no transaction;
                // MyCameraHost overrides only the bitmap form, so its EventBus post does not run
                // for this call.
                camera.getCameraHost().saveImage(null, byteArray);

            } catch (Exception e) {
                return new Boolean(false);
            }

            return new Boolean(true);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread, so the toast is shown directly.
            if (result) {
                Toast.makeText(context, R.string.image_saved_photo_library, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, R.string.failed_to_save_image, Toast.LENGTH_SHORT).show();
            }
        }
    }


}
