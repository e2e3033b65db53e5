/*
 * A plain holder with public fields that moves between screens as a Parcelable, for example as
 * WatchViewDialog's "watch-info" argument. Fields are written and read in one fixed order. Any
 * string may be null, and the numbers default to zero.
 */
package se.ixdelio.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What is about to be watched or downloaded: the title, its torrent and, for a show, the season and
 * episode. As in Category, title holds the imdb id and overview the display title; trailerUrl holds
 * the big poster url.
 */
public final class PlaybackEvent implements Parcelable {
    public String overview;
    public String title;
    public String categoryId;
    public String directory;
    public String torrentUrl;
    public String magnet;
    public String streamUrl;
    public String trailerUrl;
    public String name;
    public long size;
    public int season;
    public int episode;

    public PlaybackEvent() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; adding or moving a field means changing
     * both, or every later field is read from the wrong slot.
     */
    private PlaybackEvent(Parcel in) {
        overview = in.readString();
        title = in.readString();
        categoryId = in.readString();
        directory = in.readString();
        torrentUrl = in.readString();
        magnet = in.readString();
        streamUrl = in.readString();
        trailerUrl = in.readString();
        name = in.readString();
        size = in.readLong();
        season = in.readInt();
        episode = in.readInt();
    }

    /**
     * Shows carry a season and episode; films leave both at zero.
     */
    public boolean isEpisode() {
        // Either number being positive is enough: season 2 with episode 0 still counts, while a
        // film's zero defaults give false.
        return season > 0 || episode > 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(overview);
        out.writeString(title);
        out.writeString(categoryId);
        out.writeString(directory);
        out.writeString(torrentUrl);
        out.writeString(magnet);
        out.writeString(streamUrl);
        out.writeString(trailerUrl);
        out.writeString(name);
        out.writeLong(size);
        out.writeInt(season);
        out.writeInt(episode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this object under the name CREATOR; it rebuilds events through the
     * private parcel constructor.
     */
    public static final Creator<PlaybackEvent> CREATOR = new Creator<PlaybackEvent>() {
        @Override
        public PlaybackEvent createFromParcel(Parcel in) {
            return new PlaybackEvent(in);
        }

        @Override
        public PlaybackEvent[] newArray(int size) {
            return new PlaybackEvent[size];
        }
    };
}
