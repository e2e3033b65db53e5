package app.spi;

/**
 * A marker interface.
 */
public interface Marker {

}
