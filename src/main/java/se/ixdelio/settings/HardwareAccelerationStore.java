/*
 * Boxed hardware acceleration setting; a null read means none is saved.
 */
package se.ixdelio.settings;

public interface HardwareAccelerationStore {

    void setHardwareAcceleration(Integer hardwareAcceleration);

    Integer getHardwareAcceleration();

}
