// Working replacement for SnappyDB's DB (native code that cannot load on the JVM): a key-value
// store with one file per key in a folder, each value written with the Kryo instance that
// getKryoInstance hands out (so the caller's registrations apply), kept across restarts.
// A missing key throws SnappydbException, as SnappyDB does.
package com.snappydb;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DB {

    private final File dir;
    private final Kryo kryo = new Kryo();

    DB(File dir) throws SnappydbException {
        this.dir = dir;
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new SnappydbException("Cannot create " + dir);
        }
    }

    public Kryo getKryoInstance() {
        return kryo;
    }

    public synchronized void put(String key, Object value) throws SnappydbException {
        File file = file(key);
        File temp = new File(dir, file.getName() + ".tmp");
        try (Output out = new Output(new FileOutputStream(temp))) {
            kryo.writeClassAndObject(out, value);
        } catch (IOException e) {
            throw new SnappydbException("Cannot write " + key, e);
        }
        if (!temp.renameTo(file)) {
            throw new SnappydbException("Cannot write " + key);
        }
    }

    public synchronized <T> T getObject(String key, Class<T> type) throws SnappydbException {
        File file = file(key);
        if (!file.isFile()) {
            throw new SnappydbException("Key not found: " + key);
        }
        try (Input in = new Input(new FileInputStream(file))) {
            return type.cast(kryo.readClassAndObject(in));
        } catch (IOException e) {
            throw new SnappydbException("Cannot read " + key, e);
        }
    }

    public void putLong(String key, long value) throws SnappydbException {
        put(key, value);
    }

    public long getLong(String key) throws SnappydbException {
        return getObject(key, Long.class);
    }

    public synchronized void del(String key) throws SnappydbException {
        File file = file(key);
        if (file.exists() && !file.delete()) {
            throw new SnappydbException("Cannot delete " + key);
        }
    }

    /** The keys that start with prefix, in sorted order. */
    public synchronized String[] findKeys(String prefix) throws SnappydbException {
        List<String> keys = new ArrayList<>();
        String[] names = dir.list();
        if (names != null) {
            for (String name : names) {
                // A key whose own name ends in .tmp is skipped too, since URL-encoding keeps the
                // dot and letters; SnappyDB would list such a key.
                if (!name.endsWith(".tmp")) {
                    String key = URLDecoder.decode(name, StandardCharsets.UTF_8);
                    if (key.startsWith(prefix)) {
                        keys.add(key);
                    }
                }
            }
        }
        Collections.sort(keys);
        return keys.toArray(new String[0]);
    }

    private File file(String key) {
        return new File(dir, URLEncoder.encode(key, StandardCharsets.UTF_8));
    }
}
