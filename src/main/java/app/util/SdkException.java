package app.util;

/**
 * SDK exception.
 */
public class SdkException extends Exception {
}
