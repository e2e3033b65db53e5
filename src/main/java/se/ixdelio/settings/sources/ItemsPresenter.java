/*
 * Feeds one category item and three selectable lists from a FilterState into an ItemsView. Each
 * stream has a holder that caches its latest value. attach seeds every holder from the current
 * value and subscribes to its changes, and each setter hands the holder to update(). bindView
 * pushes all four cached values to a newly bound view, and detach clears the subscriptions.
 * Subclasses add holders the same way and share the disposables container.
 */
package se.ixdelio.settings.sources;

import java.util.List;
import java.util.Map;

import androidx.annotation.NonNull;

import se.ixdelio.model.catalog.Category;
import se.ixdelio.model.catalog.Episode;
import se.ixdelio.mvp.Presenter;
import se.ixdelio.mvp.ViewUpdate;
import se.ixdelio.store.SelectableArray;
import se.ixdelio.store.Value;
import se.ixdelio.store.filter.FilterState;
import se.ixdelio.store.values.FilterValue;
import se.ixdelio.store.search.SearchModel;

public abstract class ItemsPresenter<T extends Category, V extends ItemsView<T>> extends Presenter<V> implements ItemsBinder<T, V> {

    /**
     * Protected so subclasses can subscribe to further streams of the same state.
     */
    @NonNull protected final FilterState source;

    @NonNull private final ItemHolder itemHolder = new ItemHolder();
    @NonNull private final NameHolder nameHolder = new NameHolder();
    @NonNull private final SubtitleHolder subtitleHolder = new SubtitleHolder();
    @NonNull private final KeyHolder keyHolder = new KeyHolder();
    /**
     * Cleared, not disposed, in detach, so subclass subscriptions added on a later attach still
     * register.
     */
    @NonNull protected final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    public ItemsPresenter(@NonNull SearchModel searchModel, @NonNull FilterState source) {
        this.source = source;
    }

    @Override
    protected void attach() {
        super.attach();
        // Each holder is seeded from the current value, so bindView has data before any change is
        // emitted.
        itemHolder.setItem(source.observeSources());
        nameHolder.setValues(source.observeSortEntries());
        subtitleHolder.setValues(source.observeSortOptions());
        keyHolder.setValues(source.observeGenreEntries());
        disposables.add(source.observeSources().observeChanges().subscribe(new io.reactivex.functions.Consumer<Value<? extends Category>>() {
            @Override
            public void accept(Value<? extends Category> value) {
                itemHolder.setItem(value);
            }
        }));
        disposables.add(source.observeSortEntries().observeChanges().subscribe(new io.reactivex.functions.Consumer<SelectableArray<Map.Entry<String, List<Episode>>>>() {
            @Override
            public void accept(SelectableArray<Map.Entry<String, List<Episode>>> data) {
                nameHolder.setValues(data);
            }
        }));
        disposables.add(source.observeSortOptions().observeChanges().subscribe(new io.reactivex.functions.Consumer<SelectableArray<Episode>>() {
            @Override
            public void accept(SelectableArray<Episode> data) {
                subtitleHolder.setValues(data);
            }
        }));
        disposables.add(source.observeGenreEntries().observeChanges().subscribe(new io.reactivex.functions.Consumer<SelectableArray<Map.Entry<String, List<FilterValue>>>>() {
            @Override
            public void accept(SelectableArray<Map.Entry<String, List<FilterValue>>> data) {
                keyHolder.setValues(data);
            }
        }));
    }

    @Override
    protected void bindView(@NonNull V view) {
        super.bindView(view);
        // Order of the four applies is fixed here; subclasses apply their own holders after
        // calling this.
        itemHolder.apply(view);
        nameHolder.apply(view);
        subtitleHolder.apply(view);
        keyHolder.apply(view);
    }

    @Override
    protected void detach() {
        super.detach();
        disposables.clear();
    }

    /**
     * Caches the category; apply skips the view while it is null, so the view is never handed a
     * null item.
     */
    private final class ItemHolder implements ViewUpdate<V> {

        private T item;

        @SuppressWarnings("unchecked")
        public void setItem(@NonNull Value<? extends Category> item) {
            // The cast is unchecked because T is erased, so the subclass's type parameter must
            // match what FilterState emits.
            this.item = (T) item.getValue();
            update(this);
        }

        @Override
        public void apply(@NonNull V view) {
            if (item != null) {
                view.setItem(item);
            }
        }
    }

    /**
     * Shared base for list holders: setValues copies the item array and selected index from a
     * SelectableArray and requests an update, and subclasses decide only how the values reach the
     * view.
     */
    abstract class ArrayHolder<E> implements ViewUpdate<V> {

        /**
         * Null until the first setValues, or if the SelectableArray returns null items, so each
         * apply must handle a null array.
         */
        protected E[] values;
        /**
         * Index of the selected entry within values, as reported by SelectableArray.
         */
        protected int offset;

        /**
         * Final so that every subclass update goes through update(this) after both fields are set.
         */
        public final void setValues(SelectableArray<E> value) {
            this.values = value.getItems();
            this.offset = value.getIndex();
            update(this);
        }
    }

    private final class NameHolder extends ArrayHolder<Map.Entry<String, List<Episode>>> {

        @Override
        public void apply(@NonNull V view) {
            // Maps each entry to its key, so the view gets names only. For example, entries keyed
            // "A" and "B" with index 1 give names [A, B] and index 1. A null array stays null and
            // is still passed with the index.
            String[] names = (values != null) ? new String[values.length] : null;
            if (names != null) {
                for (int i = 0; i < names.length; i++) {
                    names[i] = values[i].getKey();
                }
            }
            view.setNames(names, offset);
        }
    }

    private final class SubtitleHolder extends ArrayHolder<Episode> {

        @Override
        public void apply(@NonNull V view) {
            // Episodes are passed through as they are, including a null array.
            view.setEntries(values, offset);
        }
    }

    private final class KeyHolder extends ArrayHolder<Map.Entry<String, List<FilterValue>>> {

        @Override
        public void apply(@NonNull V view) {
            // Same mapping as NameHolder: only the map keys reach the view, and a null array is
            // passed on as null.
            String[] keys = (values != null) ? new String[values.length] : null;
            if (keys != null) {
                for (int i = 0; i < keys.length; i++) {
                    keys[i] = values[i].getKey();
                }
            }
            view.setKeys(keys, offset);
        }
    }
}
