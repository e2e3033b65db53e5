package platform;

/**
 * Marker type with no members. PlatformManager.create accepts any implementation, and s requires
 * it to be a PlatformConfig.
 */
public interface PlatformHost {

}
