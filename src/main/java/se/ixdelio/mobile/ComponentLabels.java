/*
 * Holds the app-wide services in package-private fields that the application assigns directly
 * during its onCreate. Nothing here creates them, so every getter returns null until then.
 * getSession, getShareEvents and getUpdateEvents all read the one session field, so events sent
 * through any of them reach a single Session object.
 */
package se.ixdelio.mobile;

import se.ixdelio.analytics.Session;
import se.ixdelio.controller.locale.LocaleManager;
import se.ixdelio.controller.share.ShareManager;
import se.ixdelio.features.InstalledAppChecker;
import se.ixdelio.features.TopicManager;

/**
 * The app-wide services, built once by PopcornApplication. Several getters hand out the same
 * service under the name its callers use.
 */
public final class ComponentLabels {
    /**
     * Only same-package code writes these fields; there are no setters.
     */
    LocaleManager localeManager;
    ShareManager shareManager;
    Session session;
    TopicManager topicManager;
    InstalledAppChecker installedAppChecker;

    public LocaleManager getLocaleManager() {
        return localeManager;
    }

    public ShareManager getShareManager() {
        return shareManager;
    }

    public Session getSession() {
        return session;
    }

    /** Analytics of the share popups. */
    public Session getShareEvents() {
        return session;
    }

    /** Analytics of the update dialog. */
    public Session getUpdateEvents() {
        return session;
    }

    public TopicManager getTopicManager() {
        return topicManager;
    }

    public InstalledAppChecker getInstalledAppChecker() {
        return installedAppChecker;
    }
}
