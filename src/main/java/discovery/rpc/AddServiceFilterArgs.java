/*
 * Decodes the arguments of an addServiceFilter call: a string-to-string filter map at field id 1
 * and a DeviceCallback at field id 2. The ids and type codes it checks match the two static
 * descriptors. ServiceFilterProcessor creates one of these, calls read, and passes filter and
 * callback to its handler.
 */
package discovery.rpc;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public final class AddServiceFilterArgs implements Serializable {

  private static final o.a.b.n.d filterField = new o.a.b.n.d("filter",
      (byte) 13, (short) 1);
  private static final o.a.b.n.d callbackField = new o.a.b.n.d("callback",
      (byte) 12, (short) 2);
  public Map<String, String> filter;
  public DeviceCallback callback;

  public void read(o.a.b.n.i_2 protocol) throws o.a.b.h_2 {
    protocol.t();
    while (true) {
      o.a.b.n.d schemeField = protocol.f();
      // Only a header whose a is 0 ends the loop; every other header goes to one switch branch,
      // and g() follows each.
      if (schemeField.a == 0) {
        break;
      }
      switch (schemeField.b) {
      case 1:
        if (schemeField.a == 13) {
          {
            o.a.b.n.g_2 mapMetadata = protocol.m();
            // Capacity is twice the entry count c, so 3 entries give 6. If a key repeats, the
            // later value replaces the earlier one.
            this.filter = new HashMap<String, String>(2 * mapMetadata.c);
            for (int i = 0; i < mapMetadata.c; ++i) {
              String key;
              String value;
              key = protocol.s();
              value = protocol.s();
              this.filter.put(key, value);
            }
            protocol.n();
          }
        } else {
          o.a.b.n.l_2.a(protocol, schemeField.a);
        }
        break;
      case 2:
        if (schemeField.a == 12) {
          callback = new DeviceCallback();
          callback.read(protocol);
        } else {
          o.a.b.n.l_2.a(protocol, schemeField.a);
        }
        break;
      default:
        o.a.b.n.l_2.a(protocol, schemeField.a);
        break;
      }
      protocol.g();
    }

    protocol.u();
  }

}
