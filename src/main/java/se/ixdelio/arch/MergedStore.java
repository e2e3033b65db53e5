/*
 * Store whose value is built from several source stores, each paired with a combiner that writes
 * its source's value into this store's value. The Builder collects the sources, and this store's
 * own observer count switches observation of them on and off.
 */
package se.ixdelio.arch;

import java.util.LinkedList;
import java.util.List;

public final class MergedStore<T> extends Store<T> {

    public static final class Builder<T> {

        private final MergedStore<T> store;

        public Builder(T initial) {
            this.store = new MergedStore<>(initial);
        }

        public <T2> Builder<T> add(Store<T2> source, Combiner<T, T2> combiner) {
            store.sources.add(new CombinedObserver<>(store, source, combiner));
            return this;
        }

        public MergedStore<T> build() {
            // Zero or one source is rejected, so a builder with a single add fails here.
            if (store.sources.size() < 2) {
                throw new IllegalArgumentException("Count = "
                                                 + store.sources.size()
                                                 + ". Count of added store should be 2 or more.");
            }
            return store;
        }
    }

    public interface Combiner<T1, T2> {
        void combine(T1 store1, T2 store2);
    }

    private final List<CombinedObserver<T, ?>> sources = new LinkedList<>();

    private MergedStore(T initial) {
        super(initial);
    }

    // Sources are only observed while this store has at least one observer.
    @Override
    public void addObserver(Observer<T> observer, boolean deliverCurrent) {
        // Registering a source delivers its current value, which is combined into this store
        // before the new observer is added, so the observer then receives the combined result.
        if (observerCount() == 0) {
            for (CombinedObserver<T, ?> source : sources) {
                source.register();
            }
        }
        super.addObserver(observer, deliverCurrent);
    }

    @Override
    public void removeObserver(Observer<T> observer) {
        // Removing first lets the count reach zero when the last observer leaves, so the sources
        // are released at that point.
        super.removeObserver(observer);
        if (observerCount() == 0) {
            for (CombinedObserver<T, ?> source : sources) {
                source.unregister();
            }
        }
    }
}
