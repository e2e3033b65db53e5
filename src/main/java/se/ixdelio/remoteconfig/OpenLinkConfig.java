/*
 * Open-link section of RemoteConfig, with value equality over all four fields and a readable
 * toString.
 */
package se.ixdelio.remoteconfig;

import com.google.gson.annotations.SerializedName;

public class OpenLinkConfig {
    @SerializedName("enabled")
    public boolean enabled;

    @SerializedName("link")
    public String link;

    @SerializedName("delay")
    public long delay;

    @SerializedName("openCount")
    public int openCount;

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // This is an exact class match, not instanceof, so an instance of a subclass never equals
        // an OpenLinkConfig.
        if (obj != null && OpenLinkConfig.class == obj.getClass()) {
            OpenLinkConfig linkConfig = (OpenLinkConfig)obj;
            // The reference check makes two null links equal. Otherwise equals on a non-null link
            // decides, so a null link never equals a non-null one.
            return this.enabled == linkConfig.enabled &&
                    this.delay == linkConfig.delay &&
                    this.openCount == linkConfig.openCount &&
                    (this.link == linkConfig.link || this.link != null && this.link.equals(linkConfig.link));
        }
        return false;
    }

    @Override
    public String toString() {
        return "OpenLinkConfig{" +
                "Enabled=" + enabled +
                ", Link='" + link + '\'' +
                ", Delay=" + delay +
                ", OpenCount=" + openCount +
                '}';
    }
}
