package se.ixdelio.settings2.update;

/**
 * Navigation key: show the offer to install a newer version; the argument is its UpdateInfo.
 */
public interface UpdateView {
}
