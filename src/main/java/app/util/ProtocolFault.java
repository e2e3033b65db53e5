/*
 * Fault whose name carries the message passed at construction.
 */
package app.util;

import discovery.rpc.BaseFault;

public class ProtocolFault extends BaseFault {

    public ProtocolFault(String msg) {
        this.setName(msg);
    }
}
