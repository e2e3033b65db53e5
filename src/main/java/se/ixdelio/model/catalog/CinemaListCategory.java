/*
 * Grouped category fixed to the cinema-list id, adding no behavior.
 */
package se.ixdelio.model.catalog;

public final class CinemaListCategory extends GroupedCategory {
    public CinemaListCategory() {
        super(Category.CINEMA_LIST);
    }
}
