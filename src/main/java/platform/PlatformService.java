package platform;

/**
 * Super-interface for all services exposed by a specific platform.
 */
public interface PlatformService {
}
