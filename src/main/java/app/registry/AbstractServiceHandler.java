/*
 * Holds a service's Service description and builds a DeviceCallbackRegistry during construction.
 */
package app.registry;

import discovery.rpc.Service;

public abstract class AbstractServiceHandler extends AbstractDefaultHandler implements ServiceListHandler {
    protected Service description;

    protected AbstractServiceHandler(Service description) {
        this.description = description;
        registerCallbacks();
    }

    private void registerCallbacks() {
        Class<?>[] callbackInterfaces = getCallbackInterfaces();
        new DeviceCallbackRegistry(callbackInterfaces);
    }

    /**
     * Called from the superclass constructor, so an override runs before the subclass's own field
     * initializers; the default null gives a registry with no interfaces.
     */
    protected Class<?>[] getCallbackInterfaces() {
        return null;
    }

    public final Service getDescription() {
        return description;
    }
}
