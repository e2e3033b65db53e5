/*
 * RxJava Consumer that forwards each emitted Category to the application's onCategory method, one
 * call per emission, keeping no state of its own.
 */
package se.ixdelio.mobile;

import io.reactivex.functions.Consumer;
import se.ixdelio.model.catalog.Category;

public final class SearchResultHandler implements Consumer<Category> {
    private final PopcornApplication application;

    public SearchResultHandler(PopcornApplication application) {
        this.application = application;
    }

    @Override
    public final void accept(Category category) {
        application.onCategory(category);
    }
}
