package se.ixdelio.mobile;

import k.a.p.c;
import se.ixdelio.model.catalog.Category;

/**
 * Passes each Category value to the application it was built with.
 */
public final class SearchResultHandler implements c<Category> {
    private final PopcornApplication application;

    public SearchResultHandler(PopcornApplication application) {
        this.application = application;
    }

    @Override
    public final void a(Category category) {
        application.onCategory(category);
    }
}
