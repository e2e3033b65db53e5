/*
 * A mutable, package-private pair made of a message string and a flag.
 */
package se.ixdelio.mobile.ui;

final class StatusHolder {

    String message;
    boolean flag;
}
