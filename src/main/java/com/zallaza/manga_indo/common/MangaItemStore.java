/*
 * Keeps MangaItem objects with Java serialization, one file per URL in a ".items" folder under
 * AppGlobals.downloadDirectory. load and save are synchronized on the class and both keep the
 * cache in step. After a save, the next load returns the same object without reading the file.
 */
package com.zallaza.manga_indo.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The stored MangaItem of each manga, one file per URL in a folder beside the manga folders of
 * AppGlobals.downloadDirectory, read through a cache that AppGlobals.clearCache clears.
 */
public final class MangaItemStore {
    /**
     * Maps each URL to the item last loaded or saved. It is a synchronized map because clearCache
     * and the tests remove entries without taking the class lock.
     */
    public static final Map<String, MangaItem> cache = Collections.synchronizedMap(new HashMap<String, MangaItem>());

    private MangaItemStore() {
    }

    private static File fileOf(String url) throws Exception {
        // URL encoding turns the whole URL into one file name without slashes, so each URL maps to
        // exactly one file; for example, ':' becomes %3A.
        return new File(AppGlobals.downloadDirectory + "/.items", URLEncoder.encode(url, "UTF-8"));
    }

    /** The item stored for that url, or null when there is none. */
    public static synchronized MangaItem load(String url) {
        // A cached hit is the same object every time. Changes a caller makes to it are seen by
        // later loads, even if they are never saved.
        MangaItem item = cache.get(url);
        if (item != null)
            return item;

        try {
            File file = fileOf(url);
            // No file means nothing is stored, and nothing gets cached.
            if (!file.exists())
                return null;
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                item = (MangaItem) in.readObject();
            }
            cache.put(url, item);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    /** Stores the item under its url. */
    public static synchronized void save(MangaItem item) {
        try {
            File file = fileOf(item.url);
            // Creates the .items folder on the first save; if the folder already exists, mkdirs
            // just returns false.
            file.getParentFile().mkdirs();
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
                out.writeObject(item);
            }
            // The cache is updated only after a successful write, so a failed write leaves the
            // cache as it was.
            cache.put(item.url, item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
