/*
 * Grouped category fixed to the anime-list id, adding no behavior.
 */
package se.ixdelio.model.catalog;

public final class AnimeListCategory extends GroupedCategory {
	public AnimeListCategory() {
		super(Category.ANIME_LIST);
	}
}
