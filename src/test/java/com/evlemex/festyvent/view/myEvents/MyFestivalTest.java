/*
 * Drives the app from a signed-in start through one event's My Festival tab, postcard maker and
 * photo booth, and through the My Events pager, against local servers. It ends with a plain check
 * of how ViewedEvents and ServerUser sort events. The UI tests go through openEventTab, which
 * calls signIn and then opens a tab. Popup menus are answered by pick, which calls the latest
 * popup's click listener directly. After each test the static FileProvider path cache is emptied.
 */
package com.evlemex.festyvent.view.myEvents;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.evlemex.festyvent.AppStartTest;
import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.ViewedEvents;
import com.evlemex.festyvent.model.event.Images;
import com.evlemex.festyvent.model.event.SingleEvent;
import com.evlemex.festyvent.model.myFestival.MFSingleItem;
import com.evlemex.festyvent.model.search.Events;
import com.evlemex.festyvent.model.user.ServerUser;
import com.evlemex.festyvent.view.individualViews.MyFestivalGalleryView;
import com.evlemex.festyvent.view.individualViews.UriTextImage;
import com.evlemex.festyvent.view.camera.CameraActivity;
import com.evlemex.festyvent.view.event.EventViewActivity;
import com.evlemex.festyvent.view.root.RootViewActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** In the plain app: My Festival, postcard, photo booth, My Events. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyFestivalTest extends AppStartTest {

    /** The test methods share one class loader: the next starts with new file provider paths, as a new process would. */
    @After
    public void newProcess() throws Exception {
        // sCache is a private static field, read by reflection. Emptying the map makes the next
        // FileProvider lookup build its paths again instead of reusing those of the previous test.
        java.lang.reflect.Field paths = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((java.util.Map<?, ?>) paths.get(null)).clear();
    }

    @Test
    public void myFestivalListsTheLineupsGoingAndSharesOne() throws Exception {
        openEventTab("ann@example.com", "password1", "MyFestyvent");
        phone.back(); // the tab's instructions
        List<String> texts = phone.texts();
        // The failure message lists every text on screen; the two going lineups and the postcard
        // entry must all be present.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Create a postcard", "The Tidelines", "DJ Marlow")));
        // Kiko Bell is one of the lineups that must not be listed.
        assertTrue(!texts.contains("Kiko Bell"));

        phone.tapText("Share");
        // pick fires the Facebook entry of the share popup without a tap.
        pick(R.id.menu_my_event_share_facebook);
        waitForText("I'm going to see The Tidelines at Riverside Festival!");
        phone.tap("dialog_share_button");
        waitForText(screen().getString(R.string.successful_share));
        // After the success message the event screen is still on top.
        assertTrue(screen() instanceof EventViewActivity);
    }

    @Test
    public void postcardFromTheLineupsIsUploadedAndShared() throws Exception {
        openEventTab("ann@example.com", "password1", "MyFestyvent");
        phone.back();
        phone.tapText("Create a postcard");
        // the squares of the lineups going come first
        GridLayout grid = (GridLayout) phone.find("create_postcard_grid_view");
        List<String> cells = new ArrayList<>();
        // Each cell becomes "image" when its model holds an image, else its text if visible, else
        // "", so cells showing a lineup's name can be found by that name.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView tv = (TextView) grid.getChildAt(i).findViewById(R.id.text_image_tv);
            cells.add(((UriTextImage) grid.getChildAt(i)).getPostcardSquareModel().getImage() != null ? "image"
                    : tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : "");
        }
        // The later of the two going lineups must come before the earlier of the other two; the
        // cell list is printed on failure.
        assertTrue(cells.toString(), Math.max(cells.indexOf("The Tidelines"), cells.indexOf("DJ Marlow"))
                < Math.min(cells.indexOf("Kiko Bell"), cells.indexOf("Nova Park")));

        phone.tap("create_postcard_share_button");
        pick(R.id.menu_share_email);
        Intent mail = null;
        // Polls up to 100 times, 50 ms apart (about 5 s), running the main looper's tasks each
        // time, until an activity start appears. The link exists only once the upload has
        // answered.
        for (int i = 0; i < 100 && (mail = shadowOf(screen()).peekNextStartedActivity()) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The started intent is a chooser: the mail intent is its EXTRA_INTENT, and the link is
        // that intent's text.
        String link = ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(link, link.startsWith("http://localhost:8080/postcard/"));
        assertEquals(200, ((HttpURLConnection) new URL(link).openConnection()).getResponseCode());
        // uploaded once
        phone.waitMs(500);
        // The 500 ms wait gives a second upload time to arrive, so exactly one postcard POST must
        // be in the server's request log.
        assertEquals(1, servers.requests().stream().filter(r -> r.startsWith("POST /user/postcard/binary")).count());
    }

    @Test
    public void failedInstagramPostcardUploadIsTold() throws Exception {
        openEventTab("ann@example.com", "password1", "MyFestyvent");
        phone.back();
        phone.tapText("Create a postcard");
        // Instagram uploads without a progress dialog: a failed upload only tells so
        servers.stop();
        phone.tap("create_postcard_share_button");
        pick(R.id.menu_share_instagram);
        waitForText(screen().getString(R.string.error_sharing_postcard));
        // Started again so that the tests that follow have servers.
        servers = server.Main.start();
    }

    @Test
    public void photoBoothTakesAFramedPhotoSavesAndSharesIt() throws Exception {
        openEventTab("ann@example.com", "password1", "Camera");
        CameraActivity camera = (CameraActivity) screen();
        // Waits up to 50 × 100 ms for the frame image to load.
        for (int i = 0; i < 50 && ((ImageView) phone.find("imageView")).getDrawable() == null; i++) phone.waitMs(100);
        assertNotNull(((ImageView) phone.find("imageView")).getDrawable());
        // a finger turns the frames to the second
        phone.swipe("event_gallery", "left").waitMs(300);
        // Item 1 is the second frame.
        assertEquals(1, ((ViewPager) phone.find("event_gallery")).getCurrentItem());

        phone.tap("button_capture");
        assertNotNull(((ImageView) phone.find("photo_taken")).getDrawable());
        phone.tap("button_save");
        waitForText(camera.getString(R.string.image_saved_photo_library));
        // DCIM must hold exactly one file, the saved photo.
        assertEquals(1, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).list().length);

        phone.tap("button_share");
        pick(R.id.menu_share_email);
        // The shared intent sits inside the chooser; its stream URI must come from the app's file
        // provider authority.
        Intent mail = (Intent) shadowOf(camera).peekNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri picture = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.evlemex.festyvent.feva.provider", picture.getAuthority());

        // the photo is in the phone's gallery; dated into Ann's second act (lineup 104, ten days ahead), My Festival shows it there
        phone.back();
        ContentValues taken = new ContentValues();
        // 10 × 86400 + 77400 = 941400 s, that is 10 days 21 h 30 min after the event's official
        // start, given in seconds as DATE_ADDED expects.
        taken.put(MediaStore.Images.Media.DATE_ADDED, EventBus.getDefault().getStickyEvent(SingleEvent.class).getOfficialStart().getTime() / 1000 + 10 * 86400 + 77400);
        // With no selection, every row of the external files table is updated; exactly one row
        // must change, so the store holds only the photo.
        assertEquals(1, phone.app().getContentResolver().update(MediaStore.Files.getContentUri("external"), taken, null, null));
        tab("MyFestyvent");
        phone.back();
        ListView list = (ListView) phone.find("myfestival_list_view");
        List<String> photos = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Only items tied to a lineup add their images.
            if (item instanceof MFSingleItem && ((MFSingleItem) item).getLineup() != null) for (Images image : ((MFSingleItem) item).getLsImages()) photos.add(image.getUri());
        }
        File saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).listFiles()[0];
        // The lineups hold exactly one photo: the saved file as a file URI.
        assertEquals(Arrays.asList("file://" + saved.getPath()), photos);
        // on mobile data (the phone's network at start) the photo, which has no thumbnail, still shows:
        // in its My Festival tile, and in the postcard's square and photo panel instead of the broken icon
        waitUntil(() -> ((ImageView) find(list, null, MyFestivalGalleryView.class).getChildAt(0)).getDrawable() != null);
        // (as for a postcard made before the tile showed: the tile put the full image into the disk cache)
        ImageLoader.getInstance().clearDiskCache();
        phone.tapText("Create a postcard");
        GridLayout grid = (GridLayout) phone.find("create_postcard_grid_view");
        View square = null;
        // Finds the square whose image is the photo.
        for (int i = 0; i < grid.getChildCount(); i++) if (photos.get(0).equals(((UriTextImage) grid.getChildAt(i)).getPostcardSquareModel().getImage())) square = grid.getChildAt(i);
        ImageView squarePhoto = square.findViewById(R.id.text_image_iv);
        square.performClick();
        phone.settle();
        ImageView panelPhoto = ((ViewGroup) phone.find("postcard_artists_panel_lv_gallery")).getChildAt(0).findViewById(R.id.simple_image_view);
        // The broken icon's width is the bar both images must exceed.
        int icon = screen().getDrawable(R.drawable.broken).getIntrinsicWidth();
        // Waits until the square and the photo panel each show a drawable wider than the broken
        // icon.
        waitUntil(() -> squarePhoto.getDrawable() != null && squarePhoto.getDrawable().getIntrinsicWidth() > icon
                && panelPhoto.getDrawable().getIntrinsicWidth() > icon);

        // the camera roll puts the media store's first picture (the photo) into the square tapped, and it shows
        phone.tap("postcard_artists_panel_btn_camera_roll").pick("1");
        // The camera roll's first entry replaces the square's image with media store picture 1.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1", ((UriTextImage) square).getPostcardSquareModel().getImage());
        waitUntil(() -> squarePhoto.getDrawable() != null && squarePhoto.getDrawable().getIntrinsicWidth() > icon);
    }

    @Test
    public void myEventsListsGoingViewedAndAttended() throws Exception {
        signIn("bob@example.com", "password2");
        // Bob opens a past event he did not go to by a link; back returns to the root
        phone.start(new Intent(Intent.ACTION_VIEW, Uri.parse("festyvent://event/3")));
        waitForText("Winter Warmup");
        // Waits until the linked event is recorded as viewed.
        waitUntil(() -> EventBus.getDefault().getStickyEvent(ViewedEvents.class).getEvents().size() == 1);
        phone.back();
        assertTrue(screen() instanceof RootViewActivity);
        phone.menu("menu_my_events");
        phone.settle();
        ViewPager pager = (ViewPager) phone.find("pager");
        // Two left swipes reach page 2; the waits let the pager settle between them.
        phone.waitMs(300).swipe("pager", "left").waitMs(300).swipe("pager", "left").waitMs(300);
        assertEquals(2, pager.getCurrentItem());
        // Pages 0, 1 and 2 hold Riverside Festival, Winter Warmup and nothing.
        assertEquals("[Riverside Festival]", names(pager, 0));
        assertEquals("[Winter Warmup]", names(pager, 1));
        assertEquals("[]", names(pager, 2));
    }

    @Test
    public void viewedEventsKeepATrimmedCopyOfEventsNotAttended() throws Exception {
        // past runs from 3 days ago to 2 days ago, and coming runs from tomorrow to the day after;
        // viewed has the same dates as coming.
        Events past = event("3", -2), coming = event("1", 2), viewed = event("4", 2);
        ViewedEvents cache = new ViewedEvents();
        cache.addEvent(coming);
        cache.addEvent(viewed);
        // A second add of the same event adds no entry, as the next line checks.
        cache.addEvent(viewed);
        ServerUser user = new ServerUser();
        user.setAttending(new ArrayList<>(Arrays.asList(past, coming)));

        assertEquals(2, cache.getEvents().size());
        // Events the user attends are left out. The remaining copy has no ticket URLs, though the
        // event it was made from had one.
        List<Events> notAttended = cache.getEvents(user);
        assertEquals(1, notAttended.size());
        assertEquals("Event 4", notAttended.get(0).getName());
        assertNull(notAttended.get(0).getTicketUrls());
        // The user's events are split by date: past is ATTENDED, coming is ATTENDING, and VIEWED
        // is empty.
        assertEquals(Arrays.asList(past), user.getAttending(ServerUser.EventCategory.ATTENDED));
        assertEquals(Arrays.asList(coming), user.getAttending(ServerUser.EventCategory.ATTENDING));
        assertEquals(0, user.getAttending(ServerUser.EventCategory.VIEWED).size());
    }

    private static Events event(String uid, int days) {
        Events e = new Events();
        e.setUid(uid);
        e.setName("Event " + uid);
        // The event ends days days from now and starts one day earlier: 2 gives tomorrow to the
        // day after, and -2 gives 3 days ago to 2 days ago.
        e.setOfficialStart(new Date(System.currentTimeMillis() + (days - 1) * 86400000L));
        e.setOfficialEnd(new Date(System.currentTimeMillis() + days * 86400000L));
        e.setTicketUrls(new ArrayList<>(Arrays.asList("https://tickets.example.com")));
        return e;
    }

    private String names(ViewPager pager, int page) {
        // The adapter's page is cast to MyEventsGoingFragment and its my_events list is read.
        MyEventsGoingFragment list = (MyEventsGoingFragment) ((MainViewPagerAdapter) pager.getAdapter()).getItem(page);
        List<String> names = new ArrayList<>();
        for (Events e : list.my_events) names.add(e.getName());
        return names.toString();
    }

    private void signIn(String email, String password) throws Exception {
        // Storage permissions are granted before launch.
        phone.grant("READ_EXTERNAL_STORAGE", "WRITE_EXTERNAL_STORAGE").launch();
        waitUntil(() -> screen().getClass().getSimpleName().equals("RootViewActivity")); // after the splash
        phone.menu("menu_login").tap("button_member_signin").tap("button1");
        phone.type("editTextEmail", email).type("editTextPass", password).tap("button_submit");
        // Waits up to 100 × 100 ms (about 10 s) for the root screen after submitting, without
        // failing; later steps fail if it never comes.
        for (int i = 0; i < 100 && !screen().getClass().getSimpleName().equals("RootViewActivity"); i++) phone.waitMs(100);
    }

    /** Signs in, opens Riverside Festival from the root list and a tab from its "More" tabs. */
    private void openEventTab(String email, String password, String tab) throws Exception {
        signIn(email, password);
        // Taps the event's description in the root list, which opens the event.
        phone.tapText("Two days of music by the river.");
        tab(tab);
    }

    private void pick(int item) {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the latest popup's listener with the item of the given id, as a tap on that entry
        // would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

}
