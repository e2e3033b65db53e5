/*
 * Text provider that reads the session id through the static ComponentLabels.sessionId for the
 * stored ServiceComponent on every get call.
 */
package se.ixdelio.mobile;

import se.ixdelio.ServiceComponent;

public final class SessionIdProvider implements se.ixdelio.text.TextProvider {
    private final ServiceComponent source;

    public SessionIdProvider(ServiceComponent source) {
        this.source = source;
    }

    @Override
    public final String get() {
        return ComponentLabels.sessionId(source);
    }
}
