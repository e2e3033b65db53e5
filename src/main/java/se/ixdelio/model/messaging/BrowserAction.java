/*
 * Messaging action holding one URL that is passed between components as a Parcelable. The private
 * constructor reads the same single string that writeToParcel writes. A null URL is written and
 * read back as null.
 */
package se.ixdelio.model.messaging;

import android.os.Parcel;
import android.os.Parcelable;

public final class BrowserAction implements MessagingEvent.Action {

    private String url;

    public BrowserAction() {
        // default constructor
    }

    private BrowserAction(final Parcel source) {
        url = source.readString();
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(url);
    }

    public static final Parcelable.Creator<BrowserAction> CREATOR = new Parcelable.Creator<BrowserAction>() {

        public BrowserAction createFromParcel(final Parcel source) {
            return new BrowserAction(source);
        }

        public BrowserAction[] newArray(final int size) {
            return new BrowserAction[size];
        }

    };

}
