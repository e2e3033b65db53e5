/*
 * Shared details screen for one catalog title, with subclasses supplying the layout and any
 * type-specific binding. onViewCreated looks up and tints every widget, and onResume binds the
 * values already held in contentState (details, subtitles, dubbing, seasons, episodes and
 * torrents) before subscribing to each one's observable, so later changes rebind the same views.
 * Choices made in the selector buttons are written back into contentState rather than applied to
 * the views directly. Toggle listeners are detached around each programmatic setChecked, so
 * restoring saved state from FavoritesDb does not write it back.
 */
package se.ixdelio.mobile.ui.tvdetails;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.AdapterViewFlipper;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentManager;

import com.player.castdevice.ChoiceItem;
import com.player.dialogs.FileChooserDialog;
import com.player.castdevice.SingleChoiceDialog;
import com.player.utils.SubtitleFormats;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import dp.ws.popcorntime.R;
import se.ixdelio.LabelFormatter;
import se.ixdelio.viewmodel.LocaleUtils;
import se.ixdelio.viewmodel.Mode;
import se.ixdelio.remoteconfig.RemoteConfig;
import se.ixdelio.settings.DirectoryLayout;
import se.ixdelio.base.database.FavoritesDb;
import se.ixdelio.model.catalog.Category;
import se.ixdelio.model.catalog.Episode;
import se.ixdelio.model.catalog.EpisodeGroup;
import se.ixdelio.model.catalog.SearchResult;
import se.ixdelio.util.StorageUtils;
import se.ixdelio.mobile.ComponentProvider;
import se.ixdelio.mobile.ui.BaseDetailsFragment;
import se.ixdelio.mobile.ui.adapters.PosterAdapter2;
import se.ixdelio.mobile.ui.widget.ItemSelectButton;
import se.ixdelio.store.SelectableArray;
import se.ixdelio.store.Value;
import se.ixdelio.store.subtitles.SubtitleFile;

public abstract class TvDetailsFragment<T extends Category> extends BaseDetailsFragment {

    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    private AdapterViewFlipper backdropFlipper;
    private RatingBar ratingBar;
    private TextView ratingText;
    private TextView titleView;
    private TextView genreView;
    private TextView yearView;
    protected TextView durationView;
    protected ImageButton playButton;
    protected ImageButton downloadButton;
    private ToggleButton watchedToggle;
    protected ToggleButton notifyToggle;
    private ToggleButton favoritesToggle;
    private AppCompatButton trailerButton;
    private ItemSelectButton subtitlesButton;
    private ItemSelectButton dubbingButton;
    private ItemSelectButton torrentsButton;

    /**
     * Forwards a new subtitle selection list to the given fragment; the private method narrows the
     * raw SelectableArray to entries keyed by string.
     */
    public static void onSubtitlesChanged(TvDetailsFragment fragment, SelectableArray selectable) {
        fragment.applySubtitles(selectable);
    }

    public static void onDubbingChanged(TvDetailsFragment fragment, SelectableArray selectable) {
        fragment.applyDubbing(selectable);
    }

    /**
     * Only the map keys reach the button; the episode lists stay in contentState. A null item
     * array is passed on as null, which setDubbingList treats as nothing to show.
     */
    private void applyDubbing(SelectableArray<Map.Entry<String, List<Episode>>> selectable) {
        String[] dubbing;
        if (selectable.getItems() != null) dubbing = new String[selectable.getItems().length];
        else dubbing = null;
        if (dubbing != null)
            for (int i = 0; i < dubbing.length; ++i) dubbing[i] = selectable.getItems()[i].getKey();
        setDubbingList(dubbing, selectable.getIndex());
    }

    /**
     * A null item array is passed on as null, and the button then shows only the two fixed entries
     * built in setSubtitleList.
     */
    private void applySubtitles(SelectableArray<Map.Entry<String, List<SubtitleFile>>> selectable) {
        String[] subtitles;
        if (selectable.getItems() != null) subtitles = new String[selectable.getItems().length];
        else subtitles = null;
        if (subtitles != null)
            for (int i = 0; i < subtitles.length; ++i)
                subtitles[i] = selectable.getItems()[i].getKey();
        setSubtitleList(subtitles, selectable.getIndex());
    }

    @Override
    public void onPause() {
        super.onPause();
        disposables.a();
        // The slideshow stays stopped until the next bindDetails, which restarts it only when
        // details are loaded and there is more than one image.
        backdropFlipper.stopFlipping();
    }

    @Override
    public void onResume() {
        super.onResume();

        // This is an unchecked cast: the stored details value is assumed to match this fragment's
        // type parameter.
        T details = (T) contentState.getDetails().getValue();
        // Each stream is first bound from its current value and then subscribed to, so the screen
        // shows loaded data at once instead of waiting for the next change.
        if (details != null) bindDetails(details);
        disposables.c(contentState.getDetails().getObservable().b(new RefreshCallback(this)));

        applySubtitles(contentState.getSubtitles());
        disposables.c(contentState.getSubtitles().getObservable().b(new ReloadCallback(this)));

        applyDubbing(contentState.getDubbing());
        disposables.c(contentState.getDubbing().getObservable().b(new DismissCallback(this)));

        onGenresLoaded(contentState.getSeasons());
        disposables.c(contentState.getSeasons().getObservable().b((io.reactivex.functions.Consumer<SelectableArray<EpisodeGroup>>) this::onGenresLoaded));

        onEpisodesLoaded(contentState.getEpisodes());
        disposables.c(contentState.getEpisodes().getObservable().b(new ItemActionCallback(this)));

        // Torrents go straight to setTorrentList, which also decides whether the play, download
        // and selector controls are visible.
        setTorrentList((Episode[]) contentState.getTorrents().getItems(), contentState.getTorrents().getIndex());
        disposables.c(contentState.getTorrents().getObservable().b(new StatusUpdateCallback(this)));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        backdropFlipper = view.findViewById(R.id.backdrops);

        ratingBar = view.findViewById(R.id.ratingbar);
        ratingText = view.findViewById(R.id.ratingbar_text);
        titleView = view.findViewById(com.connectsdk.R.id.title);
        genreView = view.findViewById(R.id.genre);
        yearView = view.findViewById(R.id.year);
        durationView = view.findViewById(R.id.duration);
        tvTitleView = view.findViewById(R.id.description);

        playButton = view.findViewById(R.id.play);
        downloadButton = view.findViewById(R.id.download);
        watchedToggle = view.findViewById(R.id.watched);
        notifyToggle = view.findViewById(R.id.notify);
        favoritesToggle = view.findViewById(R.id.favorites);
        trailerButton = view.findViewById(R.id.trailer);

        subtitlesButton = view.findViewById(R.id.subtitles);
        dubbingButton = view.findViewById(R.id.dubbing);
        torrentsButton = view.findViewById(R.id.torrents);

        // Index 0 of getCompoundDrawables is the left drawable, so the layout must give the year
        // and duration views a left icon for the tint to apply.
        DrawableCompat.setTint(yearView.getCompoundDrawables()[0], getResources().getColor(R.color.tv_details_year));
        DrawableCompat.setTint(durationView.getCompoundDrawables()[0], getResources().getColor(R.color.tv_details_duration));

        final ColorStateList textColor = getResources().getColorStateList(R.color.tv_details_control);

        // This is a static field, so the colors set here apply to every SingleChoiceDialog opened
        // afterwards, not only to this screen's dialogs.
        SingleChoiceDialog.itemTextColor = textColor;

        // All three selector buttons get the same setup: a fragment manager, a prompt string, and
        // one color list used for both the icon tint and the text.
        subtitlesButton.setFragmentManager(getFragmentManager());
        subtitlesButton.setPrompt(R.string.subtitles);
        DrawableCompat.setTintList(subtitlesButton.getCompoundDrawables()[0], textColor);
        subtitlesButton.setTextColor(textColor);

        dubbingButton.setFragmentManager(getFragmentManager());
        dubbingButton.setPrompt(R.string.dubbing);
        DrawableCompat.setTintList(dubbingButton.getCompoundDrawables()[0], textColor);
        dubbingButton.setTextColor(textColor);

        torrentsButton.setFragmentManager(getFragmentManager());
        torrentsButton.setPrompt(R.string.torrents);
        DrawableCompat.setTintList(torrentsButton.getCompoundDrawables()[0], textColor);
        torrentsButton.setTextColor(textColor);
    }

    /**
     * The details are read when the toggle changes rather than captured when it is bound, so the
     * current title is always used.
     */
    public void onNotifyChanged(CompoundButton buttonView, boolean isChecked) {
        Category category = (Category) contentState.getDetails().getValue();
        if (isChecked) enableNotifications(category);
        else disableNotifications(category);
    }

    public void onDownloadClick(Episode entry, View view) {
        openDownloadsActivity(entry);
    }

    /**
     * When no backdrops are set, the poster is used as a one-image slideshow.
     */
    protected void bindDetails(T details) {
        String[] background;
        if (details.getBackdrops() != null)
            background = details.getBackdrops();
        else background = new String[]{details.getPoster()};

        // The adapter is created only once; later bindings swap the URLs into it, so the flipper
        // keeps its interval, animations and focus settings.
        if (backdropFlipper.getAdapter() == null) {
            backdropFlipper.setAdapter(new PosterAdapter2(R.color.tv_details_bkg, background));
            // The interval is 10000 ms, so each backdrop stays for ten seconds before it fades
            // into the next.
            backdropFlipper.setFlipInterval(10000);
            backdropFlipper.setInAnimation(getActivity(), android.R.animator.fade_in);
            backdropFlipper.setOutAnimation(getActivity(), android.R.animator.fade_out);
            backdropFlipper.setFocusable(false);
        } else {
            PosterAdapter2 adapter = (PosterAdapter2) backdropFlipper.getAdapter();
            adapter.setUrls(background);
        }

        // A single image is not flipped; the stop call also covers a rebind that drops from
        // several images to one.
        if (backdropFlipper.getCount() > 1)
            backdropFlipper.startFlipping();
        else
            backdropFlipper.stopFlipping();

        // Ratings are on a ten-point scale and the bar has five stars, so a rating of 7.5 fills
        // 3.75 stars.
        ratingBar.setRating(details.getRating() * 0.5f);
        SpannableString rating = new SpannableString(String.format(Locale.ENGLISH, "%.1f / 10", details.getRating()));
        // For 7.5 the text is "7.5 / 10"; the span from index 3 covers " / 10" and shrinks it to
        // two thirds, which leaves the score itself larger.
        rating.setSpan(new RelativeSizeSpan(0.67f), 3, rating.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ratingText.setText(rating);
        titleView.setText(Html.fromHtml(details.getTitle()));

        String genre;
        // Only the first genre is shown; with no genres, or a label that formats as empty, the
        // view is hidden instead.
        if (details.getGenres() != null && details.getGenres().length > 0)
            genre = LabelFormatter.genreLabel(getResources(), details.getGenres()[0]);
        else genre = null;

        if (TextUtils.isEmpty(genre)) genreView.setVisibility(View.GONE);
        else {
            genreView.setText(genre);
            genreView.setVisibility(View.VISIBLE);
        }

        yearView.setText(String.format(Locale.ENGLISH, "%d", details.getYear()));
        favoritesToggle.setOnCheckedChangeListener(null);
        Context context = getContext();
        // If the fragment is detached, the toggle keeps its previous checked state but still gets
        // its listener back.
        if (context != null) favoritesToggle.setChecked(FavoritesDb.Favorites.isFavorite(context, details));
        favoritesToggle.setOnCheckedChangeListener(new SecondaryToggleListener(this));

        // The trailer button is hidden when there is no trailer; otherwise a new listener bound to
        // the current trailer replaces any earlier one.
        if (TextUtils.isEmpty(details.getTrailer())) trailerButton.setVisibility(View.GONE);
        else {
            trailerButton.setVisibility(View.VISIBLE);
            trailerButton.setOnClickListener(new TrailerClickListener(details.getTrailer()));
        }

        // The config request is repeated on every binding, and these details are passed along to
        // the callback.
        remoteConfig.requestConfig(new ResultCallback(this, details));
    }

    /**
     * Watched state is keyed by content id, season number and episode number, with 0 for a missing
     * season or episode, so a movie uses (id, 0, 0).
     */
    protected void bindWatched(Category category, EpisodeGroup episodeGroup, SearchResult episode) {
        watchedToggle.setOnCheckedChangeListener(null);
        if (getContext() != null)
            watchedToggle.setChecked(FavoritesDb.Watched.isWatched(getContext(), category.getId(), episodeGroup != null ? episodeGroup.getNumber() : 0, episode != null ? episode.getNumber() : 0));
        watchedToggle.setOnCheckedChangeListener(new SettingToggleListener(this, category, episodeGroup, episode));
        // Focus moves to play only when it is visible, because setTorrentList may have hidden it.
        if (playButton.getVisibility() == View.VISIBLE) playButton.requestFocus();
    }

    /**
     * This must use the same 0 defaults as bindWatched, or the toggle would write under a
     * different key than the one it reads.
     */
    public void onWatchedChanged(Category category, EpisodeGroup episodeGroup, SearchResult episode, CompoundButton buttonView, boolean isChecked) {
        String contentId = category.getId();
        if (isChecked) markWatched(contentId, episodeGroup != null ? episodeGroup.getNumber() : 0, episode != null ? episode.getNumber() : 0);
        else markUnwatched(contentId, episodeGroup != null ? episodeGroup.getNumber() : 0, episode != null ? episode.getNumber() : 0);
    }

    public void showNotifyToggle(Category details, RemoteConfig config) {
        // The notify toggle appears only when the remote config has the update-notify section
        // enabled and the title's type is "cinema-shows"; otherwise its visibility is left as it
        // was.
        if (((RemoteConfig) remoteConfig.getConfig()).tvshowUpdateNotify != null && ((RemoteConfig) remoteConfig.getConfig()).tvshowUpdateNotify.enabled && details.getType().equals("cinema-shows")) {
            notifyToggle.setVisibility(View.VISIBLE);
            notifyToggle.setOnCheckedChangeListener(null);
            // The checked state comes from the details now held in contentState, not from the
            // details argument.
            notifyToggle.setChecked(FavoritesDb.Notifications.isEnabled(getContext(), (Category) contentState.getDetails().getValue()));
            notifyToggle.setOnCheckedChangeListener(new PrimaryToggleListener(this));
        }
    }

    public void setTorrents(SelectableArray selectable) {
        setTorrentList((Episode[]) selectable.getItems(), selectable.getIndex());
    }

    /**
     * A null value is ignored, so the views keep their last binding.
     */
    public void onDetailsChanged(Value entry) {
        Category details = (Category) entry.getValue();
        if (details != null) bindDetails((T) details);
    }

    protected void setDubbingList(String[] dubbings, int selected) {
        // An empty or null list leaves the button's previous items in place.
        if (dubbings != null && dubbings.length > 0) {
            final List<ChoiceItem<?>> dubbingItems = new ArrayList<>();
            for (final String dubbing : dubbings)
                ChoiceItem.addItem(dubbingItems, new ChoiceItem<String>(dubbing) {
                    @Override
                    public String getTitle() {
                        return LabelFormatter.dubbingLabel(getResources(), getValue());
                    }

                    @Override
                    public CharSequence getText() {
                        // An empty key is the placeholder entry and shows "Select dubbing"; any
                        // other key uses the default text.
                        switch (getValue()) {
                            case "":
                                return "Select dubbing";
                            default:
                                return super.getText();
                        }
                    }

                    @Override
                    public void onSelected() {
                        // The chosen index is written into contentState rather than applied here.
                        contentState.getDubbing().select(getIndex());
                    }
                });
            dubbingButton.setItems(dubbingItems, selected);
        }
    }

    protected void setTorrentList(Episode[] torrents, int selected) {
        if (torrents != null && torrents.length > 0) {
            final List<ChoiceItem<?>> torrentItems = new ArrayList<>();
            for (final Episode item : torrents)
                ChoiceItem.addItem(torrentItems, new ChoiceItem<Episode>(item) {
                    @Override
                    public CharSequence getTitle() {
                        // Each row shows the torrent's getSubtitlesUrl value with its formatted
                        // size, then seeders/leechers and a peers label, and the stream URL on a
                        // second line.
                        final String title = String.format(Locale.ENGLISH, "%s (%s)", getValue().getSubtitlesUrl(), StorageUtils.formatSize(getValue().getSizeBytes()));
                        final String subtitle = String.format(Locale.ENGLISH, " \u00b7 %d/%d %s", getValue().getSeeders(), getValue().getLeechers(), getString(R.string.peers));
                        final String subtitle2 = getValue().getStreamUrl();
                        final Spannable spannable = new SpannableString(title + subtitle + "\n" + subtitle2);
                        // Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE. Bold covers only the leading field,
                        // 80% size covers the peer counts, and 70% covers the second line, whose
                        // range is counted back from the end.
                        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, getValue().getSubtitlesUrl().length(), 33);
                        spannable.setSpan(new RelativeSizeSpan(0.8f), title.length(), title.length() + subtitle.length(), 33);
                        spannable.setSpan(new RelativeSizeSpan(0.7f), spannable.length() - subtitle2.length(), spannable.length(), 33);
                        return spannable;
                    }

                    @Override
                    public void onSelected() {
                        contentState.getTorrents().select(getIndex());
                    }
                });
            torrentsButton.setItems(torrentItems, selected);

            // selected indexes straight into the array, so for a non-empty list it must be a valid
            // position.
            final Episode item = torrents[selected];
            if (item != null) {
                EpisodeGroup season = (EpisodeGroup) contentState.getSeasons().getSelected();
                SearchResult episode = (SearchResult) contentState.getEpisodes().getSelected();
                if (getContext() != null) {
                    // A downloaded torrent turns the download button into an open-folder action;
                    // otherwise only the download icon is set. Here a missing season or episode
                    // defaults to -1, unlike the 0 used for watched state.
                    if (FavoritesDb.TorrentDatabase.isDownloaded(getContext(), item, season != null ? season.getNumber() : -1, episode != null ? episode.getNumber() : -1))
                        onTorrentSelected(item);
                    else buildDownloadInfo(item);
                }
                if (getActivity() != null) {
                    int visible;
                    // Outside Mode.FULL, the playback and selector controls stay hidden even when
                    // torrents exist.
                    if (((ComponentProvider) getActivity().getApplication()).getPrimaryComponent().getModeSetting().getValue() == Mode.FULL)
                        visible = View.VISIBLE;
                    else visible = View.GONE;
                    playButton.setVisibility(visible);
                    downloadButton.setVisibility(visible);
                    subtitlesButton.setVisibility(visible);
                    dubbingButton.setVisibility(visible);
                    torrentsButton.setVisibility(visible);
                }
                // Returning here skips the hide-all block below, which runs for a null or empty
                // list or a null selected entry.
                return;
            }
        }
        playButton.setVisibility(View.GONE);
        downloadButton.setVisibility(View.GONE);
        subtitlesButton.setVisibility(View.GONE);
        dubbingButton.setVisibility(View.GONE);
        torrentsButton.setVisibility(View.GONE);
    }

    /**
     * Adds or removes the current details in FavoritesDb according to the new checked state.
     */
    public void onFavoriteChanged(CompoundButton buttonView, boolean isChecked) {
        Category category = (Category) contentState.getDetails().getValue();
        if (isChecked) FavoritesDb.Favorites.add(getContext(), category);
        else FavoritesDb.Favorites.remove(getContext(), category);
    }

    /**
     * This does nothing here; onResume calls it with the current episodes, so subclasses that show
     * episodes override it.
     */
    protected void onEpisodesLoaded(SelectableArray<SearchResult> selectable) {
    }

    protected void setSubtitleList(String[] subtitles, int selected) {
        // The list always starts with two fixed entries, so it is never empty, even when subtitles
        // is null.
        final List<ChoiceItem<?>> subtitleItems = new ArrayList<>();
        ChoiceItem.addItem(subtitleItems, new ChoiceItem<String>("without-subtitles") {
            @Override
            public String getTitle() {
                return getString(R.string.without_subtitle);
            }

            @Override
            public void onSelected() {
                // This clears any custom file as well as the language choice; index -1 means no
                // language.
                contentState.getCustomSubtitle().setValue(null);
                contentState.getSubtitles().select(-1);
            }
        });
        ChoiceItem.addItem(subtitleItems, new ChoiceItem<String>("custom-subtitles") {
            @Override
            public String getTitle() {
                return getString(R.string.custom_subtitle);
            }

            @Override
            public void onSelected() {
                FragmentManager fragmentManager = getFragmentManager();
                // Without a fragment manager no dialog can be shown, so the tap is ignored.
                if (fragmentManager == null) return;
                // A dialog already registered under the tag is reused, and if it is already added
                // the method returns, so repeated taps do not stack dialogs.
                FileChooserDialog dialog = (FileChooserDialog) fragmentManager.findFragmentByTag("custom_subs_dialog");
                if (dialog == null) dialog = new FileChooserDialog();
                if (dialog.isAdded()) return;
                dialog.setTitle(R.string.select_subtitle);
                dialog.setListener(new FileChooserDialog.Listener() {
                    @Override
                    public void onCancelled() {
                        contentState.getCustomSubtitle().setValue(null);
                    }

                    @Override
                    public void onFileSelected(final File file) {
                        SubtitleFile holder = new SubtitleFile();
                        holder.setUrl(Uri.fromFile(file).toString());
                        contentState.getCustomSubtitle().setValue(holder);
                        // Position 1 is the custom entry; selecting it keeps the button in step
                        // with the file just chosen.
                        subtitlesButton.setSelection(1);
                    }
                });
                dialog.setExtensions(SubtitleFormats.SUPPORTED_EXTENSIONS);
                Context context = getContext();
                // The dialog is offered the folder name from the directory setting; this step is
                // skipped when the fragment is detached.
                if (context != null)
                    dialog.setFolderNames(new String[]{(((DirectoryLayout) ((ComponentProvider) context.getApplicationContext()).getPrimaryComponent().getDirectorySetting().getValue()).folderName)});
                dialog.show(getFragmentManager(), StorageUtils.getExternalStorageDir(getActivity()));
            }
        });
        if (subtitles != null)
            for (final String code : subtitles)
                ChoiceItem.addItem(subtitleItems, new ChoiceItem<String>(code) {
                    @Override
                    public String getTitle() {
                        return LocaleUtils.getDisplayName(getValue());
                    }

                    @Override
                    public void onSelected() {
                        contentState.getCustomSubtitle().setValue(null);
                        // Language entries sit after the two fixed ones, so subtracting 2 maps
                        // back to the store index: button position 2 selects language 0.
                        contentState.getSubtitles().select(getIndex() - 2);
                    }
                });
        // A custom file overrides the store index. The mapping is: selected 0 goes to position 2,
        // -1 (none) goes to 0, and -2 (custom) goes to 1.
        if (contentState.getCustomSubtitle().getValue() != null) selected = -2;
        // the first two entries are "without subtitles" and "custom subtitles"
        subtitlesButton.setItems(subtitleItems, selected >= 0 ? selected + 2 : selected == -2 ? 1 : 0);
    }

    /**
     * This does nothing here; onResume calls it with the current seasons, so subclasses that show
     * seasons override it.
     */
    protected void onGenresLoaded(SelectableArray<EpisodeGroup> selectable) {
    }

    @Override
    protected void onTorrentSelected(Episode item) {
        Context context = getContext();
        if (context != null) {
            downloadButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_tv_folder));
            downloadButton.setOnClickListener(new EntryClickListener(this, item));
        }
    }

    /**
     * Only the icon is set here; subclasses attach the click action after calling this.
     */
    protected void buildDownloadInfo(Episode item) {
        Context context = getContext();
        if (context != null)
            this.downloadButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_tv_download));
    }


    @Override
    protected void onCacheCleared() {
        torrentsButton.callOnClick();
    }
}
