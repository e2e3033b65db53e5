/*
 * Decides what a Service description requires before it may be used, checking in a fixed order: a
 * missing description, the minimum version, whether authentication is needed, and then the
 * verified-connection and encryption requirements. The version check throws ServiceException with
 * code 601, and the other early exits return an AuthResult.
 */
package app.util;

import app.core.errors.ServiceException;
import discovery.rpc.AccessLevel;
import discovery.rpc.AuthResult;
import discovery.rpc.Service;

public class AuthenticationChecker {

    public static AuthResult checkServiceDescription(Service description, int serviceVersion) throws ServiceException {
        if (description == null) {
            Logger.logTrace("AuthenticationUtil", "checkServiceDescription: Service description is null");
            return new AuthResult(AccessLevel.ZERO, 0);
        }

        // The version floor applies only when the description carries one; for example, a minimum
        // of 3 with serviceVersion 2 throws, while serviceVersion 3 passes on to the next checks.
        if (description.hasMinSupportedVersion() && serviceVersion < description.getMinSupportedVersion()) {
            String errorInfo = "Service version provided [" + serviceVersion + "] is lesser than minimum supported version for the service [" + (int) description.getMinSupportedVersion() + "] for " + description.sid;
            Logger.logTrace("AuthenticationUtil", errorInfo);
            throw new ServiceException(601, errorInfo);
        }

        // A service that needs no authentication gets the same result as a null description:
        // AccessLevel.ZERO with 0.
        if (CymeRenUtil.requiresAuthentication(description.accessLevel) == false) {
            Logger.logTrace("AuthenticationUtil",
                            "checkServiceDescription: Service " + description.sid + " not require authentication.");
            return new AuthResult(AccessLevel.ZERO, 0);
        }
        Logger
                .logTrace("AuthenticationUtil",
                          "checkServiceDescription: Service " + description.sid
                          + " requires authentication, validating service access level.");

        // Both unsupported requirements yield AccessLevel.THREE with 0, and the verified
        // connection is checked first, so it decides the outcome when a service asks for both.
        if (CymeRenUtil.requiresVerifiedConnection(description)) {
            Logger.logWarn("AuthenticationUtil", "Verified connections are not supported in this version, failing authentication.");
            return new AuthResult(AccessLevel.THREE, 0);
        }
        if (CymeRenUtil.requiresEncryption(description)) {
            Logger.logWarn("AuthenticationUtil", "Service level encryption is not supported in this version, failing authentication.");
            return new AuthResult(AccessLevel.THREE, 0);
        }
        return null;
    }

}
