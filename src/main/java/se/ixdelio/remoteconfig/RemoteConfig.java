/*
 * Root of the remote config tree. It is parsed from the server response, kept as the current value
 * by ConfigRepository and persisted as JSON by the ConfigStore. It mixes plain strings, string
 * arrays, a flag and nested sections such as analytics, vpn, ext and openLink.
 */
package se.ixdelio.remoteconfig;

import com.google.gson.annotations.SerializedName;

public final class RemoteConfig {
    /**
     * Base URLs tried in order by ConfigRepository.fetch. Each fetched config replaces them, and a
     * null or empty array stops further fetching.
     */
    @SerializedName("urls")
    public String[] urls;

    @SerializedName("updaterUrls")
    public String[] updaterUrls;

    @SerializedName("tags")
    public String tags;

    @SerializedName("apiQs")
    public String apiQs;

    @SerializedName("siteUrl")
    public String siteUrl;

    @SerializedName("facebookUrl")
    public String facebookUrl;

    @SerializedName("twitterUrl")
    public String twitterUrl;

    @SerializedName("youtubeUrl")
    public String youtubeUrl;

    @SerializedName("forumUrl")
    public String forumUrl;

    @SerializedName("posterUrl")
    public String posterUrl;

    @SerializedName("subtitlesUrl")
    public String subtitlesUrl;

    @SerializedName("animeUrl")
    public String animeUrl;

    @SerializedName("cinemaUrl")
    public String cinemaUrl;

    @SerializedName("referrerRegex")
    public String referrerRegex;

    @SerializedName("analytics")
    public AnalyticsConfig analytics;

    @SerializedName("vpn")
    public VpnConfig vpn;

    @SerializedName("ext")
    public ExtConfig ext;

    @SerializedName("moreDetails")
    public MoreDetailsConfig moreDetails;

    @SerializedName("notifyUI")
    public boolean notifyUI;

    @SerializedName("tvshowUpdateNotify")
    public TvshowUpdateNotifyConfig tvshowUpdateNotify;

    @SerializedName("fcmTopicToSubscribe")
    public String fcmTopicToSubscribe;

    @SerializedName("fcmTopicToUnsubscribe")
    public String fcmTopicToUnsubscribe;

    @SerializedName("openLink")
    public OpenLinkConfig openLink;

}
