/*
 * Service type that adds no members to PlatformService.
 */
package i.a.a.f.account;

import platform.PlatformService;

public interface AccountService extends PlatformService {
}
