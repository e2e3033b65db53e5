// Stand-in for Connect SDK (cast devices), which is not served: an error reported by a device
// service or by discovery.
package com.connectsdk.service.command;

public class ServiceCommandError extends Error {

    public ServiceCommandError(String message) {
        super(message);
    }
}
