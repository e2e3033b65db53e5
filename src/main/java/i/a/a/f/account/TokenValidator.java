/*
 * Service contract that answers a yes-or-no check on one string through isAllowed.
 */
package i.a.a.f.account;

import platform.PlatformService;

public interface TokenValidator extends PlatformService {
    boolean isAllowed(String str);
}
