/*
 * Show category fixed to the cinema-shows id, adding no behavior.
 */
package se.ixdelio.model.catalog;

public final class CinemaShowsCategory extends ShowCategory {
    public CinemaShowsCategory() {
        super(Category.CINEMA_SHOWS);
    }
}
