/*
 * Messaging action describing new content for an id: a notification type, a media type, and season
 * and episode numbers including from and to ranges. A value of -1 marks a number the message did
 * not carry. MessageActions fills it through the setters. It travels as a Parcelable whose
 * constructor reads three strings and then six ints in exactly the order writeToParcel writes
 * them, so adding or reordering a field means changing both.
 */
package se.ixdelio.model.messaging;

import android.os.Parcel;
import android.os.Parcelable;

public final class NewContentAction implements MessagingEvent.Action {

    private String notificationType;
    private String imdb;
    private String mediaType;
    private int season;
    private int episode;
    private int fromEpisode;
    private int toEpisode;
    private int fromSeason;
    private int toSeason;

    public NewContentAction() {
        // default constructor
    }

    /**
     * The reads must mirror writeToParcel field for field; one mismatch shifts every later value.
     */
    private NewContentAction(final Parcel source) {
        notificationType = source.readString();
        imdb = source.readString();
        mediaType = source.readString();
        season = source.readInt();
        episode = source.readInt();
        fromEpisode = source.readInt();
        toEpisode = source.readInt();
        fromSeason = source.readInt();
        toSeason = source.readInt();
    }

    public void setNotificationType(final String notificationType) {
        this.notificationType = notificationType;
    }

    public String getNotificationType() {
        return notificationType;
    }

    public void setImdb(final String imdb) {
        this.imdb = imdb;
    }

    public String getImdb() {
        return imdb;
    }

    public void setMediaType(final String mediaType) {
        this.mediaType = mediaType;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setSeason(final int season) {
        this.season = season;
    }

    public int getSeason() {
        return season;
    }

    public void setEpisode(final int episode) {
        this.episode = episode;
    }

    public int getEpisode() {
        return episode;
    }

    public void setFromEpisode(final int fromEpisode) {
        this.fromEpisode = fromEpisode;
    }

    public int getFromEpisode() {
        return fromEpisode;
    }

    public void setToEpisode(final int toEpisode) {
        this.toEpisode = toEpisode;
    }

    public void setFromSeason(final int fromSeason) {
        this.fromSeason = fromSeason;
    }

    public int getFromSeason() {
        return fromSeason;
    }

    public void setToSeason(final int toSeason) {
        this.toSeason = toSeason;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Strings may be null; writeString accepts that, and the reader gets null back.
        dest.writeString(notificationType);
        dest.writeString(imdb);
        dest.writeString(mediaType);
        dest.writeInt(season);
        dest.writeInt(episode);
        dest.writeInt(fromEpisode);
        dest.writeInt(toEpisode);
        dest.writeInt(fromSeason);
        dest.writeInt(toSeason);
    }

    /**
     * CREATOR is the static field the Parcelable mechanism looks up to rebuild instances; newArray
     * only allocates, leaving every entry null.
     */
    public static final Parcelable.Creator<NewContentAction> CREATOR = new Parcelable.Creator<NewContentAction>() {

        public NewContentAction createFromParcel(final Parcel source) {
            return new NewContentAction(source);
        }

        public NewContentAction[] newArray(final int size) {
            return new NewContentAction[size];
        }

    };

    /**
     * Lists all nine fields in parcel order, with strings in single quotes, so an empty string
     * shows as '' while null shows as 'null'.
     */
    @Override
    public String toString() {
        return "OpenNewContentAction{" +
                "notificationType='" + notificationType + '\'' +
                ", imdb='" + imdb + '\'' +
                ", mediaType='" + mediaType + '\'' +
                ", season=" + season +
                ", episode=" + episode +
                ", fromEpisode=" + fromEpisode +
                ", toEpisode=" + toEpisode +
                ", fromSeason=" + fromSeason +
                ", toSeason=" + toSeason +
                '}';
    }
}
