package app.discovery;

import discovery.rpc.Service;

import java.util.HashSet;
import java.util.Set;

/**
 * Service changes: services that were added and ids of services that were removed.
 */
public class ServiceChanges {
  /** Newly added services. */
  public Set<Service> added = new HashSet<>();
  /** IDs of removed services. */
  public Set<String> removedSids = new HashSet<>();



  @Override
  public String toString() {
    // Both sets are printed through their own toString, so an empty change prints as "added=[],
    // removed sid(s)=[]".
    return new StringBuilder()
        .append("added=")
        .append(this.added)
        .append(", removed sid(s)=")
        .append(this.removedSids)
        .toString();
  }
}
