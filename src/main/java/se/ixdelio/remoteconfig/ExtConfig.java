/*
 * Ext section of RemoteConfig: a mode and several string settings, a list of package names, two
 * AlertConfig dialogs for watch and download, and the ExtLaunchConfig timing.
 */
package se.ixdelio.remoteconfig;

import com.google.gson.annotations.SerializedName;

public final class ExtConfig {
    @SerializedName("mode")
    public String mode;

    @SerializedName("publisherId")
    public String publisherId;

    @SerializedName("schemaMask")
    public String schemaMask;

    @SerializedName("shareSchemaMask")
    public String shareSchemaMask;

    @SerializedName("installUrl")
    public String installUrl;

    @SerializedName("packageNames")
    public String[] packageNames;

    @SerializedName("watchAlert")
    public AlertConfig watchAlert;

    @SerializedName("downloadAlert")
    public AlertConfig downloadAlert;

    @SerializedName("launch")
    public ExtLaunchConfig launch;
}
