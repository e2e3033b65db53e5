/*
 * Stateless store observer, shared through a single INSTANCE, that casts each changed value to
 * ShareConfig and passes it to a static application method.
 */
package se.ixdelio.mobile;

import se.ixdelio.arch.Store;
import se.ixdelio.model.share.ShareConfig;

public final class GroupResultHandler implements Store.Observer {
    public static final GroupResultHandler INSTANCE = new GroupResultHandler();

    private GroupResultHandler() {
        // do nothing
    }

    @Override
    public final void onChanged(Object value) {
        PopcornApplication.onShareConfig((ShareConfig) value);
    }

}
