/*
 * Base model for a catalog category: a fixed id chosen at construction plus mutable display data
 * (title, overview, slug, artwork and trailer URLs, genres, tags, rating) and paging numbers. The
 * shown subclasses each pass one of the four id constants; every other field is null or 0 until
 * its setter runs.
 */
package se.ixdelio.model.catalog;

public class Category {

	/**
	 * Ids passed by the shown subclasses; the constructor itself accepts any string.
	 */
	public static final String CINEMA_SHOWS = "cinema-shows";
	public static final String CINEMA_LIST = "cinema-list";
	public static final String ANIME_SHOWS = "anime-shows";
	public static final String ANIME_LIST = "anime-list";

	private final String id;

	/**
	 * Arrays are stored and returned as given, without copying, so a caller's later changes to an
	 * array show up here.
	 */
	private String[] genres;
	private String[] tags;
	private String posterUrl;
	private String backdropUrl;
	private String trailerUrl;
	private String imageUrl;
	private String title;
	private String overview;
	private String slug;

	private float rating;
	private int total;
	private int page;

	/**
	 * The id is final and is the only field that cannot change after construction.
	 */
	public Category(String id) {
		this.id = id;
	}

	public String getPosterUrl() {
		return posterUrl;
	}

	public void setRating(float rating) {
		this.rating = rating;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setPosterUrl(String posterUrl) {
		this.posterUrl = posterUrl;
	}

	public void setGenres(String[] genres) {
		this.genres = genres;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String[] getGenres() {
		return genres;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setOverview(String overview) {
		this.overview = overview;
	}

	public void setBackdropUrl(String backdropUrl) {
		this.backdropUrl = backdropUrl;
	}

	public void setTrailerUrl(String trailerUrl) {
		this.trailerUrl = trailerUrl;
	}

	public int getPage() {
		return page;
	}

	public String getTrailerUrl() {
		return trailerUrl;
	}

	public float getRating() {
		return rating;
	}

	public String getOverview() {
		return overview;
	}

	public String getBackdropUrl() {
		return backdropUrl;
	}

	public void setSlug(String slug) {
		this.slug = slug;
	}

	public void setTags(String[] tags) {
		this.tags = tags;
	}

	public String[] getTags() {
		return tags;
	}

	public String getSlug() {
		return slug;
	}

	public String getId() {
		return id;
	}

	public int getTotal() {
		return total;
	}
}
