/*
 * Turns the catalogue service's JSON into app models for one section. Every public call builds a
 * fresh Retrofit client through api() and sends the request on the io scheduler. The reply is
 * parsed on that same thread, and the result is handed to the main thread. Pages go through a Gson
 * whose CategoryMapper fills each Category, while torrents and seasons are walked by hand in
 * parseTorrentGroups and parseSeasons. Setup failures become error Observables, so callers see a
 * single error path.
 */
package se.ixdelio.mobile.paging;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import se.ixdelio.base.database.tables.Notifications;
import se.ixdelio.core.filter.Filter;
import se.ixdelio.model.catalog.Category;
import se.ixdelio.model.catalog.Episode;
import se.ixdelio.model.catalog.EpisodeGroup;
import se.ixdelio.model.catalog.GroupedCategory;
import se.ixdelio.model.catalog.SearchResult;
import se.ixdelio.remoteconfig.ConfigRepository;
import se.ixdelio.remoteconfig.RemoteConfig;
import se.ixdelio.store.filter.FilterValue;
import se.ixdelio.utils.JsonHelper;

/**
 * The catalogue API of one section: pages of titles (GET {base}/list), a film's torrents
 * (GET {base}/torrents), a show's seasons (GET {base}/seasons). The base is the current remote config's animeUrl for anime sections and
 * its cinemaUrl otherwise, so a new config takes effect at the next call.
 */
public final class PlatformConfig {

    private final ConfigRepository config;
    /**
     * Sent as the section query on list, and its "anime" prefix picks which base url api() uses.
     */
    private final String section;
    /**
     * Built once; the hierarchy adapter sends every Category subtype through CategoryMapper, not
     * only Category itself.
     */
    private final Gson gson;

    public PlatformConfig(ConfigRepository config, String section) {
        this.config = config;
        this.section = section;
        this.gson = new GsonBuilder()
                .registerTypeHierarchyAdapter(Category.class, new CategoryMapper())
                .create();
    }

    /**
     * Built on each call rather than cached, so the base url always comes from the config current
     * at that moment; for example, section "anime-tv" uses animeUrl and "movies" uses cinemaUrl.
     */
    private CatalogueApi api() {
        RemoteConfig remote = config.get();
        String base = section.startsWith("anime") ? remote.animeUrl : remote.cinemaUrl;
        // A missing url throws here, and the public callers catch it and return it as an error
        // Observable.
        if (base == null) {
            throw new IllegalStateException("No catalogue url in the remote config");
        }
        return new Retrofit.Builder()
                .baseUrl(base.endsWith("/") ? base : base + "/")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build()
                .create(CatalogueApi.class);
    }

    /**
     * Each filter adds its name with its selected values, comma-separated; filters with nothing
     * selected add nothing.
     */
    private static Map<String, String> toQuery(Filter... filters) {
        // LinkedHashMap keeps the filters' order in the query string. Example: genre with action
        // and drama selected, plus an unselected sort, gives genre=action,drama and nothing else.
        Map<String, String> query = new LinkedHashMap<>();
        // A null array or null entries are skipped, so toQuery(filter) with a null filter gives an
        // empty map.
        if (filters != null) {
            for (Filter filter : filters) {
                if (filter == null) {
                    continue;
                }
                StringBuilder values = new StringBuilder();
                for (FilterValue value : filter.getSelected()) {
                    if (values.length() > 0) {
                        values.append(',');
                    }
                    values.append(value.getValue());
                }
                if (values.length() > 0) {
                    query.put(filter.getName(), values.toString());
                }
            }
        }
        return query;
    }

    /**
     * One page of the section; query is already URL-encoded, or null when browsing.
     */
    public <T> Observable<List<T>> loadPage(Filter[] filters, String query, int page, final TypeToken<List<T>> type) {
        // Both maps run upstream of observeOn, so JSON parsing happens on the io thread; type
        // carries the element class, such as a Category subtype, to Gson.
        try {
            // Retrofit leaves out a null keywords parameter, which is what separates browsing from
            // searching.
            return api().list(section, page, query, toQuery(filters))
                    .map(new PageMapper(this))
                    .map(json -> gson.<List<T>>fromJson((JsonElement) json, type.getType()))
                    .observeOn(AndroidSchedulers.mainThread());
        } catch (Exception e) {
            // Catches failures from api(), such as a missing url, so callers receive them through
            // onError.
            return Observable.error(e);
        }
    }

    /**
     * A film's torrents, by group (quality), in the order the API gives them.
     */
    public Observable<Map<String, List<Episode>>> getEpisodeGroups(String id, Filter filter) {
        try {
            // A null filter yields an empty query map, so only imdb is sent.
            return api().torrents(id, toQuery(filter))
                    .map(new PageMapper(this))
                    .map(json -> parseTorrentGroups(((JsonElement) json).getAsJsonObject()))
                    .observeOn(AndroidSchedulers.mainThread());
        } catch (Exception e) {
            return Observable.error(e);
        }
    }

    /**
     * A show's seasons: each season's episodes with their torrents by group. An episode's number
     * is kept as the SearchResult's total and its title as the query.
     */
    public Observable<List<EpisodeGroup>> getSeasons(String id) {
        try {
            return api().seasons(id)
                    .map(new PageMapper(this))
                    .map(json -> parseSeasons(((JsonElement) json).getAsJsonArray()))
                    .observeOn(AndroidSchedulers.mainThread());
        } catch (Exception e) {
            return Observable.error(e);
        }
    }

    /**
     * Gson returns null for a missing member, so the parse throws if an element is not an object,
     * a season lacks its episodes array or an episode lacks its torrents object.
     */
    static List<EpisodeGroup> parseSeasons(JsonArray json) {
        List<EpisodeGroup> seasons = new java.util.ArrayList<>();
        // Seasons and episodes keep the API's order; nothing here sorts them.
        for (JsonElement element : json) {
            JsonObject season = element.getAsJsonObject();
            EpisodeGroup group = new EpisodeGroup();
            group.setSeasonNumber(JsonHelper.getInt(season, "season"));
            List<SearchResult> episodes = new java.util.ArrayList<>();
            for (JsonElement item : season.getAsJsonArray("episodes")) {
                JsonObject episode = item.getAsJsonObject();
                SearchResult result = new SearchResult();
                result.setTotalResults(JsonHelper.getInt(episode, "episode"));
                result.setQuery(JsonHelper.getString(episode, "title"));
                // results holds this episode's torrent groups, keyed the same way as a film's.
                result.setResults(parseTorrentGroups(episode.getAsJsonObject("torrents")));
                episodes.add(result);
            }
            group.setEpisodes(episodes);
            seasons.add(group);
        }
        return seasons;
    }

    /**
     * The body of a successful reply as JSON; any other reply fails the stream.
     */
    public JsonElement parse(Response<ResponseBody> response) {
        // A non-2xx reply, or one with no body, throws an HttpException that carries the response,
        // so subscribers can read its status code.
        if (!response.isSuccessful() || response.body() == null) {
            throw new HttpException(response);
        }
        try {
            // string() reads the whole body at once; an IOException is rethrown unchecked because
            // parse declares no checked exception.
            return new JsonParser().parse(response.body().string());
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    static Map<String, List<Episode>> parseTorrentGroups(JsonObject json) {
        // Keys are the group names, kept in the API's order; each value must be a JSON array, or
        // getAsJsonArray throws.
        Map<String, List<Episode>> groups = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> group : json.entrySet()) {
            groups.put(group.getKey(), Notifications.parseTorrents(group.getValue().getAsJsonArray()));
        }
        return groups;
    }

    /**
     * Reads a title into the Category of the requested type, with the field mapping the rest of
     * the app uses: title holds the imdb id, overview the title, total the year, posterUrl the
     * actors, slug the trailer, imageUrl the description, backdropUrl and trailerUrl the medium
     * and big posters.
     */
    static final class CategoryMapper implements JsonDeserializer<Category> {
        @Override
        public Category deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
            JsonObject json = element.getAsJsonObject();
            Category item;
            try {
                // Creates the exact type Gson asked for, for example a ShowCategory for a list of
                // shows, through its no-argument constructor; a type without one turns into a
                // JsonParseException.
                item = (Category) TypeToken.get(type).getRawType().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new JsonParseException(e);
            }
            item.setTitle(JsonHelper.getString(json, "imdb"));
            item.setOverview(JsonHelper.getString(json, "title"));
            item.setTotal(JsonHelper.getInt(json, "year"));
            item.setRating(JsonHelper.getFloat(json, "rating"));
            // A missing genres key gives an empty array, so the genres field is never set to null.
            JsonArray genres = json.has("genres") ? json.getAsJsonArray("genres") : new JsonArray();
            String[] names = new String[genres.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = genres.get(i).getAsString();
            }
            item.setGenres(names);
            item.setPosterUrl(JsonHelper.getString(json, "actors"));
            item.setSlug(JsonHelper.getString(json, "trailer"));
            item.setImageUrl(JsonHelper.getString(json, "description"));
            item.setBackdropUrl(JsonHelper.getString(json, "poster_med"));
            item.setTrailerUrl(JsonHelper.getString(json, "poster_big"));
            // Only a GroupedCategory takes a runtime; other types ignore that key.
            if (item instanceof GroupedCategory) {
                ((GroupedCategory) item).setRuntime(JsonHelper.getInt(json, "runtime"));
            }
            return item;
        }
    }

    private interface CatalogueApi {
        /**
         * The paths are relative, so they resolve under whichever base url api() chose.
         */
        @GET("list")
        Observable<Response<ResponseBody>> list(@Query("section") String section, @Query("page") int page,
                                                @Query(value = "keywords", encoded = true) String keywords,
                                                @QueryMap Map<String, String> filters);

        @GET("seasons")
        Observable<Response<ResponseBody>> seasons(@Query("imdb") String id);

        @GET("torrents")
        Observable<Response<ResponseBody>> torrents(@Query("imdb") String id, @QueryMap Map<String, String> filters);
    }
}
