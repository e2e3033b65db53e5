/*
 * Service type with no members beyond those of PlatformService.
 */
package i.a.a.f.account;

import platform.PlatformService;

public interface AccountSettings extends PlatformService {
}
