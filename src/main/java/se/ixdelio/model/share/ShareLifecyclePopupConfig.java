/*
 * Type for ShareConfig's launch and return-focus popups; adds no fields.
 */
package se.ixdelio.model.share;

public final class ShareLifecyclePopupConfig extends SharePopupConfig {
    public ShareLifecyclePopupConfig() {
        super();
    }
}
