/*
 * Static state shared by the activities, plus small helpers around SharedPreferences. PREFS holds
 * settings such as the orientation and the last drawer row. A separate preferences file, read
 * through Store, keeps string lists as JSON arrays. MainActivity.onCreate must set
 * downloadDirectory before MangaItemStore builds any path from it. clearCache reaches into
 * MangaItemStore's cache so that the next load reads the file again.
 */
package com.zallaza.manga_indo.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * State shared by the screens, and the settings and lists that the app keeps across restarts.
 */
public final class AppGlobals {
    /** Every manga of the site, filled by the drawer's and the search screen's fetch. */
    public static ArrayList<MangaItem> mangaList = new ArrayList<>();

    public static String[] genres = {
            "Action", "Adult", "Adventure", "Comedy", "Cooking", "Doujinshi", "Drama", "Ecchi",
            "Fantasy", "Gender Bender", "Harem", "Historical", "Horror", "Isekai", "Josei", "Magic",
            "Martial Arts", "Mature", "Mecha", "Medical", "Military", "Music", "Mystery", "One Shot",
            "Police", "Psychological", "Romance", "School Life", "Sci-fi", "Seinen", "Shoujo",
            "Shoujo Ai", "Shounen", "Shounen Ai", "Slice of Life", "Sports", "Super Power",
            "Supernatural", "Thriller", "Tragedy", "Vampire", "Webtoon", "Yaoi", "Yuri"
    };

    public static Activity currentSearchActivity;

    /** Holds one folder per downloaded manga; set by MainActivity. */
    public static String downloadDirectory;

    /** Preferences of the settings, the sort order and the last selected drawer row. */
    public static final String PREFS = "MangaInfo";
    public static final String LAST_SELECTED_POSITION = "LAST_SELECTED_POSITION";
    private static final String ORIENTATION = "ORIENTATION";

    private AppGlobals() {
    }

    /**
     * Returns SCREEN_ORIENTATION_UNSPECIFIED when no orientation has been saved.
     */
    public static int getOrientationSetting(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getInt(ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * getActiveNetworkInfo returns null when no network is active. That case, and a network that
     * isn't connected, both give false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Gives row 0 when no position has been saved.
     */
    public static int getLastSelectedPosition(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(LAST_SELECTED_POSITION, 0);
    }

    /**
     * Each call makes a new Store over the same file, so every Store sees the same data and none
     * needs to be kept.
     */
    public static Store getStore(Context context) {
        return new Store(context.getSharedPreferences("MangaStore", Context.MODE_PRIVATE));
    }

    /** Drops the cached item of that manga, so that it is read again from storage. */
    public static void clearCache(String url) {
        MangaItemStore.cache.remove(url);
    }

    /** String lists kept by key, each as a JSON array. */
    public static final class Store {
        private final SharedPreferences mPrefs;

        private Store(SharedPreferences prefs) {
            mPrefs = prefs;
        }

        /**
         * A missing key reads as "[]" and gives an empty list. A stored value that isn't a JSON
         * array is printed and also gives an empty list.
         */
        public ArrayList<String> getList(String key) {
            ArrayList<String> list = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(mPrefs.getString(key, "[]"));
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return list;
        }

        public void putList(String key, ArrayList<String> list) {
            // commit writes synchronously, so the new list, which replaces the old one, is on disk
            // when this returns.
            mPrefs.edit().putString(key, new JSONArray(list).toString()).commit();
        }
    }
}
