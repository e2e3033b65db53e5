/*
 * Wraps a non-null Service and answers three yes-or-no questions, each checking one required flag
 * in the service id, security level or feature flags through FlagUtils.hasFlag.
 */
package app.registry;

import app.util.FlagUtils;
import discovery.rpc.FeatureFlags;
import discovery.rpc.SecurityLevel;
import discovery.rpc.Service;
import discovery.rpc.ServiceId;

public final class ServiceDescriptionWrapper {
    private final Service description;

    public ServiceDescriptionWrapper(Service description) {
        // Failing fast here means the three checks never meet a null description.
        if (description == null) {
            throw new IllegalArgumentException("Input service description is null");
        }
        this.description = description;
    }

    public String getServiceName() {
        return description.getServiceName();
    }

    public boolean hasFirstCapability() {
        return FlagUtils.hasFlag(description.getServiceId(), ServiceId.REQUIRED_FLAG);
    }

    public boolean hasSecondCapability() {
        return FlagUtils.hasFlag(description.getSecurityLevel(), SecurityLevel.REQUIRED_LEVEL);
    }

    public boolean hasThirdCapability() {
        return FlagUtils.hasFlag(description.getFeatureFlags(), FeatureFlags.REQUIRED_FLAG);
    }
}
