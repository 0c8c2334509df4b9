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
 *   press TEXT        tap the view showing TEXT
 *   type ID TEXT      put TEXT into the text field ID
 *   back              press back
 *   wait MS           let the app run for MS milliseconds
 *   texts             print the texts on screen
 *   shot FILE.png     save a screenshot
 *   open URI          start the app again with a VIEW intent for URI (a deep link)
 *
 * The app asks for permissions: the phone's user allows them. --grant PERM,PERM allows some before the
 * app starts, as for a user who allowed them at an earlier start.
 *
 * Usage: stubs/device/phone [plain|silver|gold] [--grant PERMS] [--script FILE | 'cmd; cmd; ...']
 * The app type selects resources, as a product flavour would: silver starts with qualifier mcc001, gold
 * with mcc002, each on a phone-sized screen.
 */
@RunWith(RobolectricTestRunner.class)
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
            else if (args[i].equals("--script")) cmds.addAll(Files.readAllLines(new File(args[++i]).toPath()));
            else cmds.addAll(Arrays.asList(args[i].split(";")));
        }
        StringBuilder script = new StringBuilder();
        for (String c : cmds) if (!c.trim().isEmpty() && !c.trim().startsWith("#")) script.append(c.trim()).append('\n');
        // The test runs in Robolectric's own class loader: the script goes over as a property.
        System.setProperty("phone.script", script.toString());
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // Robolectric takes the configuration of a package from its robolectric.properties: the app type's qualifiers.
        File config = new File(new File(Phone.class.getResource("Phone.class").toURI()).getParentFile(), "robolectric.properties");
        Files.write(config.toPath(), ("qualifiers=" + qualifiers(type) + "\n").getBytes());
        Result result = JUnitCore.runClasses(Phone.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Phone phone = new Phone();
        phone.grant(System.getProperty("phone.grant", "").split(","));
        phone.launch();
        for (String line : System.getProperty("phone.script", "").split("\n")) {
            if (line.isEmpty()) continue;
            System.out.println("> " + line);
            phone.command(line);
        }
    }

    // ---- the device ----

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Service> services = new ArrayList<>();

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
            if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            stack.add(controller);
            controller.setup();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        return settle();
    }

    /** Runs what the main looper holds, then starts the activities and services the app asked for and drops finished screens. */
    public Phone settle() {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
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
                    if (i == stack.size()) gone.pause().stop(); // only the top screen is still running; the others were stopped when covered
                    gone.destroy();
                    if (i == stack.size() && !stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
                    changed = true;
                }
            }
            if (!changed) break;
        }
        return this;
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
        int n = 0;
        int hash = idName.indexOf('#');
        if (hash > 0) {
            n = Integer.parseInt(idName.substring(hash + 1));
            idName = idName.substring(0, hash);
        }
        for (View root : windows()) {
            List<View> found = new ArrayList<>();
            collect(root, idName, found);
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

    /** Taps the view showing the text (the clickable view around it takes the tap). */
    public Phone tapText(String text) {
        for (View root : windows()) {
            View v = withText(root, text);
            if (v != null) return touch(v);
        }
        throw new AssertionError("'" + text + "' not on screen: " + texts());
    }

    private View withText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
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
        long end = System.currentTimeMillis() + ms;
        do {
            // the app's clock moves with the wall clock, so its timers and animations run
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            settle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return settle();
    }

    /** The texts on screen, top window first. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        for (View root : windows()) texts(root, out);
        return out;
    }

    private void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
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

    public void command(String line) throws Exception {
        String[] w = line.split("\\s+", 3);
        switch (w[0]) {
            case "tap": tap(w[1]); break;
            case "press": tapText(line.trim().substring(6).trim()); break;
            case "type": type(w[1], w.length > 2 ? w[2] : ""); break;
            case "back": back(); break;
            case "wait": waitMs(Long.parseLong(w[1])); break;
            case "texts": for (String t : texts()) System.out.println("  " + t); break;
            case "shot": shot(new File(w[1])); System.out.println("  saved " + w[1]); break;
            case "open": start(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(w[1]))); break;
            default: throw new IllegalArgumentException("unknown command: " + line);
        }
        System.out.println("  [" + (current() == null ? "-" : current().getClass().getSimpleName()) + "]");
    }
}
