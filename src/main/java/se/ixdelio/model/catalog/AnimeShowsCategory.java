/*
 * Show category fixed to the anime-shows id, adding no behavior.
 */
package se.ixdelio.model.catalog;

public final class AnimeShowsCategory extends ShowCategory {
	public AnimeShowsCategory() {
		super(Category.ANIME_SHOWS);
	}
}
