/*
 * Serializes the argument struct for a setMediaSource call. The source and metadata JSON go as
 * string fields 1 and 2, followed by the autoPlay and playInBg flags as boolean fields 3 and 4.
 * The strings are optional on the wire, but both booleans are written on every call.
 */
package app.media.remote;

import java.io.Serializable;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TStruct;

public final class SetMediaSourceArgs implements Serializable
{
    private static final TField SOURCE_FIELD_DESC;
    private static final TField METADATA_FIELD_DESC;
    private static final TField AUTO_PLAY_FIELD_DESC;
    private static final TField PLAY_IN_BG_FIELD_DESC;
    public String source;
    public String metadataJson;
    public boolean autoPlay;
    public boolean playInBg;
    /**
     * These are presence flags for the two booleans, index 0 for autoPlay and index 1 for
     * playInBg. The constructor sets both, and write sends the booleans without consulting the
     * flags.
     */
    private boolean[] isSet;
    
    public SetMediaSourceArgs(final String source, final String metadataJson, final boolean autoPlay, final boolean playInBg) {
        this.isSet = new boolean[2];
        this.source = source;
        this.metadataJson = metadataJson;
        this.autoPlay = autoPlay;
        this.isSet[0] = true;
        this.playInBg = playInBg;
        this.isSet[1] = true;
    }
    
    public void write(final TProtocol protocol) throws TException {
        protocol.writeStructBegin(new TStruct("setMediaSource_args"));
        // A null source or metadataJson omits that field instead of writing an empty string. For
        // example, new SetMediaSourceArgs(url, null, true, false) writes fields 1, 3 and 4 only.
        if (this.source != null) {
            protocol.writeFieldBegin(SetMediaSourceArgs.SOURCE_FIELD_DESC);
            protocol.writeString(this.source);
            protocol.writeFieldEnd();
        }
        if (this.metadataJson != null) {
            protocol.writeFieldBegin(SetMediaSourceArgs.METADATA_FIELD_DESC);
            protocol.writeString(this.metadataJson);
            protocol.writeFieldEnd();
        }
        // The booleans are primitives, so false is written explicitly rather than left out.
        protocol.writeFieldBegin(SetMediaSourceArgs.AUTO_PLAY_FIELD_DESC);
        protocol.writeBool(this.autoPlay);
        protocol.writeFieldEnd();
        protocol.writeFieldBegin(SetMediaSourceArgs.PLAY_IN_BG_FIELD_DESC);
        protocol.writeBool(this.playInBg);
        protocol.writeFieldEnd();
        protocol.writeFieldStop();
        protocol.writeStructEnd();
    }
    
    static {
        SOURCE_FIELD_DESC = new TField("source", (byte)11, (short)1);
        METADATA_FIELD_DESC = new TField("metadataJson", (byte)11, (short)2);
        AUTO_PLAY_FIELD_DESC = new TField("autoPlay", (byte)2, (short)3);
        PLAY_IN_BG_FIELD_DESC = new TField("playInBg", (byte)2, (short)4);
    }
}
