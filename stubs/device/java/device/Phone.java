package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The phone: a stand-in for an Android device that starts the app under Robolectric the way a launcher
 * does (the launcher intent of its manifest), starts the activities and services the app asks for, and
 * follows a short script. It holds no app-specific logic.
 *
 * Script commands (one a line in a file, or separated by ';' on the command line):
 *   tap ID[#N]        tap the (N-th, from 0) view whose id name is ID, in a dialog first, else in the screen; as with a
 *                     finger, the nearest clickable view around it takes the tap (a row of a list without its own
 *                     click listener goes to the list's item click)
 *   press TEXT[#N]    tap the (N-th, from 0) view showing TEXT (or described by it, as an icon button: press Navigate up)
 *   swipe ID[#N] up|down|left|right   drag a finger across the view ID showing on the screen, through its window (its
 *                     parents intercept as on a device): a list scrolls, a pager turns its page; wait lets it settle
 *   type ID TEXT      put TEXT into the text field ID
 *   back              press back
 *   wait MS           let the app run for MS milliseconds
 *   texts             print the texts on screen
 *   shot FILE.png     save a screenshot
 *   open URI          start the app again with a VIEW intent for URI (a deep link)
 *   menu ID           pick the item ID of the newest pop-up menu while it shows, else of the screen's options menu
 *   done ID           press the keyboard's action key (the field's IME action, else Done) in the text field ID
 *   network off|wifi|mobile   change the connectivity; the system's CONNECTIVITY_ACTION broadcast follows
 *   push KEY=VALUE... deliver a push message with these extras to the app, as the push service does (a word
 *                     without '=' belongs to the value before it: push alert=Bob is here e=1)
 *   home              press home: the app goes to the background
 *   notification      open the newest notification (its content intent)
 *   button KEYCODE    press a media button (e.g. MEDIA_NEXT, MEDIA_PLAY_PAUSE), as a headset does
 *   locate LAT LNG    a GPS fix here, now
 *   advance MS        move the phone's clock at once (timers and alarms due meanwhile go off)
 *   pick NUMBER|NAME  answer the app's contact picker with the contact of that number, or its picker of pictures
 *                     (ACTION_GET_CONTENT) with the picture of that number or file name in the phone's media store
 *   calendar          print the entries of the phone's calendar
 *   bluetooth on|off  switch Bluetooth
 *   beacon UUID MAJOR MINOR METRES   a beacon comes into range, METRES away
 * texts also prints a toast while it shows (toasts show one after another) and the address a web view has loaded; the
 * phone has no web engine: a page loads at once (its client hears it finished), nothing is drawn and no script runs; the
 * web view takes its place on the screen and a finger's touches.
 * While the app runs (wait), the screen draws its frames when it changed.
 *
 * The app asks for permissions: the phone's user allows them. --grant PERM,PERM allows some before the
 * app starts, as for a user who allowed them at an earlier start.
 * --data DIR keeps the app's data folder in DIR between runs: a second run with the same DIR is the app restarted.
 *
 * Usage: stubs/device/phone [plain|silver|gold] [--grant PERMS] [--data DIR] [--script FILE | 'cmd; cmd; ...']
 * The app type selects resources, as a product flavour would: silver starts with qualifier mcc001, gold
 * with mcc002, each on a phone-sized screen.
 */
@RunWith(Phone.Runner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {

    public static String qualifiers(String appType) {
        String screen = "w360dp-h640dp-xhdpi";
        switch (appType) {
            case "silver": return "mcc001-" + screen;
            case "gold": return "mcc002-" + screen;
            default: return screen;
        }
    }

    public static void main(String[] args) throws Exception {
        String type = "plain";
        List<String> cmds = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (Arrays.asList("plain", "silver", "gold").contains(args[i])) type = args[i];
            else if (args[i].equals("--grant")) System.setProperty("phone.grant", args[++i]);
            else if (args[i].equals("--data")) System.setProperty("phone.data", args[++i]);
            else if (args[i].equals("--script")) cmds.addAll(Files.readAllLines(new File(args[++i]).toPath()));
            else cmds.addAll(Arrays.asList(args[i].split(";")));
        }
        StringBuilder script = new StringBuilder();
        for (String c : cmds) if (!c.trim().isEmpty() && !c.trim().startsWith("#")) script.append(c.trim()).append('\n');
        // The test runs in Robolectric's own class loader: the script goes over as a property.
        System.setProperty("phone.script", script.toString());
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // the app type's qualifiers, for this run only: read by Runner
        System.setProperty("phone.qualifiers", qualifiers(type));
        Result result = JUnitCore.runClasses(Phone.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Robolectric's runner, with the app type's qualifiers as the configuration underneath the test's. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> test) throws org.junit.runners.model.InitializationError {
            super(test, defaultInjector().bind(org.robolectric.pluginapi.config.GlobalConfigProvider.class,
                    () -> new org.robolectric.annotation.Config.Builder().setQualifiers(System.getProperty("phone.qualifiers", "")).build()).build());
        }
    }

    @Test
    public void run() throws Exception {
        Phone phone = new Phone();
        // --data DIR: the app's data folder is kept in DIR from one run to the next, as a phone keeps it when the app restarts
        java.nio.file.Path keep = System.getProperty("phone.data") == null ? null : new File(System.getProperty("phone.data")).toPath(), data = null;
        if (keep != null) {
            // before the app is made: its data folder is named after the package of the manifest that Robolectric is given
            java.util.Properties config = new java.util.Properties();
            config.load(Phone.class.getResourceAsStream("/com/android/tools/test_config.properties"));
            java.util.regex.Matcher pkg = java.util.regex.Pattern.compile("package=\"([^\"]+)\"")
                    .matcher(new String(Files.readAllBytes(new File(config.getProperty("android_merged_manifest")).toPath())));
            pkg.find();
            data = RuntimeEnvironment.getTempDirectory().createIfNotExists(pkg.group(1) + "-dataDir");
            copy(keep, data);
        }
        phone.grant(System.getProperty("phone.grant", "").split(","));
        phone.launch();
        for (String line : System.getProperty("phone.script", "").split("\n")) {
            if (line.isEmpty()) continue;
            System.out.println("> " + line);
            phone.command(line);
        }
        if (keep != null) copy(data, keep);
    }

    private static void copy(java.nio.file.Path from, java.nio.file.Path to) throws java.io.IOException {
        if (!Files.exists(from)) return;
        try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(from)) {
            for (java.nio.file.Path f : (Iterable<java.nio.file.Path>) files::iterator) {
                java.nio.file.Path t = to.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) Files.createDirectories(t);
                else Files.copy(f, t, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    // ---- the device ----

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Service> services = new ArrayList<>();
    /** The app is in the background (home was pressed): its top screen is stopped. */
    private boolean background;
    /** The toasts in the order shown and when each comes on screen (device time): as on a phone, one waits for the one before. */
    private final List<android.widget.Toast> toasts = new ArrayList<>();
    private final List<Long> toastAt = new ArrayList<>();

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Allows permissions; before the app starts (the application is made at its first use), as at an earlier start. */
    public Phone grant(String... permissions) {
        for (String permission : permissions) {
            if (!permission.isEmpty()) {
                androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().getUiAutomation()
                        .grantRuntimePermission("", permission.contains(".") ? permission : "android.permission." + permission);
            }
        }
        return this;
    }

    /** Starts the app through the launcher intent of its manifest. */
    public Phone launch() {
        // An installed app is signed: give the package a signing certificate, as a phone would have.
        android.content.pm.PackageInfo installed = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
        if (installed.signatures == null) installed.signatures = new android.content.pm.Signature[] {new android.content.pm.Signature(new byte[] {1, 2, 3, 4})};
        Robolectric.setupContentProvider(PhoneMediaStore.class, "media");
        installRadiosAndApps();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        List<ResolveInfo> found = app().getPackageManager().queryIntentActivities(launcher, 0);
        ResolveInfo info = found.get(0);
        launcher.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        return start(launcher);
    }

    /** Starts an activity from an intent, as the system would, then follows what it starts. */
    @SuppressWarnings("unchecked")
    public Phone start(Intent intent) {
        try {
            ComponentName component = intent.getComponent();
            if (component == null) {
                intent.setPackage(app().getPackageName());
                List<ResolveInfo> found = app().getPackageManager().queryIntentActivities(intent, 0);
                if (found.isEmpty()) {
                    System.out.println("(no activity of the app for " + intent + ")");
                    return this;
                }
                component = new ComponentName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
                intent.setComponent(component);
            }
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
            if (!stack.isEmpty() && !background) stack.get(stack.size() - 1).pause().stop();
            background = false;
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            stack.add(controller);
            controller.setup();
        } catch (ClassNotFoundException e) {
            // an activity of another app named by its class (e.g. a mail app's compose screen)
            System.out.println("(no activity of the app for " + intent + ")");
            return this;
        }
        return settle();
    }

    /** Runs what the main looper holds, then starts the activities and services the app asked for and drops finished screens. */
    public Phone settle() {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (android.widget.Toast t : shadowOf(app()).getShownToasts().subList(toasts.size(), shadowOf(app()).getShownToasts().size())) {
                toastAt.add(toasts.isEmpty() ? android.os.SystemClock.uptimeMillis()
                        : Math.max(android.os.SystemClock.uptimeMillis(), toastAt.get(toasts.size() - 1) + duration(toasts.get(toasts.size() - 1))));
                toasts.add(t);
            }
            boolean changed = false;
            for (View root : windows()) changed |= pagesLoaded(root);
            Intent service;
            while ((service = shadowOf(app()).getNextStartedService()) != null) {
                startService(service);
                changed = true;
            }
            // Robolectric hands the newest started activity first: start them in the order the app started them
            List<Intent> started = new ArrayList<>();
            for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) started.add(0, i);
            if (started.isEmpty() && current() != null && shadowOf(current()).peekNextStartedActivity() != null) started.add(shadowOf(current()).getNextStartedActivity());
            for (Intent next : started) {
                if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                    // the permission dialog: the user allows
                    String[] asked = next.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
                    shadowOf(app()).grantPermissions(asked);
                    // answered as the system's dialog answers, to the activity or fragment that asked
                    Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[asked.length]);
                    shadowOf(current()).receiveResult(next, Activity.RESULT_OK, answer);
                    changed = true;
                } else {
                    start(next);
                    changed = true;
                }
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    ActivityController<? extends Activity> gone = stack.remove(i);
                    if (i == stack.size() && !background) gone.pause().stop(); // only the top screen is still running; the others were stopped when covered
                    gone.destroy();
                    if (i == stack.size() && !stack.isEmpty() && !background) stack.get(stack.size() - 1).restart().resume();
                    changed = true;
                }
            }
            if (!changed) break;
        }
        return this;
    }

    /** The pages that web views were last told they finished loading. */
    private final java.util.Map<android.webkit.WebView, String> loaded = new java.util.WeakHashMap<>();

    /** The web views given their place on the screen. */
    private final java.util.Set<android.webkit.WebView> placed = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());

    /** A page loads at once (the phone has no web engine: nothing is drawn and no script runs); the web view's client hears it finished. */
    private boolean pagesLoaded(View v) {
        boolean changed = false;
        if (v instanceof android.webkit.WebView) {
            android.webkit.WebView web = (android.webkit.WebView) v;
            if (placed.add(web)) {
                place(web);
                changed = true;
            }
            String url = shadowOf(web).getLastLoadedUrl();
            if (url != null && !url.startsWith("javascript:") && !url.equals(loaded.put(web, url)) && shadowOf(web).getWebViewClient() != null) {
                shadowOf(web).getWebViewClient().onPageFinished(web, url);
                changed = true;
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) changed |= pagesLoaded(((ViewGroup) v).getChildAt(i));
        }
        return changed;
    }

    /** A web view takes the place its layout gives it and a finger's touches, as a page does (Robolectric's engine takes neither). */
    private static void place(android.webkit.WebView web) {
        android.webkit.WebViewProvider engine = org.robolectric.util.ReflectionHelpers.getField(web, "mProvider");
        android.webkit.WebViewProvider.ViewDelegate view = engine.getViewDelegate();
        android.webkit.WebView.PrivateAccess self = web.new PrivateAccess();
        Object placedView = java.lang.reflect.Proxy.newProxyInstance(web.getClass().getClassLoader(), new Class<?>[] {android.webkit.WebViewProvider.ViewDelegate.class}, (p, m, a) ->
                m.getName().equals("setFrame") ? self.super_setFrame((int) a[0], (int) a[1], (int) a[2], (int) a[3]) : m.getName().equals("onTouchEvent") ? (Object) true : m.invoke(view, a));
        org.robolectric.util.ReflectionHelpers.setField(web, "mProvider", java.lang.reflect.Proxy.newProxyInstance(web.getClass().getClassLoader(), new Class<?>[] {android.webkit.WebViewProvider.class},
                (p, m, a) -> m.getName().equals("getViewDelegate") ? placedView : m.invoke(engine, a)));
        web.requestLayout();
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        try {
            if (intent.getComponent() == null) return;
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            for (Service running : services) {
                if (running.getClass() == cls) {
                    running.onStartCommand(intent, 0, services.size());
                    return;
                }
            }
            Service s = Robolectric.buildService(cls, intent).create().startCommand(0, services.size() + 1).get();
            services.add(s);
        } catch (ClassNotFoundException e) {
            System.out.println("(no service " + intent.getComponent() + ")");
        }
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** The windows a person sees, top first: a showing dialog, then the current screen. */
    private List<View> windows() {
        List<View> roots = new ArrayList<>();
        Dialog dialog = dialog();
        if (dialog != null) roots.add(dialog.getWindow().getDecorView());
        if (current() != null) roots.add(current().getWindow().getDecorView());
        return roots;
    }

    public View find(String idName) {
        return find(idName, false);
    }

    /** The (N-th, from 0, with "ID#N") view with the id, in the top window first; with seen, only of those showing on the screen (not a pager's page beside it). */
    private View find(String idName, boolean seen) {
        int n = 0;
        int hash = idName.indexOf('#');
        if (hash > 0) {
            n = Integer.parseInt(idName.substring(hash + 1));
            idName = idName.substring(0, hash);
        }
        for (View root : windows()) {
            List<View> found = new ArrayList<>();
            collect(root, idName, found);
            if (seen) found.removeIf(v -> !v.getGlobalVisibleRect(new android.graphics.Rect()));
            if (found.size() > n) return found.get(n);
        }
        throw new AssertionError("no view '" + idName + "' on screen");
    }

    private void collect(View v, String idName, List<View> found) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v.getId() != View.NO_ID) {
            try {
                if (v.getResources().getResourceEntryName(v.getId()).equals(idName)) found.add(v);
            } catch (RuntimeException ignored) {
                // an id made in code has no name
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), idName, found);
        }
    }

    public Phone tap(String idName) {
        return touch(find(idName));
    }

    /** A finger's tap on a view: the nearest clickable view around it takes the click; a row of a list that does not is clicked through its list. */
    private Phone touch(View v) {
        for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isClickable()) {
                v.performClick();
                break;
            }
            if (v.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
                int pos = list.getPositionForView(v);
                list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
                break;
            }
        }
        return settle();
    }

    /** A finger dragged across the view (up, down, left or right): down, moves and up through its window, the phone's clock moving between them. */
    public Phone swipe(String idName, String direction) {
        View v = find(idName, true), root = v.getRootView();
        android.graphics.Rect r = new android.graphics.Rect();
        v.getGlobalVisibleRect(r);
        int[] from = {r.centerX(), r.centerY()}, by = {0, 0};
        switch (direction) {
            case "up": from[1] = r.bottom - r.height() / 4; by[1] = -r.height() / 2; break;
            case "down": from[1] = r.top + r.height() / 4; by[1] = r.height() / 2; break;
            case "left": from[0] = r.right - r.width() / 4; by[0] = -r.width() / 2; break;
            case "right": from[0] = r.left + r.width() / 4; by[0] = r.width() / 2; break;
            default: throw new IllegalArgumentException("swipe up, down, left or right: " + direction);
        }
        long down = android.os.SystemClock.uptimeMillis();
        for (int i = 0, moves = 10; i <= moves + 1; i++) {
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i > moves ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            float step = Math.min(i, moves) / (float) moves;
            android.view.MotionEvent e = android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), action, from[0] + by[0] * step, from[1] + by[1] * step, 0);
            root.dispatchTouchEvent(e);
            e.recycle();
            if (action != android.view.MotionEvent.ACTION_UP) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
        }
        return settle();
    }

    /** Taps the (N-th, from 0, with "TEXT#N") view showing the text (the clickable view around it takes the tap). */
    public Phone tapText(String text) {
        int n = text.matches(".*#\\d+") ? Integer.parseInt(text.substring(text.lastIndexOf('#') + 1)) : 0;
        if (text.matches(".*#\\d+")) text = text.substring(0, text.lastIndexOf('#'));
        List<View> found = new ArrayList<>();
        for (View root : windows()) withText(root, text, found);
        if (found.size() > n) return touch(found.get(n));
        throw new AssertionError("'" + text + "' not on screen: " + texts());
    }

    private void withText(View v, String text, List<View> found) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) || text.equals(String.valueOf(v.getContentDescription()))) found.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) withText(((ViewGroup) v).getChildAt(i), text, found);
        }
    }

    public Phone type(String idName, String text) {
        ((EditText) find(idName)).setText(text);
        return settle();
    }

    /** The newest dialog showing over the current screen (one over a screen underneath is hidden by it). */
    private Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            android.content.Context c = d.getContext();
            while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) c = ((android.content.ContextWrapper) c).getBaseContext();
            if (d.isShowing() && (c == current() || !(c instanceof Activity))) return d;
        }
        return null;
    }

    public Phone back() {
        Dialog dialog = dialog();
        if (dialog != null) dialog.dismiss();
        else if (current() != null) current().onBackPressed();
        return settle();
    }

    public Phone waitMs(long ms) throws InterruptedException {
        long start = System.currentTimeMillis(), end = start + ms, moved = 0;
        do {
            Thread.sleep(20);
            // the app's clock moves with the wall clock (by MS in all), so its timers and animations run
            long now = Math.min(System.currentTimeMillis(), end) - start;
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(now - moved));
            moved = now;
            // the screen draws a frame: what moves as it is drawn (a drawer's slide, a scroller) moves on
            for (View root : windows()) if (root.getWidth() > 0 && root.isDirty()) root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            settle();
        } while (System.currentTimeMillis() < end);
        return settle();
    }

    /** The texts on screen, top window first. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        // a toast shows over everything for its duration (2 s short, 3.5 s long)
        for (int i = 0; i < toasts.size(); i++) {
            long on = android.os.SystemClock.uptimeMillis() - toastAt.get(i);
            if (on >= 0 && on < duration(toasts.get(i)) && !shadowOf(toasts.get(i)).isCancelled()) out.add(org.robolectric.util.ReflectionHelpers.getField(shadowOf(toasts.get(i)), "text"));
        }
        for (View root : windows()) texts(root, out);
        return out;
    }

    private static long duration(android.widget.Toast toast) {
        return toast.getDuration() == android.widget.Toast.LENGTH_LONG ? 3500 : 2000;
    }

    private void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof android.webkit.WebView && shadowOf((android.webkit.WebView) v).getLastLoadedUrl() != null) out.add("(web page) " + shadowOf((android.webkit.WebView) v).getLastLoadedUrl());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), out);
        }
    }

    public Phone shot(File file) throws Exception {
        settle();
        View root = windows().get(0);
        if (root.getWidth() == 0) return this;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return this;
    }

    /** Picks a menu item, as a finger does: of the newest pop-up menu while it shows, else of the screen's options menu. */
    public Phone menu(String idName) {
        android.widget.PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        if (popup != null && shadowOf(popup).isShowing()) {
            android.view.MenuItem item = item(popup.getMenu(), idName);
            // the pop-up hands the item to its listener (kept by Robolectric's shadow), then closes
            if (shadowOf(popup).getOnMenuItemClickListener() != null) shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
            popup.dismiss();
        } else {
            // the options menu as the system builds it when the overflow opens
            android.view.Menu options = new com.android.internal.view.menu.MenuBuilder(current());
            current().onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, options);
            current().onPreparePanel(android.view.Window.FEATURE_OPTIONS_PANEL, null, options);
            current().onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, item(options, idName));
        }
        return settle();
    }

    private android.view.MenuItem item(android.view.Menu menu, String idName) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            android.view.MenuItem item = menu.getItem(i);
            if (!item.isVisible()) continue;
            String name = item.getItemId() == 0 ? "" : app().getResources().getResourceEntryName(item.getItemId());
            if (name.equals(idName) && item.isEnabled()) return item;
            names.add(name);
        }
        throw new AssertionError("no menu item '" + idName + "' in " + names);
    }

    /** Presses the keyboard's action key in a text field: the field's IME action, else Done. */
    public Phone done(String idName) {
        TextView field = (TextView) find(idName);
        int action = field.getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION;
        field.onEditorAction(action == android.view.inputmethod.EditorInfo.IME_ACTION_UNSPECIFIED ? android.view.inputmethod.EditorInfo.IME_ACTION_DONE : action);
        return settle();
    }

    private static final java.net.ProxySelector HOST_PROXIES = java.net.ProxySelector.getDefault();

    /** Changes the connectivity (off, wifi or mobile) and sends the system's broadcast of the change. */
    public Phone network(String kind) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = kind.equals("off") ? null : ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                kind.equals("wifi") ? android.net.ConnectivityManager.TYPE_WIFI : android.net.ConnectivityManager.TYPE_MOBILE, 0, true, android.net.NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
        // with no network the app's connections fail, as on a phone: they go to a proxy that is not there
        java.net.ProxySelector.setDefault(info != null ? HOST_PROXIES : new java.net.ProxySelector() {
            @Override
            public List<java.net.Proxy> select(java.net.URI uri) {
                return Arrays.asList(new java.net.Proxy(uri.getScheme().startsWith("http") ? java.net.Proxy.Type.HTTP : java.net.Proxy.Type.SOCKS,
                        new java.net.InetSocketAddress("127.0.0.1", 9)));
            }

            @Override
            public void connectFailed(java.net.URI uri, java.net.SocketAddress address, java.io.IOException e) {
            }
        });
        app().sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION).putExtra(android.net.ConnectivityManager.EXTRA_NO_CONNECTIVITY, info == null));
        return settle();
    }

    /** Delivers a push message with these extras ("KEY=VALUE") to the app, as the push service does. */
    public Phone push(String... extras) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app().getPackageName()).setPackage(app().getPackageName());
        for (String kv : extras) push.putExtra(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
        app().sendOrderedBroadcast(push, null);
        return settle();
    }

    /** Presses home: the app's top screen is paused and stopped. */
    public Phone home() {
        if (!background && current() != null) stack.get(stack.size() - 1).pause().stop();
        background = true;
        return settle();
    }

    /** Opens the newest notification: its content intent is sent (and an auto-cancel notification goes). */
    public Phone notification() throws Exception {
        android.app.NotificationManager nm = (android.app.NotificationManager) app().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        android.service.notification.StatusBarNotification newest = null;
        for (android.service.notification.StatusBarNotification n : nm.getActiveNotifications()) {
            if (newest == null || n.getNotification().when >= newest.getNotification().when) newest = n;
        }
        if (newest == null) throw new AssertionError("no notification");
        android.app.Notification n = newest.getNotification();
        System.out.println("  " + n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
        if ((n.flags & android.app.Notification.FLAG_AUTO_CANCEL) != 0) nm.cancel(newest.getTag(), newest.getId());
        n.contentIntent.send();
        return settle();
    }

    /** A media button's press (down, then up), as a headset sends it, e.g. MEDIA_NEXT or KEYCODE_MEDIA_NEXT or 87. */
    public Phone button(String keycode) {
        int code = android.view.KeyEvent.keyCodeFromString(keycode.startsWith("KEYCODE_") || keycode.matches("\\d+") ? keycode : "KEYCODE_" + keycode);
        for (int action : new int[] {android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.ACTION_UP}) {
            app().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app().getPackageName())
                    .putExtra(Intent.EXTRA_KEY_EVENT, new android.view.KeyEvent(action, code)));
        }
        return settle();
    }

    public void command(String line) throws Exception {
        String[] w = line.split("\\s+", 3);
        switch (w[0]) {
            case "tap": tap(w[1]); break;
            case "swipe": swipe(w[1], w[2]); break;
            case "press": tapText(line.trim().substring(6).trim()); break;
            case "type": type(w[1], w.length > 2 ? w[2] : ""); break;
            case "back": back(); break;
            case "wait": waitMs(Long.parseLong(w[1])); break;
            case "texts": for (String t : texts()) System.out.println("  " + t); break;
            case "shot": shot(new File(w[1])); System.out.println("  saved " + w[1]); break;
            case "open": start(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(w[1]))); break;
            case "menu": menu(w[1]); break;
            case "done": done(w[1]); break;
            case "network": network(w[1]); break;
            case "push": push(line.trim().substring(4).trim().split("\\s+(?=[^\\s=]+=)")); break;
            case "home": home(); break;
            case "notification": notification(); break;
            case "button": button(w[1]); break;
            case "locate": locate(Double.parseDouble(w[1]), Double.parseDouble(w[2])); break;
            case "advance": advance(Long.parseLong(w[1])); break;
            case "pick": pick(w[1]); break;
            case "calendar": for (String e : calendar()) System.out.println("  " + e); break;
            case "bluetooth": PhoneBluetooth.switchOn(w[1].equals("on")); break;
            case "beacon": String[] b = line.split("\\s+"); PhoneBluetooth.beacon(app(), b[1], b[2], b[3], Double.parseDouble(b[4])); settle(); break;
            default: throw new IllegalArgumentException("unknown command: " + line);
        }
        System.out.println("  [" + (current() == null ? "-" : current().getClass().getSimpleName()) + "]");
    }

    // ---- position, time, contacts, calendar, radios ----

    /** The phone's calendar and address book, Bluetooth LE, and alarms that go off when the clock reaches them. */
    private void installRadiosAndApps() {
        Robolectric.setupContentProvider(PhoneCalendar.class, "com.android.calendar");
        Robolectric.setupContentProvider(PhoneContacts.class, "com.android.contacts");
        PhoneBluetooth.install(app());
        org.robolectric.shadows.ShadowAlarmManager.setAutoSchedule(true);
    }

    /** A GPS fix at this place, now. */
    public Phone locate(double lat, double lng) {
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf((android.location.LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
        return stack.isEmpty() ? this : settle(); // before the start, as at an earlier one
    }

    /** Moves the phone's clock on at once: what was timed for meanwhile runs, alarms go off. */
    public Phone advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
        return settle();
    }

    /** The user picks, in the picker the app opened, the contact with this number, or (a picker of pictures) the picture of the media store with this number or file name. */
    public Phone pick(String choice) {
        org.robolectric.shadows.ShadowActivity.IntentForResult asked;
        Intent picker;
        do {
            asked = shadowOf(current()).getNextStartedActivityForResult();
            if (asked == null) throw new AssertionError("no picker open");
            // a chooser shows the pickers of the intent it holds
            picker = Intent.ACTION_CHOOSER.equals(asked.intent.getAction()) ? asked.intent.getParcelableExtra(Intent.EXTRA_INTENT) : asked.intent;
        } while (!Intent.ACTION_PICK.equals(picker.getAction()) && !Intent.ACTION_GET_CONTENT.equals(picker.getAction()));
        android.net.Uri picked;
        if (Intent.ACTION_GET_CONTENT.equals(picker.getAction())) {
            try (android.database.Cursor c = app().getContentResolver().query(android.provider.MediaStore.Files.getContentUri("external"), new String[] {"_id"},
                    "_id = ? OR _data LIKE ?", new String[] {choice, "%/" + choice}, null)) {
                if (!c.moveToFirst()) throw new AssertionError("no picture '" + choice + "' in the phone's media store");
                picked = android.content.ContentUris.withAppendedId(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0));
            }
        } else {
            android.content.ContentValues row = new android.content.ContentValues();
            row.put("mimetype", "vnd.android.cursor.item/phone_v2");
            row.put("data1", choice);
            picked = app().getContentResolver().insert(android.net.Uri.parse("content://com.android.contacts/data"), row);
        }
        shadowOf(current()).receiveResult(asked.intent.setPackage(null), Activity.RESULT_OK, new Intent().setData(picked));
        return settle();
    }

    /** The entries of the phone's calendar, soonest first: title, start, end, place, reminders. */
    public List<String> calendar() {
        List<String> out = new ArrayList<>();
        java.text.SimpleDateFormat at = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
        try (android.database.Cursor c = app().getContentResolver().query(android.net.Uri.parse("content://com.android.calendar/events"),
                new String[] {"_id", "title", "dtstart", "dtend", "eventLocation"}, null, null, "dtstart")) {
            while (c.moveToNext()) {
                String entry = c.getString(1) + ", " + at.format(new java.util.Date(c.getLong(2))) + " - " + at.format(new java.util.Date(c.getLong(3))) + ", " + c.getString(4);
                try (android.database.Cursor r = app().getContentResolver().query(android.net.Uri.parse("content://com.android.calendar/reminders"),
                        new String[] {"minutes"}, "event_id = ?", new String[] {c.getString(0)}, null)) {
                    while (r.moveToNext()) entry += ", reminder " + r.getInt(0) + " min before";
                }
                out.add(entry);
            }
        }
        return out;
    }
}
