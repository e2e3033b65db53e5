/*
 * Declares sharing of text, with or without an image Uri, through a handler class; each call
 * returns a boolean.
 */
package se.ixdelio.app;

import android.net.Uri;

/**
 * Shares a text, with an optional image, through the share handler named by the key class; the tag
 * names the place the share was started from.
 */
public interface Navigator {

    boolean share(Class<?> handler, String tag, Uri image, String text);

    boolean share(Class<?> handler, String tag, String text);
}
