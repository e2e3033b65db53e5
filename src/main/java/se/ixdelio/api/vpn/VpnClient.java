/*
 * Parcelable value for one VPN app, so it can be put into intents and bundles.
 */
package se.ixdelio.api.vpn;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A VPN app as it reports itself over the broadcast API: its label, its package and its status
 * (1 connected, 2 disconnected, 0 unknown).
 */
public final class VpnClient implements Parcelable {
    private final String label;
    private final String packageName;
    /**
     * The only mutable field; a new client starts at 0 until setStatus is called.
     */
    private int status;

    public VpnClient(String label, String packageName) {
        this.label = label;
        this.packageName = packageName;
    }

    /**
     * Reads in the order writeToParcel writes (label, package name, status), so the two must
     * change together or the fields are misread.
     */
    private VpnClient(Parcel in) {
        label = in.readString();
        packageName = in.readString();
        status = in.readInt();
    }

    public String getLabel() {
        return label;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getStatus() {
        return status;
    }

    /**
     * There is no range check: any int is stored as given.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(label);
        out.writeString(packageName);
        out.writeInt(status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The platform looks this field up by the exact name CREATOR, so it must stay public and
     * static.
     */
    public static final Creator<VpnClient> CREATOR = new Creator<VpnClient>() {
        @Override
        public VpnClient createFromParcel(Parcel in) {
            return new VpnClient(in);
        }

        @Override
        public VpnClient[] newArray(int size) {
            return new VpnClient[size];
        }
    };
}
