/*
 * Reports whether a marker file in the cache root is present and its content hash matches the
 * stored signature. When the cache root is null or does not exist, it returns false without
 * looking for the file.
 */
package se.ixdelio.features;

import java.io.File;

import se.ixdelio.mobile.AppComponents;
import se.ixdelio.util.HashUtils;

public class HoldOnChecker {

    private final static String SIGNATURE = "d085996f41b36dc393eb14e22042de54";
    private final static String HOLD_ON_FILE = "hold_on_over";

    private final AppComponents app;

    public HoldOnChecker(AppComponents app) {
        this.app = app;
    }

    public boolean isHoldOnActive() {
        File dir = app.getCacheFolder().get().getRoot();
        boolean storageAvailable = dir != null && dir.exists();
        if (!storageAvailable)
            return false;
        // The marker file counts only if its hash matches the expected one
        File file = new File(dir + File.separator + HOLD_ON_FILE);
        return (file.exists() && HashUtils.matches(SIGNATURE, file));
    }
}
