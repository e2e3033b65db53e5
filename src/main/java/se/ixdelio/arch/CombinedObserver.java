/*
 * Feeds one source store into a merged store. Each source change runs an update on the merged
 * store, and the combiner folds the new source value into the merged store's working value.
 */
package se.ixdelio.arch;

final class CombinedObserver<T1, T2> implements Store.Observer<T2> {

    private final MergedStore.Combiner<T1, T2> combiner;
    private final Store<T2> store2;
    private final MergedStore<T1> store1;

    CombinedObserver(MergedStore<T1> store1, Store<T2> store2, MergedStore.Combiner<T1, T2> combiner) {
        this.store1 = store1;
        this.store2 = store2;
        this.combiner = combiner;
    }

    void register() {
        store2.addObserver(this);
    }

    @Override
    public void onChanged(T2 value) {
        store1.update(new ValueCallback(this, value));
    }

    /**
     * Called from ValueCallback with the source value first, while the combiner takes the two
     * values in the opposite order.
     */
    public void combine(Object sourceValue, Object storeValue) {
        //noinspection unchecked
        combiner.combine((T1) storeValue, (T2) sourceValue);
    }

    void unregister() {
        store2.removeObserver(this);
    }
}
