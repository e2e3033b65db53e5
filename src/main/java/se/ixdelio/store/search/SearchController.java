/*
 * Runs searches against the current provider and acts as its own state and as the Observer of each
 * result batch. setProvider, setQuery and group selection changes each call load(true). That call
 * cancels the running batch, clears the items, URL-encodes the query and takes a fresh iterator
 * from the provider. Every load call subscribes to the next observable from the iterator. The
 * Observer callbacks update items, error and the loading flag, then emit this controller on
 * stateSubject.
 */
package se.ixdelio.store.search;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Observer;
import se.ixdelio.model.PlaybackEvent;
import se.ixdelio.model.catalog.Category;
import se.ixdelio.store.selection.SelectableItem;

public final class SearchController implements
        SearchModel,
        SearchState,
        Observer<List<? extends Category>>,
        SelectableItem.Listener {

    private final Provider[] providers;
    private final List<Category> items;

    private final io.reactivex.subjects.Subject<Provider> providersSubject;
    private final io.reactivex.subjects.Subject<SearchState> stateSubject;
    private final io.reactivex.subjects.Subject<SelectableItem> selectedSubject;

    private Provider provider;

    private Iterator<Observable<List<? extends Category>>> resultIterator;

    private String query;
    private io.reactivex.disposables.Disposable subscription;
    private Throwable error;

    /**
     * The subjects and providers must be assigned before setProvider, because that call emits and
     * loads at once; the provider passed in must be non-null.
     */
    public SearchController (final Provider[] providers, final Provider provider) {
        providersSubject = io.reactivex.subjects.BehaviorSubject.create();
        stateSubject     = io.reactivex.subjects.BehaviorSubject.create();
        selectedSubject  = io.reactivex.subjects.BehaviorSubject.create();
        items            = new ArrayList<>();

        this.providers = providers;
        setProvider(provider);
    }

    /**
     * Linear scan where the first provider whose name equals the id wins; it returns null when
     * none matches.
     */
    private Provider findProvider (final String id) {
        for (final Provider provider : providers) {
            if (id.equals(provider.getName()))
                return provider;
        }
        return null;
    }

    /**
     * Returns null when no provider name equals the category id.
     */
    @Override public ResultSource observeResults (final Category category) {
        final Provider provider = findProvider(category.getId());
        return provider != null ? provider.observeResults() : null;
    }

    @Override public ResultSource observeResults (final PlaybackEvent event) {
        final Provider provider = findProvider(event.categoryId);
        return provider != null ? provider.observeResults() : null;
    }

    @Override public String getQuery () {
        return query;
    }

    @Override public Provider[] getProviders () {
        return providers;
    }

    /**
     * True while a batch subscription exists and is not disposed; onComplete and onError clear it.
     */
    @Override public boolean isLoading () {
        return subscription != null && !subscription.isDisposed();
    }

    @Override public void setProvider (final Provider provider) {
        this.provider = provider;

        SelectableItem[] groups = provider.getGroups();
        for (final SelectableItem group : groups) {
            group.setListener(null);
        }

        groups = provider.getGroups();
        for (final SelectableItem group : groups) {
            group.setListener(this);
        }

        // The provider is published before load, so its observers see the switch before the state
        // emissions that load starts.
        providersSubject.onNext(provider);
        load(true);
    }

    /**
     * Reloads only on a real change. "a" to "a" and null to null do nothing, while "a" to null or
     * null to "a" reload.
     */
    @Override public void setQuery (final String query) {
        if (this.query != null || query != null) {
            if (this.query == null || query == null ||
                !this.query.equals(query)) {
                this     .query = query;
                load   (true);
            }
        }
    }

    /**
     * Items are kept and no next batch is requested automatically; a caller must call load(false)
     * to continue.
     */
    @Override public void onComplete () {
        subscription = null;

        stateSubject.onNext(this);
    }

    /**
     * Keeps the disposable so that a reload can cancel this batch, and clears the previous error.
     */
    @Override public void onSubscribe (final io.reactivex.disposables.Disposable subscription) {
        this.subscription = subscription;
        this.error        = null;

        stateSubject.onNext(this);
    }

    /**
     * Items collected before the failure stay in the list.
     */
    @Override public void onError (final Throwable error) {
        this.subscription = null;
        this.error        = error;

        stateSubject.onNext(this);
    }

    /**
     * Appends, so items accumulate across batches until the next reload clears them.
     */
    @Override public void onNext (final List<? extends Category> items) {
        this.items.addAll(items);

        stateSubject.onNext(this);
    }

    @Override public void onSelectionChanged (final SelectableItem item) {
        selectedSubject.onNext(item);
        load(true);
    }

    /**
     * load(false) takes the next observable from the existing iterator, which the constructor's
     * setProvider always creates. Once the iterator is exhausted, nothing happens and no state is
     * emitted.
     */
    @Override public void load (final boolean reload) {
        if (reload) {
            if (subscription != null) {
                subscription.dispose();
                subscription = null;
            }
            items.clear();
            String param = null;
            try {
                if (query != null) {
                    param = URLEncoder.encode(query, "UTF-8");
                }
            }
            catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            resultIterator = provider.search(param);
        }

        if (resultIterator.hasNext()) {
            resultIterator.next().subscribe(this);
        }
    }

    @Override public Observable<Provider> observeProviders () {
        return providersSubject;
    }

    @Override public Observable<SelectableItem> observeSelected () {
        return selectedSubject;
    }

    @Override public Observable<SearchState> observeState () {
        return stateSubject;
    }

    @Override public Provider getProvider () {
        return provider;
    }

    @Override public ItemFilter[] getFilters (final Category category) {
        final Provider provider = findProvider(category.getId());
        return provider != null ? provider.getFilters() : null;
    }

    @Override public Throwable getError () {
        return error;
    }

    /**
     * Returns the live list, which a reload clears.
     */
    @Override public List<Category> getItems () {
        return items;
    }

    /**
     * The controller is its own state, so every state emission carries this object.
     */
    @Override public SearchState getState () {
        return this;
    }
}
