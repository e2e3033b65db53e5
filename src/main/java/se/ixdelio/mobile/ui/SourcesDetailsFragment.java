/*
 * Base for details screens that bind to a presenter from the application's ServiceComponent.
 * onViewCreated finds the shared views, sets up the choice buttons and creates the presenter; the
 * presenter is attached in onStart and detached in onStop, so its calls arrive only while the
 * fragment is started. The presenter pushes the title through setItem and the choice lists through
 * setNames, setEntries and setKeys; each Choice writes its index into contentState, and the
 * presenter answers with the next list. The favourite and follow switches write straight to their
 * database tables, and the follow switch is shown or hidden each time the API config changes.
 */
package se.ixdelio.mobile.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.player.castdevice.ChoiceItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import dp.ws.popcorntime.R;
import se.ixdelio.LabelFormatter;
import se.ixdelio.ServiceComponent;
import se.ixdelio.arch.LifecycleBinder;
import se.ixdelio.base.database.FavoritesDb;
import se.ixdelio.base.database.tables.Notifications;
import se.ixdelio.controller.share.ShareManager;
import se.ixdelio.mobile.ComponentProvider;
import se.ixdelio.mobile.ui.widget.ItemSelectButton;
import se.ixdelio.model.catalog.Category;
import se.ixdelio.model.catalog.Episode;
import se.ixdelio.model.catalog.ShowCategory;
import se.ixdelio.mvp.ViewHost;
import se.ixdelio.remoteconfig.RemoteConfig;
import se.ixdelio.settings.sources.ItemsView;
import se.ixdelio.util.StorageUtils;
import se.ixdelio.viewmodel.LocaleUtils;

/**
 * A details screen bound to the app's filter state through its presenter: the title's data, then
 * the choices of the cascade (torrent group, torrent, subtitle language), the watch, download,
 * trailer and share buttons, and the favourite and follow switches.
 */
public abstract class SourcesDetailsFragment<T extends Category, V extends ItemsView<T>, P extends ViewHost<V>>
        extends BaseDetailsFragment implements ItemsView<T> {

    /**
     * These views are protected so subclasses can hide or rewire them, as the show screen does
     * with the duration and episode selector.
     */
    protected Button watchButton;
    protected Button downloadButton;
    protected TextView durationView;
    protected CompoundButton watchedToggle;
    protected ItemSelectButton seasonSelector;
    protected ItemSelectButton episodeSelector;
    protected ItemSelectButton groupSelector;
    protected ItemSelectButton torrentSelector;
    protected ItemSelectButton subtitleSelector;
    protected CompoundButton favoriteToggle;
    protected CompoundButton notifyToggle;
    private TextView yearView;
    private TextView ratingView;
    private TextView genreView;
    private TextView torrentView;
    private ImageView posterView;
    private ImageView backdropView;
    private Button trailerButton;
    /**
     * Created once in onViewCreated; it lives as long as the view.
     */
    private P presenter;

    /**
     * The presenter must drive this fragment as V, so the subclass has to implement V as well.
     */
    protected abstract P createPresenter(ServiceComponent component);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvTitleView = view.findViewById(R.id.title);
        phoneTitleView = view.findViewById(R.id.description);
        yearView = view.findViewById(R.id.year);
        ratingView = view.findViewById(R.id.rating);
        genreView = view.findViewById(R.id.genre);
        durationView = view.findViewById(R.id.duration);
        torrentView = view.findViewById(R.id.torrent_info);
        posterView = view.findViewById(R.id.poster);
        backdropView = view.findViewById(R.id.backdrops);
        watchButton = view.findViewById(R.id.play);
        downloadButton = view.findViewById(R.id.download);
        trailerButton = view.findViewById(R.id.trailer);
        watchedToggle = view.findViewById(R.id.watched);
        favoriteToggle = view.findViewById(R.id.favorites);
        notifyToggle = view.findViewById(R.id.notify);
        // Every selector starts empty with no selection until the presenter fills it.
        seasonSelector = selector(view, R.id.seasons, R.string.season);
        episodeSelector = selector(view, R.id.episodes, R.string.episode);
        groupSelector = selector(view, R.id.torrent_groups, R.string.torrents);
        torrentSelector = selector(view, R.id.torrents, R.string.select_torrent);
        subtitleSelector = selector(view, R.id.subtitles, R.string.select_subtitle);
        view.findViewById(R.id.share).setOnClickListener(v -> onShareClick());
        Activity activity = requireActivity();
        presenter = createPresenter((ServiceComponent) activity.getApplication());
        // Tied to the view's lifecycle, so the observer stops when the view is destroyed. The
        // observer is given the item present at this point.
        LifecycleBinder.of(getViewLifecycleOwner().getLifecycle()).observe(
                ((ComponentProvider) activity.getApplication()).getPrimaryComponent().getApiConfig(),
                new EntryObserver(this, contentState.observeSources().getValue()));
    }

    private ItemSelectButton selector(View view, int id, int prompt) {
        ItemSelectButton button = view.findViewById(id);
        button.setFragmentManager(getChildFragmentManager());
        button.setPrompt(getString(prompt));
        // -1 means nothing is selected.
        button.setItems(null, -1);
        return button;
    }

    @Override
    public void onStart() {
        super.onStart();
        //noinspection unchecked
        presenter.attach((V) this);
    }

    @Override
    public void onStop() {
        //noinspection unchecked
        presenter.detach((V) this);
        super.onStop();
    }

    @Override
    public void setItem(T item) {
        tvTitleView.setText(item.getOverview());
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale.
        yearView.setText(String.format(Locale.ENGLISH, "%d", item.getTotal()));
        // One decimal place, for example 8.46 shows as "8.5".
        ratingView.setText(String.format(Locale.ENGLISH, "%.1f", item.getRating()));
        StringBuilder genres = new StringBuilder();
        if (item.getGenres() != null) {
            for (String genre : item.getGenres()) {
                // A separator goes only between labels, so two genres give "A, B" with no trailing
                // comma.
                if (genres.length() > 0) {
                    genres.append(", ");
                }
                genres.append(LabelFormatter.genreLabel(getResources(), genre));
            }
        }
        genreView.setText(genres);
        // Images are loaded only for non-empty URLs; otherwise the views keep whatever they held
        // before.
        if (!TextUtils.isEmpty(item.getTrailerUrl())) {
            Picasso.with(getContext()).load(item.getTrailerUrl()).placeholder(R.drawable.poster).into(posterView);
        }
        if (!TextUtils.isEmpty(item.getBackdropUrl())) {
            Picasso.with(getContext()).load(item.getBackdropUrl()).into(backdropView);
        }
        // The trailer button is hidden when the slug is empty.
        trailerButton.setVisibility(TextUtils.isEmpty(item.getSlug()) ? View.GONE : View.VISIBLE);
        trailerButton.setOnClickListener(new TrailerClickListener(item.getSlug()));
        // Listeners are removed before setChecked so that showing the stored state does not write
        // back to the database.
        favoriteToggle.setOnCheckedChangeListener(null);
        favoriteToggle.setChecked(FavoritesDb.isFavorite(getContext(), item));
        favoriteToggle.setOnCheckedChangeListener(new SwitchCheckedListener(this));
        notifyToggle.setOnCheckedChangeListener(null);
        notifyToggle.setChecked(Notifications.isEnabled(getContext(), item));
        notifyToggle.setOnCheckedChangeListener(new SwitchCheckedListener(this));
    }

    @Override
    public void setNames(String[] names, int index) {
        List<ChoiceItem<?>> items = new ArrayList<>();
        // A null array gives an empty list.
        for (int i = 0; names != null && i < names.length; i++) {
            final int position = i;
            // The group name is both the value and the label; picking it sets observeSortEntries'
            // index.
            ChoiceItem.addItem(items, new Choice(names[i], names[i], () -> contentState.observeSortEntries().setIndex(position)));
        }
        groupSelector.setItems(items, index);
    }

    @Override
    public void setEntries(Episode[] entries, int index) {
        List<ChoiceItem<?>> items = new ArrayList<>();
        if (entries != null) {
            for (Episode entry : entries) {
                ChoiceItem.addItem(items, new Choice(entry, torrentLabel(entry), new ItemClickListener(this, entry)));
            }
        }
        torrentSelector.setItems(items, index);
        // Null unless index is within range, so the buttons are disabled and the torrent line is
        // cleared when nothing valid is selected.
        Episode selected = entries != null && index >= 0 && index < entries.length ? entries[index] : null;
        watchButton.setEnabled(selected != null);
        downloadButton.setEnabled(selected != null);
        if (selected != null) {
            bindEpisode(selected);
        } else {
            torrentView.setText(null);
        }
    }

    @Override
    public void setKeys(String[] keys, int index) {
        List<ChoiceItem<?>> items = new ArrayList<>();
        // The first entry turns subtitles off; the languages follow it.
        ChoiceItem.addItem(items, new Choice(null, getString(R.string.without_subtitle), () -> contentState.observeGenreEntries().setIndex(-1)));
        for (int i = 0; keys != null && i < keys.length; i++) {
            final int position = i;
            ChoiceItem.addItem(items, new Choice(keys[i], LocaleUtils.getDisplayName(keys[i]), () -> contentState.observeGenreEntries().setIndex(position)));
        }
        // The off entry takes position 0, so a key index shifts by one: -1 (no subtitle) selects
        // position 0, and key 0 selects position 1.
        subtitleSelector.setItems(items, index + 1);
    }

    private String torrentLabel(Episode torrent) {
        // Each label is the torrent's getSubtitlesUrl value followed by its formatted size.
        return String.format(Locale.ENGLISH, "%s, %s", torrent.getSubtitlesUrl(), StorageUtils.formatSize(torrent.getSizeBytes()));
    }

    /**
     * The chosen torrent: its size, seeds and peers.
     */
    protected void bindEpisode(Episode item) {
        // Gives a line such as "X - 1.2 GB - 40 seeds, 12 peers", with the seeds and peers words
        // taken from resources.
        torrentView.setText(String.format(Locale.ENGLISH, "%s - %s - %d %s, %d %s", item.getSubtitlesUrl(),
                StorageUtils.formatSize(item.getSizeBytes()), item.getSeeders(), getString(R.string.seeds),
                item.getLeechers(), getString(R.string.peers)));
    }

    /**
     * A torrent chosen from the list.
     */
    public void onItemClick(Episode item, View view) {
        // Compares by reference, so only an Episode object taken from the current list moves the
        // selection; any other object changes nothing.
        Episode[] torrents = contentState.observeSortOptions().getItems();
        for (int i = 0; torrents != null && i < torrents.length; i++) {
            if (torrents[i] == item) {
                contentState.observeSortOptions().setIndex(i);
            }
        }
    }

    /**
     * The favourite and follow switches.
     */
    public void onSwitchChecked(CompoundButton button, boolean checked) {
        Category item = contentState.observeSources().getValue();
        if (item == null) {
            return;
        }
        // Any button other than the favourite switch is treated as the follow switch.
        if (button == favoriteToggle) {
            if (checked) {
                FavoritesDb.add(getContext(), item);
            } else {
                FavoritesDb.remove(getContext(), item);
            }
        } else if (checked) {
            enableNotifications(item);
        } else {
            disableNotifications(item);
        }
    }

    /**
     * Following is offered for shows while the new-episode notifications setting is on; its
     * default comes from the config.
     */
    public void applyConfig(Category item, RemoteConfig config) {
        // Shown only for shows, and only while the new-episodes setting is on; the setting is read
        // from its store each time the config changes.
        notifyToggle.setVisibility(item instanceof ShowCategory && ((ComponentProvider) requireActivity().getApplication())
                .getPrimaryComponent().getNewEpisodesNotify().get().value ? View.VISIBLE : View.GONE);
    }

    private void onShareClick() {
        Category item = contentState.observeSources().getValue();
        if (item != null) {
            // Sharing is skipped until the item has loaded, and it uses the share settings current
            // at the time of the click.
            ShareManager.shareDetails(requireContext(), item, ((ComponentProvider) requireActivity()
                    .getApplication()).getPrimaryComponent().getShareConfig().get());
        }
    }

    @Override
    protected void onTorrentSelected(Episode torrent) {
        // Goes through onItemClick, so a torrent not in the current list is ignored.
        onItemClick(torrent, null);
    }

    @Override
    protected void onCacheCleared() {
        // After the cache is cleared, the torrent selected at that moment is played.
        Episode item = contentState.observeSortOptions().getSelected();
        if (item != null) {
            startPlayback(item);
        }
    }

    /**
     * One entry of a choice list; choosing it runs its action.
     */
    static final class Choice extends ChoiceItem<Object> {
        private final Runnable action;

        /**
         * The value is what the list stores for this entry; title is its label and action runs
         * when it is picked.
         */
        Choice(Object value, String title, Runnable action) {
            super(value, title);
            this.action = action;
        }

        Choice(Object value, String title, View.OnClickListener listener) {
            // Adapts a click listener by calling it with a null view, so the listener must not use
            // its view.
            this(value, title, () -> listener.onClick(null));
        }

        @Override
        public void onSelected() {
            action.run();
        }
    }
}
