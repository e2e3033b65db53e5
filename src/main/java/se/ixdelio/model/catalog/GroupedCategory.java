/*
 * Category whose items are grouped in a map from a string key to lists of Episode, plus a runtime;
 * the map is stored and returned without copying.
 */
package se.ixdelio.model.catalog;

import java.util.List;
import java.util.Map;

public class GroupedCategory extends Category {
    private Map<String, List<Episode>> groups;
    private int runtime;

    public GroupedCategory(String id) {
        super(id);
    }

    public void setGroups(Map<String, List<Episode>> groups) {
        this.groups = groups;
    }

    public Map<String, List<Episode>> getGroups() {
        return groups;
    }

    /**
     * The running time in minutes, 0 when unknown.
     */
    public int getRuntime() {
        return runtime;
    }

    public void setRuntime(int runtime) {
        this.runtime = runtime;
    }
}
