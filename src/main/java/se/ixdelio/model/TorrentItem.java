/*
 * A mutable record with no behaviour: code sets and reads the public fields directly, and nothing
 * checks that any source is present.
 */
package se.ixdelio.model;

import java.io.File;

/**
 * One torrent to download or stream, as stored in the downloads table: the title it belongs to, its
 * sources (torrent url, magnet, hash, a saved .torrent file or its bytes), where it is saved and
 * its state. As in Category, title holds the imdb id and overview the display title.
 */
public final class TorrentItem {
    /**
     * -1 is the default before any id is set.
     */
    public long id = -1;
    public int state;
    public String name;
    public String hash;
    public String magnet;
    public String torrentUrl;
    public String filePath;
    public byte[] data;
    public File saveDir;
    public String streamUrl;
    public String categoryId;
    public String title;
    public String overview;
    public String description;
    public String trailerUrl;
    public String backdropUrl;
    public String posterUrl;
    public String slug;
    public long size;
    public int total;
    public float rating;
    /**
     * Unlike PlaybackEvent, whose numbers default to zero, season and episode start at -1 here, so
     * a check written for one class does not carry over to the other.
     */
    public int season = -1;
    public int episode = -1;
}
