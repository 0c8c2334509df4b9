/*
 * Base activity giving subclasses share helpers. It offers a Facebook share dialog for a bitmap,
 * tweets with text, links or an image of a view, email with a link or an image attachment, and
 * image sends to Instagram and Messenger. Image variants render the view to bytes with
 * Utils.getBytestreamFromView and write them to one fixed external-storage file. That file is
 * passed as a file URI for Twitter and as a FileProvider content URI for the rest. The Facebook
 * callback manager is created in onCreate and fed from onActivityResult, so overriding subclasses
 * must call super.
 */
package com.evlemex.festyvent.tools;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;

import com.evlemex.festyvent.R;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

public class MMShareActivity extends Activity {

    // fb4a params
    protected CallbackManager callbackManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The manager must exist before facebookShareDialog registers with it and before
        // onActivityResult forwards to it.
        callbackManager = CallbackManager.Factory.create();
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    protected void facebookShareDialog(Bitmap photo) {
        Log.d("MMShareActivity", "Sharing with facebook.");

        SharePhoto sharePhoto = new SharePhoto.Builder()
                .setBitmap(photo)
                .build();
        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(sharePhoto)
                .build();

        // The dialog's outcome comes back through onActivityResult, which hands it to
        // callbackManager and from there to this callback.
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(this.callbackManager, new FacebookCallback<Sharer.Result>() {

            @Override
            public void onSuccess(Sharer.Result result) {
                // TODO Put popup success to user.
            }

            @Override
            public void onCancel() {
                // Handle on cancel
                Log.d("MMShareActivity", "Share dialog cancelled");
            }

            @Override
            public void onError(FacebookException e) {
                // Handle error
                Log.d("MMShareActivity", "Share dialog error: " + e.toString());
            }
        });
        shareDialog.show(content);
    }

    /**
     * Every call overwrites the same file: createNewFile does nothing if the file exists, and the
     * stream truncates it. Two image shares in a row therefore share one file, and the later write
     * wins.
     */
    private Uri tempStoreImage(View viewHolder) throws IOException {

        String fileName = Environment.getExternalStorageDirectory() + File.separator + "festyvent.jpg";

        File f = new File(fileName);
        f.createNewFile();

        FileOutputStream fo = new FileOutputStream(f);

        fo.write(Utils.getBytestreamFromView(viewHolder));
        fo.close();
        // Returns a raw file URI. tempImageStore's callers instead wrap its File in a FileProvider
        // content URI.
        return Uri.parse("file://" + fileName);
    }

    /**
     * Same write as tempStoreImage, but returns the File for callers that build a FileProvider
     * URI.
     */
    private File tempImageStore(View viewHolder) throws IOException {

        String fileName = Environment.getExternalStorageDirectory() + File.separator + "festyvent.jpg";

        File f = new File(fileName);
        f.createNewFile();

        FileOutputStream fo = new FileOutputStream(f);

        fo.write(Utils.getBytestreamFromView(viewHolder));
        fo.close();
        return f;
    }

    /**
     * The tweet text comes from R.string.my_photobooth. If writing the image fails, the error is
     * only printed and no composer opens.
     */
    protected void twitterShare(View viewHolder) {
        try {
            TweetComposer.Builder builder = new TweetComposer.Builder(this)
                    .text(getString(R.string.my_photobooth))
                    .image(tempStoreImage(viewHolder));
            builder.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * new URL throws MalformedURLException, a subclass of IOException, so a bad shareUrl lands in
     * this catch and nothing is shown. The same holds for the text-and-URL overload below.
     */
    protected void twitterShare(View viewHolder, String text, String shareUrl) {
        try {
            TweetComposer.Builder builder = new TweetComposer.Builder(this)
                    .text(text)
                    .url(new URL(shareUrl))
                    .image(tempStoreImage(viewHolder));
            builder.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected void twitterShare(String text) {
            TweetComposer.Builder builder = new TweetComposer.Builder(this)
                    .text(text);
            builder.show();
    }

    protected void twitterShare(String text, String shareUrl) {
        try {
            TweetComposer.Builder builder = new TweetComposer.Builder(this)
                    .url(new URL(shareUrl))
                    .text(text);
            builder.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected void emailShare(String subject, String url) {

        // A mailto URI with an empty address opens the mail app with no recipient; the url goes in
        // as body text.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, url);
        startActivity(Intent.createChooser(emailIntent, "Send email..."));

    }

    protected void emailShare(String subject, View viewHolder) {
        try {
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("application/image");
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{""});
            // The authority is the package name plus ".provider", which must match a declared
            // FileProvider. FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read the content
            // URI.
            emailIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(),
                    getApplicationContext().getPackageName() + ".provider", tempImageStore(viewHolder)));
            emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(emailIntent, "Send email..."));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected void instagramShare(View viewHolder) {
        try {
            Intent instagramShare = new Intent(android.content.Intent.ACTION_SEND);
            instagramShare.setType("image/*");
            instagramShare.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(),
                    getApplicationContext().getPackageName() + ".provider", tempImageStore(viewHolder)));
            // setPackage sends the intent straight to Instagram; when that app is absent,
            // startActivity finds no handler.
            instagramShare.setPackage("com.instagram.android");
            instagramShare.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(instagramShare);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected void messengerShare(View viewHolder) {
        try {
            ShareToMessengerParams shareToMessengerParams =
                    ShareToMessengerParams.newBuilder(FileProvider.getUriForFile(getApplicationContext(),
                            getApplicationContext().getPackageName() + ".provider", tempImageStore(viewHolder)), "image/*")
                            .build();
            // The 0 is the request code passed to MessengerUtils for the share.
            MessengerUtils.shareToMessenger(
                    this,
                    0,
                    shareToMessengerParams);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // FB logic for listener.
        this.callbackManager.onActivityResult(requestCode, resultCode, data);

    }
}
