/*
 * Serializable data of one manga and its chapters. MangaItemStore writes it as one object, and the
 * adapters display it.
 */
package com.zallaza.manga_indo.common;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One manga: its title and page URL, and once downloaded, its cover, download date and chapters.
 */
public class MangaItem implements Serializable {
    public String title;
    public String url;
    public String coverUrl;
    /** In the "yyyy-MM-dd hh:mm:ss" form. */
    public String downloadDate;
    public boolean isDownloaded;
    public ArrayList<MangaChapter> chapters = new ArrayList<>();

    /**
     * Holds a chapter's page counts, which DownloadAdapter sums into a row's progress text, and
     * the chapter's page entries.
     */
    public static class MangaChapter implements Serializable {
        public int downloadedPages;
        public int totalPages;
        public ArrayList<String> pages = new ArrayList<>();
    }
}
