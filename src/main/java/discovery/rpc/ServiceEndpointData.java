/*
 * Bundles a Device, a Service description and a list of channel id strings, and moves them to and
 * from an o.a.b.n.i_2 stream as fields 1 to 3. Each field is present only when non-null; Device
 * and Service encode themselves through their own a and b methods, while the channel list is
 * written as strings. equals, hashCode and toString keep the same null-means-absent rule, and
 * equality delegates to Device.matchesFields and Service.matchesFields.
 */
package discovery.rpc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ServiceEndpointData
        implements o.a.b.d, Serializable {
    /**
     * Each descriptor's short id is the case value read matches, and its type byte is the one read
     * requires: 12 for the two nested structs and 15 for the list.
     */
    private static final o.a.b.n.d DEVICE_FIELD_DESC = new o.a.b.n.d(
            "device",
            (byte) 12,
            (short) 1);

    private static final o.a.b.n.d SERVICE_DESCRIPTION_FIELD_DESC = new o.a.b.n.d(
            "serviceDescription",
            (byte) 12,
            (short) 2);

    private static final o.a.b.n.d CHANNEL_IDS_FIELD_DESC = new o.a.b.n.d(
            "channelIds",
            (byte) 15,
            (short) 3);

    public Device device;
    public Service serviceDescription;
    public List<String> channelIds;

    public ServiceEndpointData() {
    }

    /**
     * Stores the three references as given, so the caller's list stays shared with this object;
     * any argument may be null, which write treats as an absent field.
     */
    public ServiceEndpointData(
            Device device,
            Service serviceDescription,
            List<String> channelIds) {
        this();
        this.device = device;
        this.serviceDescription = serviceDescription;
        this.channelIds = channelIds;
    }

    public Device getDevice() {
        return this.device;
    }

    // Reads the struct from the protocol
    @Override
    public void a(o.a.b.n.i_2 oprot) throws o.a.b.h_2 {
        oprot.t();

        // Reads until a type byte of 0, calling oprot.g() after every field; a field whose id or
        // type byte does not match goes to l_2.a and keeps the current value.
        while (true) {
            o.a.b.n.d d = oprot.f();
            if (d.a == (byte) 0) {
                break;
            }

            switch (d.b) {
                case 1:
                    if (d.a == (byte) 12) {
                        // A fresh Device is made per occurrence, so a repeated field 1 replaces
                        // the earlier device instead of merging into it.
                        this.device = new Device();
                        this.device.a(oprot);
                    } else {
                        o.a.b.n.l_2.a(oprot, d.a);
                    }
                    break;
                case 2:
                    if (d.a == (byte) 12) {
                        this.serviceDescription = new Service();
                        this.serviceDescription.a(oprot);
                    } else {
                        o.a.b.n.l_2.a(oprot, d.a);
                    }
                    break;
                case 3:
                    if (d.a == (byte) 15) {
                        o.a.b.n.f listHeader = oprot.k();
                        // Capacity comes from the header count b, and a negative count makes
                        // ArrayList throw IllegalArgumentException. Strings are appended in stream
                        // order.
                        this.channelIds = new ArrayList<>(listHeader.b);
                        for (int i = 0; i < listHeader.b; ++i) {
                            String element;
                            element = oprot.s();
                            this.channelIds.add(element);
                        }
                        oprot.l();
                    } else {
                        o.a.b.n.l_2.a(oprot, d.a);
                    }
                    break;
                default:
                    o.a.b.n.l_2.a(oprot,
                            d.a);
                    break;
            }

            oprot.g();
        }

        oprot.u();
        validate();
    }

    /**
     * Checks device, serviceDescription and channelIds in that order and returns false at the
     * first difference. A field null on one side only fails and two nulls pass. Nested structs
     * compare with their own matchesFields, and the list uses List.equals, so ["a","b"] and
     * ["b","a"] differ.
     */
    public boolean matchesFields(
            ServiceEndpointData that) {
        if (that == null) {
            return false;
        }

        if (this.device != null || that.device != null) {
            boolean _this_isset = this.device != null;
            boolean _that_isset = that.device != null;
            if (_this_isset || _that_isset) {
                if (!_this_isset || !_that_isset) {
                    return false;
                }

                if (!this.device.matchesFields(that.device)) {
                    return false;
                }
            }
        }

        if (this.serviceDescription != null || that.serviceDescription != null) {
            boolean _this_isset = this.serviceDescription != null;
            boolean _that_isset = that.serviceDescription != null;
            if (_this_isset || _that_isset) {
                if (!_this_isset || !_that_isset) {
                    return false;
                }

                if (!this.serviceDescription.matchesFields(that.serviceDescription)) {
                    return false;
                }
            }
        }

        if (this.channelIds != null || that.channelIds != null) {
            boolean _this_isset = this.channelIds != null;
            boolean _that_isset = that.channelIds != null;
            if (_this_isset || _that_isset) {
                if (!_this_isset || !_that_isset) {
                    return false;
                }

                if (!this.channelIds.equals(that.channelIds)) {
                    return false;
                }
            }
        }

        return true;
    }

    public Service getServiceDescription() {
        return this.serviceDescription;
    }

    // Writes the struct to the protocol
    @Override
    public void b(o.a.b.n.i_2 oprot) throws o.a.b.h_2 {
        // If validate throws, nothing has yet been written to oprot.
        validate();

        oprot.a(new o.a.b.n.n_2(
                "ServiceEndpointData"));

        if (null != this.device) {
            oprot.a(DEVICE_FIELD_DESC);
            this.device.b(oprot);
            oprot.v();
        }

        if (null != this.serviceDescription) {
            oprot.a(SERVICE_DESCRIPTION_FIELD_DESC);
            this.serviceDescription.b(oprot);
            oprot.v();
        }

        // Channel ids go out in list order with element type byte 11; an empty list still sends
        // field 3 with size 0, which read turns into an empty list, not null.
        if (this.channelIds != null) {
            oprot.a(CHANNEL_IDS_FIELD_DESC);
            oprot.a(new o.a.b.n.f(
                    (byte) 11, this.channelIds.size()));

            for (String channelId : this.channelIds) {
                oprot.a(channelId);
            }

            oprot.x();
            oprot.v();
        }

        oprot.w();
        oprot.A();
    }

    public void validate() {
    }

    @Override
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }

        if (that instanceof ServiceEndpointData) {
            return this.matchesFields((ServiceEndpointData) that);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Each field feeds a presence flag and, only when non-null, its value, mirroring the null
        // checks in matchesFields.
        o.a.b.a _hash_builder = new o.a.b.a();

        boolean _device_isset = device != null;
        _hash_builder.a(_device_isset);
        if (_device_isset) {
            _hash_builder.a(device);
        }

        boolean _serviceDescription_isset = serviceDescription != null;
        _hash_builder.a(_serviceDescription_isset);
        if (_serviceDescription_isset) {
            _hash_builder.a(serviceDescription);
        }

        boolean _channelIds_isset = channelIds != null;
        _hash_builder.a(_channelIds_isset);
        if (_channelIds_isset) {
            _hash_builder.a(channelIds);
        }

        return _hash_builder.a();
    }

    @Override
    public String toString() {
        // Nested objects print through their own toString; with only channelIds set to ["a"] the
        // result is ServiceEndpointData(device:null, serviceDescription:null, channelIds:[a]).
        StringBuffer _builder = new StringBuffer("ServiceEndpointData(");
        _builder.append("device:");
        if (this.device == null) {
            _builder.append("null");
        } else {
            _builder.append(device);
        }
        _builder.append(", ");
        _builder.append("serviceDescription:");
        if (this.serviceDescription == null) {
            _builder.append("null");
        } else {
            _builder.append(serviceDescription);
        }
        _builder.append(", ");
        _builder.append("channelIds:");
        if (this.channelIds == null) {
            _builder.append("null");
        } else {
            _builder.append(channelIds);
        }
        _builder.append(")");
        return _builder.toString();
    }

}
