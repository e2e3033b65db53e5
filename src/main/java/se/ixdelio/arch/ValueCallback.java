/*
 * Carries a source value into Store.update: when the store passes its working value, both go to
 * the CombinedObserver, source value first.
 */
package se.ixdelio.arch;

public final class ValueCallback implements Store.Consumer<Object> {

    private final CombinedObserver combiner;
    private final Object value;

    public ValueCallback(CombinedObserver combiner, Object value) {
        this.combiner = combiner;
        this.value = value;
    }

    @Override
    public final void accept(Object t) {
        //noinspection unchecked
        combiner.combine(value, t);
    }
}
