package com.evlemex.festyvent;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import device.Phone;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.Assert.assertTrue;

/**
 * Base of the job tests: the replacement servers run, and a phone starts the app from its launcher
 * intent (plain app; a subclass's @Config(qualifiers = "mcc001") makes it silver, "mcc002" gold).
 * Surefire gives each test class a JVM of its own, so the app's static state starts fresh.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppStartTest {
    protected server.Main servers;
    protected final Phone phone = new Phone();

    @Before
    public void startServer() throws Exception {
        servers = server.Main.start();
        // Each test's app registers on the bus as in a fresh process (the methods of a class share a JVM).
        java.lang.reflect.Field bus = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** Points the servers at a copy of the seed with texts replaced in its files: file, from, to, file, from, to... */
    protected static void editSeed(String... fileFromTo) throws IOException {
        File dir = Files.createTempDirectory("seed").toFile();
        for (File f : new File("stubs/server/data").listFiles()) Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
        for (int i = 0; i < fileFromTo.length; i += 3) {
            Path file = new File(dir, fileFromTo[i]).toPath();
            Files.write(file, new String(Files.readAllBytes(file)).replace(fileFromTo[i + 1], fileFromTo[i + 2]).getBytes());
        }
        System.setProperty("server.data", dir.getPath());
    }

    @After
    public void stopServer() {
        servers.stop();
    }

    /** Lets the app work until the screen shows the text, or fails after ten seconds. */
    protected void waitForText(String text) throws InterruptedException {
        for (int i = 0; i < 100 && !phone.texts().contains(text); i++) phone.waitMs(100);
        assertTrue("'" + text + "' not on screen: " + phone.texts(), phone.texts().contains(text));
    }

    /** Lets the app work until the condition holds, or fails after ten seconds. */
    protected void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) phone.waitMs(100);
        assertTrue(done.getAsBoolean());
    }

    /** Taps the event screen's tab with the label, through "More" when it is among the overflow tabs. */
    protected void tab(String label) {
        if (!phone.texts().contains(label)) phone.tapText("More");
        phone.tapText(label);
    }

    /** The first shown view of the class, with the text if one is given. */
    protected static <T extends View> T find(View v, String text, Class<T> cls) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (cls.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) return cls.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = find(((ViewGroup) v).getChildAt(i), text, cls);
                if (f != null) return f;
            }
        return null;
    }

    protected Activity screen() {
        return phone.current();
    }
}
