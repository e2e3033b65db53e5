/*
 * Mutable record of one page of search output: the category, sort order and query that produced
 * it, the page number, the overall result count, and the results grouped by string key into
 * Episode lists.
 */
package se.ixdelio.model.catalog;

import java.util.List;
import java.util.Map;

public final class SearchResult {
    private String category;
    private String sortOrder;
    private String query;
    private int pageNumber;
    /**
     * totalResults is whatever was set, independent of how many entries results holds.
     */
    private int totalResults;
    /**
     * The map is kept by reference; getResults returns null until setResults runs.
     */
    private Map<String, List<Episode>> results;

    public String getCategory() {
        return category;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setResults(Map<String, List<Episode>> results) {
        this.results = results;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public void setTotalResults(int totalResults) {
        this.totalResults = totalResults;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public Map<String, List<Episode>> getResults() {
        return results;
    }

    public int getTotalResults() {
        return totalResults;
    }

    public String getQuery() {
        return query;
    }
}
