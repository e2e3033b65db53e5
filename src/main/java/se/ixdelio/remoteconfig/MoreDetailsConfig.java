/*
 * Title and URL pair read from RemoteConfig's moreDetails key.
 */
package se.ixdelio.remoteconfig;

import com.google.gson.annotations.SerializedName;

public final class MoreDetailsConfig {
    @SerializedName("title")
    public String title;

    @SerializedName("url")
    public String url;
}
