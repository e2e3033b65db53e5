/*
 * Wraps a cast session behind the MediaPlayer, MediaControl, VolumeControl and WebAppLauncher
 * interfaces. connect() takes the current session from mCastContext and registers a session
 * manager listener. That listener's started, resumed, ended and failed events go to
 * onApplicationConnected or onApplicationDisconnected, which attach or detach the cast and media
 * client listeners, cache volume and mute, and flip the connected flag. Media and volume commands
 * read mCastSession and its h() result, and post an error to the caller when either is null.
 * Subscriptions share one list; the callbacks fan events out to it by matching each subscription's
 * target string.
 */
package com.connectsdk.service;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;

import com.connectsdk.core.ImageInfo;
import com.connectsdk.core.SubtitleInfo;
import com.connectsdk.core.Util;
import com.connectsdk.discovery.DiscoveryFilter;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.service.capability.CapabilityMethods;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.capability.WebAppLauncher;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.command.ServiceSubscription;
import com.connectsdk.service.command.URLServiceSubscription;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;
import com.connectsdk.service.sessions.LaunchSession;
import com.connectsdk.service.sessions.WebAppSession;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.d;
import com.google.android.gms.cast.e;
import com.google.android.gms.cast.framework.a;
import com.google.android.gms.cast.framework.c;
import com.google.android.gms.cast.framework.media.h_2;
import com.google.android.gms.cast.framework.r;
import com.google.android.gms.cast.j_2;
import com.google.android.gms.cast.l_2;
import com.google.android.gms.cast.s;

import h.n.m.o_2;

import i.e.a.b;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public final class Cast3Service extends DeviceService implements MediaPlayer, MediaControl, VolumeControl, WebAppLauncher {

    /**
     * Target strings for volume and mute subscriptions; onVolumeChanged matches them with
     * case-sensitive equals, unlike "info" and "PlayState", which are compared ignoring case.
     */
    private static final String CAST_SERVICE_VOLUME_SUBSCRIPTION_NAME = "volume";
    private static final String CAST_SERVICE_MUTE_SUBSCRIPTION_NAME = "mute";
    /**
     * Used twice: as the id of the subtitle track built in playMedia and in the id array passed to
     * remoteMediaClient after a successful load, so both places stay in step through this one
     * constant.
     */
    private static final long MEDIA_TRACK_ID = 1;
    public static String applicationID = "CC1AD845";
    private final a mCastContext;
    private final o_2 mRouter;
    /**
     * Shared by every subscribe method and unsubscribe, and iterated by mMediaClientListener and
     * mCastListener; entries are told apart only by their target string.
     */
    private final List<URLServiceSubscription<?>> subscriptions = new ArrayList<>();
    /**
     * Attached to the session's h() object in onApplicationConnected and playMedia, and passed to
     * b in onApplicationDisconnected and closeMedia; its callbacks push fresh state to the "info"
     * and "PlayState" subscribers.
     */
    private final h_2.a mMediaClientListener = new h_2.a() {
        @Override
        public void onMetadataUpdated() {
            // Every listener of every "info" subscription gets its own getMediaInfo call, so two
            // subscriptions with the same listener trigger two lookups.
            for (URLServiceSubscription subscription : subscriptions) {
                if (subscription.getTarget().equalsIgnoreCase("info")) {
                    for(int i = 0; i < subscription.getListeners().size(); i++) {
                        MediaPlayer.MediaInfoListener listener = (MediaPlayer.MediaInfoListener) subscription.getListeners().get(i);
                        // getMediaInfo builds the info from the current h() state and posts either
                        // the result or an error to this listener.
                        getMediaInfo(listener);
                    }
                }
            }
        }

        @Override
        public void onStatusUpdated() {
            for (URLServiceSubscription subscription : subscriptions) {
                // The listener is cast to ResponseListener<Object>, so a PlayStateListener
                // registered through subscribePlayState receives the converted PlayStateStatus.
                if (subscription.getTarget().equalsIgnoreCase("PlayState")) {
                    for(int i = 0; i < subscription.getListeners().size(); i++) {
                        ResponseListener<Object> listener = (ResponseListener<Object>) subscription.getListeners().get(i);

                        // Nothing is posted when the session, its h() result or that result's e()
                        // is null; subscribers just miss that status update.
                        if (mCastSession != null && mCastSession.h() != null && mCastSession.h().e() != null) {
                            Util.postSuccess(listener, PlayStateStatus.convertPlayerStateToPlayStateStatus(mCastSession.h().e().u()));
                        }
                    }
                }
            }
        }
    };
    /**
     * Null whenever no session is active; connect() sets it from the session manager,
     * onApplicationConnected replaces it, and onApplicationDisconnected clears it, so every
     * command checks it before use.
     */
    private c mCastSession;
    /**
     * Cached volume and mute, read back by getVolume and getMute; they are refreshed only on
     * connect, on volume change events and by volumeUp and volumeDown.
     */
    private float volume;
    private boolean mute;
    /**
     * Refreshes the cached volume and mute and then pushes them to the matching subscribers.
     */
    private e.d mCastListener = new e.d() {
        @Override
        public void onVolumeChanged() {
            super.onVolumeChanged();
            // If reading i() or j() throws, the exception is logged through b.a and the previous
            // cached values stay in place, so subscribers are still notified but with the old
            // values.
            try {
                volume = (float) mCastSession.i();
                mute = mCastSession.j();
            } catch (Exception e) {
                b.a(e, e.getMessage());
            }

            for (URLServiceSubscription subscription : subscriptions) {
                if (subscription.getTarget().equals(CAST_SERVICE_VOLUME_SUBSCRIPTION_NAME)) {
                    for (int i = 0; i < subscription.getListeners().size(); i++) {
                        Util.postSuccess((ResponseListener) subscription.getListeners().get(i), volume);
                    }
                } else if (subscription.getTarget().equals(CAST_SERVICE_MUTE_SUBSCRIPTION_NAME)) {
                    for (int i = 0; i < subscription.getListeners().size(); i++) {
                        Util.postSuccess((ResponseListener) subscription.getListeners().get(i), mute);
                    }
                }
            }
        }
    };
    /**
     * Started and resumed sessions are treated as connected; ended, start-failed and resume-failed
     * sessions as disconnected.
     */
    private final r<c> mCastSessionManagerListener = new r<c>() {
        @Override
        public void onSessionEnded(c cast3Session, int error) {
            onApplicationDisconnected();
        }

        @Override
        public void onSessionResumed(c cast3Session, boolean wasSuspended) {
            onApplicationConnected(cast3Session);
        }

        @Override
        public void onSessionResumeFailed(c cast3Session, int error) {
            onApplicationDisconnected();
        }

        @Override
        public void onSessionStarted(c cast3Session, String sessionId) {
            onApplicationConnected(cast3Session);
        }

        @Override
        public void onSessionStartFailed(c cast3Session, int error) {
            onApplicationDisconnected();
        }

        // Starting, ending, resuming and suspended events change nothing; connection state moves
        // only on the terminal events above.
        @Override
        public void onSessionStarting(c cast3Session) {
        }

        @Override
        public void onSessionEnding(c cast3Session) {
        }

        @Override
        public void onSessionResuming(c cast3Session, String sessionId) {
        }

        @Override
        public void onSessionSuspended(c cast3Session, int reason) {
        }
    };


    /**
     * The application context comes from the DiscoveryManager singleton, so DiscoveryManager must
     * be initialised before a service is constructed; the router and cast context are both derived
     * from that context.
     */
    public Cast3Service(ServiceDescription serviceDescription, ServiceConfig serviceConfig) {
        super(serviceDescription, serviceConfig);
        Context appContext = DiscoveryManager.getInstance().getContext();
        mRouter = o_2.a(appContext);
        mCastContext = a.a(appContext);
    }

    /**
     * Both arguments are "Chromecast", the same name getServiceName returns.
     */
    public static DiscoveryFilter discoveryFilter() {
        return new DiscoveryFilter("Chromecast", "Chromecast");
    }

    @Override
    public String getServiceName() {
        return "Chromecast";
    }

    /**
     * Passing null leaves the service disconnected, because the final setConnected call needs a
     * non-null session whose c() is true.
     */
    private void onApplicationConnected(c cast3Session) {
        mCastSession = cast3Session;
        if (mCastSession != null) {
            mCastSession.a(mCastListener);
            if (mCastSession.h() != null) {
                // b is called on mMediaClientListener before a, the same pair playMedia uses;
                // onApplicationDisconnected and closeMedia call only b.
                mCastSession.h().b(mMediaClientListener);
                mCastSession.h().a(mMediaClientListener);
            }
            // Failures reading the initial volume or mute are logged and leave the cached values
            // as they were.
            try {
                volume = (float) mCastSession.i();
                mute = mCastSession.j();
            } catch (Exception e) {
                b.a(e, e.getMessage());
            }
        }
        // Connection state follows the session's c() result, not merely the session's presence.
        setConnected(mCastSession != null && mCastSession.c());
    }

    /**
     * Calls b on the same listeners that onApplicationConnected passed to a, drops the session
     * reference, and always reports disconnected, even when no session was held.
     */
    private void onApplicationDisconnected() {
        if (mCastSession != null) {
            if (mCastSession.h() != null) {
                mCastSession.h().b(mMediaClientListener);
            }
            mCastSession.b(mCastListener);
            mCastSession = null;
        }
        setConnected(false);
    }


    /**
     * Adds the MediaPlayer and VolumeControl base capability lists, WebVTT subtitles, and a fixed
     * set of MediaControl and WebAppLauncher entries before publishing them through
     * setCapabilities.
     */
    @Override
    protected void updateCapabilities() {
        List<String> capabilities = new ArrayList<>();

        Collections.addAll(capabilities, MediaPlayer.Capabilities);
        capabilities.add("MediaPlayer.Subtitle.WebVTT");

        Collections.addAll(capabilities, VolumeControl.Capabilities);

        capabilities.add("MediaControl.Play");
        capabilities.add("MediaControl.Pause");
        capabilities.add("MediaControl.Stop");
        capabilities.add("MediaControl.Duration");
        capabilities.add("MediaControl.Seek");
        capabilities.add("MediaControl.Position");
        capabilities.add("MediaControl.PlayState");
        capabilities.add("MediaControl.PlayState.Subscribe");

        capabilities.add("WebAppLauncher.Launch");
        capabilities.add("WebAppLauncher.Message.Send");
        capabilities.add("WebAppLauncher.Message.Receive");
        capabilities.add("WebAppLauncher.Message.Send.JSON");
        capabilities.add("WebAppLauncher.Message.Receive.JSON");
        capabilities.add("WebAppLauncher.Connect");
        capabilities.add("WebAppLauncher.Disconnect");
        capabilities.add("WebAppLauncher.Join");
        capabilities.add("WebAppLauncher.Close");

        setCapabilities(capabilities);
    }

    /**
     * Picks up the current session before registering for session events, so mCastSession may be
     * non-null before any callback runs; connected is still set only through
     * onApplicationConnected.
     */
    @Override
    public void connect() {
        super.connect();
        mCastSession = mCastContext.b().a();
        // Each int passed to this lambda is turned into text by framework.d.a and logged at
        // verbose level under the "Chromecast" tag.
        mCastContext.a(i -> Log.v("Chromecast", com.google.android.gms.cast.framework.d.a(i)));
        // Registered for sessions of type c; disconnect() passes the same listener and class to b
        // to undo this.
        mCastContext.b().a(mCastSessionManagerListener, c.class);
        // The device held by the service description must be an o_2.i_2, otherwise the cast throws
        // ClassCastException.
        o_2.i_2 castDevice = (o_2.i_2) getServiceDescription().getDevice();
        if (castDevice.y()) {
            this.mRouter.a(1);
        }
        // z() is called on the device whether or not y() was true.
        castDevice.z();
    }

    /**
     * The listener is passed to b before onApplicationDisconnected runs, so session callbacks
     * arriving after this point do not reach it.
     */
    @Override
    public void disconnect() {
        super.disconnect();
        mCastContext.b().b(mCastSessionManagerListener, c.class);
        o_2.i_2 castDevice = (o_2.i_2) getServiceDescription().getDevice();
        if (castDevice.y()) {
            this.mRouter.a(1);
        }
        // This clears the session and calls setConnected(false), which sends onDisconnect to the
        // service listener.
        onApplicationDisconnected();
    }

    /**
     * Returns the inherited connected field, which in this class is written only by setConnected.
     */
    @Override
    public boolean isConnected() {
        return connected;
    }

    /**
     * A true value reports the connection through reportConnected; a false one calls onDisconnect
     * with a null error, and only when a listener is set.
     */
    private void setConnected(boolean connected) {
        this.connected = connected;

        if (connected) {
            reportConnected(true);
        } else if (listener != null) {
            listener.onDisconnect(Cast3Service.this, null);
        }
    }

    @Override
    public boolean isConnectable() {
        return true;
    }

    /**
     * Unpacks the SDK MediaInfo and forwards it to the private overload; a null mediaInfo sends
     * all nulls, and only the first image's URL becomes the icon. shouldLoop does not reach the
     * private overload.
     */
    @Override
    public void playMedia(com.connectsdk.core.MediaInfo mediaInfo, boolean shouldLoop, MediaPlayer.LaunchListener listener) {

        String url = null;
        SubtitleInfo subtitleInfo = null;
        String title = null;
        String desc = null;
        String iconURL = null;
        String mimeType = null;

        if (mediaInfo != null) {
            url = mediaInfo.getUrl();
            subtitleInfo = mediaInfo.getSubtitleInfo();
            mimeType = mediaInfo.getMimeType();
            title = mediaInfo.getTitle();
            desc = mediaInfo.getDescription();
            iconURL = null;

            if (mediaInfo.getImages() != null && mediaInfo.getImages().size() > 0)
                iconURL = (mediaInfo.getImages().get(0)).getUrl();
        }

        playMedia(url, subtitleInfo, mimeType, title, desc, iconURL, listener);
    }

    /**
     * Same path without subtitles; shouldLoop is again not forwarded.
     */
    @Override
    public void playMedia(String url, String mimeType, String title, String description, String iconURL, boolean shouldLoop, MediaPlayer.LaunchListener listener) {
        playMedia(url, null, mimeType, title, description, iconURL, listener);
    }

    /**
     * Builds a cast MediaInfo from the parts, then loads it on the session's h() object; the
     * listener gets a MediaLaunchObject on success or an error with the status code and message.
     */
    private void playMedia(String url, SubtitleInfo subtitleInfo, String mimeType, String title, String description, String iconURL, final MediaPlayer.LaunchListener listener) {
        com.google.android.gms.cast.l_2 metadata = new l_2(1);
        metadata.a("com.google.android.gms.cast.metadata.TITLE", title);
        // The description is stored under the SUBTITLE metadata key; getMediaInfo reads it back
        // from the same key as the description.
        metadata.a("com.google.android.gms.cast.metadata.SUBTITLE", description);

        // The icon is wrapped with the fixed numbers 100 and 100; getMediaInfo later casts the
        // first metadata image back to this same class to read its URI.
        if (iconURL != null) {
            Uri iconUri = Uri.parse(iconURL);
            i.c.a.b.d.n.a image = new i.c.a.b.d.n.a(iconUri, 100, 100);
            metadata.a(image);
        }

        List<MediaTrack> mediaTracks = new ArrayList<>();
        // A caption style is built for every load, even without subtitles; the subtitleInfo
        // foreground colour and font scale are passed to it only when subtitles are given.
        s captionStyle = new s();
        captionStyle.j(Color.parseColor("#00ffffff"));
        captionStyle.l(2);
        captionStyle.k(Color.parseColor("#bb000000"));

        if (subtitleInfo != null) {
            // At most one subtitle track exists, with id MEDIA_TRACK_ID and label, URL, MIME type
            // and language taken from subtitleInfo.
            MediaTrack subtitles = new MediaTrack.a(MEDIA_TRACK_ID, 1)
                    .d(subtitleInfo.getLabel())
                    .a(1)
                    .a(subtitleInfo.getUrl())
                    .b(subtitleInfo.getMimeType())
                    .c(subtitleInfo.getLanguage()).a();
            mediaTracks.add(subtitles);
            captionStyle.m(subtitleInfo.getForegroundColor());
            captionStyle.a(subtitleInfo.getFontScale());
        }

        // The cast MediaInfo is built before the session checks below, so it is constructed even
        // when the call then fails for lack of a session.
        MediaInfo mediaInfo = new MediaInfo.a(url)
                .a(mimeType)
                .a(1)
                .a(metadata)
                .a(mediaTracks)
                .a(captionStyle)
                .a(0L)
                .a();


        // With no session the LaunchListener receives an error.
        if (mCastSession == null) {
            Util.postError(listener, new ServiceCommandError(0, "Unable to play media", null));
            return;
        }
        // The cast and media client listeners are attached on connect and again on every play,
        // since closeMedia removes the media client listener.
        mCastSession.a(mCastListener);
        final h_2 remoteMediaClient;
        // A missing remoteMediaClient also reports an error to the listener.
        if ((remoteMediaClient = mCastSession.h()) == null) {
            // Both failure paths use code 0 and the same message, so a caller cannot tell a
            // missing session from a missing h() result.
            Util.postError(listener, new ServiceCommandError(0, "Unable to play media", null));
            return;
        }
        remoteMediaClient.b(mMediaClientListener);
        remoteMediaClient.a(mMediaClientListener);

        // The result callback runs asynchronously; the listener hears nothing until the load
        // completes.
        remoteMediaClient
                .a(mediaInfo, new j_2.a().a()
                ).a(result -> {
            com.google.android.gms.common.api.Status status = result.c();
            if (status.j()) {
                // Passes the single subtitle track id from MEDIA_TRACK_ID, so this id has to match
                // the one used when the track was built.
                remoteMediaClient.a(new long[]{MEDIA_TRACK_ID});

                d castDevice = mCastSession.f();

                // The launch session takes its app id from g() and app name from i() on the
                // session's f() result, its session id from the session's a(), and is typed WebApp
                // with this service as owner.
                LaunchSession launchSession = LaunchSession.launchSessionForAppId(castDevice.g());
                launchSession.setAppName(castDevice.i());
                launchSession.setSessionId(mCastSession.a());
                launchSession.setSessionType(LaunchSession.LaunchSessionType.WebApp);
                launchSession.setService(Cast3Service.this);
                Util.postSuccess(listener, new MediaPlayer.MediaLaunchObject(launchSession
                        , Cast3Service.this));
            } else {
                // The status code from g() and message from h() are copied into the error, and the
                // status object itself is attached.
                Util.postError(listener, new ServiceCommandError(status.g(), status.h(), status));
            }
        });
    }


    /**
     * Calls b on the media client listener and then s(); the listener, if not null, is called
     * directly from the result callback with null on both success and error, not through Util.
     */
    @Override
    public void closeMedia(LaunchSession launchSession, ResponseListener<Object> listener) {
        // With no session or no remoteMediaClient the listener receives an error.
        final h_2
                remoteMediaClient;
        if (mCastSession == null || (remoteMediaClient = mCastSession.h()) == null) {
            Util.postError(listener, new ServiceCommandError(0, "There is no media currently available", null));
            return;
        }
        remoteMediaClient.b(mMediaClientListener);
        remoteMediaClient.s()
                .a(result -> {
                    if (null != listener) {
                        if (result.c().j()) {
                            listener.onSuccess(null);
                        } else {
                            listener.onError(null);
                        }
                    }
                });
    }

    /**
     * Both displayImage variants only post a not-supported error.
     */
    @Override
    public void displayImage(String url, String mimeType, String title, String description, String iconURL, MediaPlayer.LaunchListener listener) {
        Util.postError(listener, ServiceCommandError.notSupported());
    }

    @Override
    public void displayImage(com.connectsdk.core.MediaInfo mediaInfo, MediaPlayer.LaunchListener listener) {
        Util.postError(listener, ServiceCommandError.notSupported());
    }

    @Override
    public MediaPlayer getMediaPlayer() {
        return this;
    }

    @Override
    public MediaControl getMediaControl() {
        return this;
    }

    @Override
    public VolumeControl getVolumeControl() {
        return this;
    }

    @Override
    public WebAppLauncher getWebAppLauncher() {
        return this;
    }

    /**
     * Each of the four implemented capability interfaces maps to its own level getter, all of
     * which return HIGH; any other class falls through to the superclass.
     */
    @Override
    public CapabilityPriorityLevel getPriorityLevel(Class<? extends CapabilityMethods> clazz) {
        if (clazz.equals(MediaPlayer.class)) {
            return getMediaPlayerCapabilityLevel();
        } else if (clazz.equals(MediaControl.class)) {
            return getMediaControlCapabilityLevel();
        } else if (clazz.equals(VolumeControl.class)) {
            return getVolumeControlCapabilityLevel();
        } else if (clazz.equals(WebAppLauncher.class)) {
            return getWebAppLauncherCapabilityLevel();
        }
        return super.getPriorityLevel(clazz);
    }

    @Override
    public CapabilityPriorityLevel getMediaPlayerCapabilityLevel() {
        return CapabilityPriorityLevel.HIGH;
    }

    @Override
    public CapabilityPriorityLevel getMediaControlCapabilityLevel() {
        return CapabilityPriorityLevel.HIGH;
    }

    @Override
    public CapabilityPriorityLevel getVolumeControlCapabilityLevel() {
        return CapabilityPriorityLevel.HIGH;
    }

    @Override
    public CapabilityPriorityLevel getWebAppLauncherCapabilityLevel() {
        return CapabilityPriorityLevel.HIGH;
    }

    /**
     * Reads the current cast MediaInfo and converts its id, type, title, description and first
     * image into the SDK MediaInfo, using the same metadata keys playMedia writes.
     */
    @Override
    public void getMediaInfo(final MediaInfoListener listener) {
        // No session, no remoteMediaClient or a null media info produces an error.
        final h_2 remoteMediaClient;
        if (mCastSession == null || (remoteMediaClient = mCastSession.h()) == null) {
            Util.postError(listener, new ServiceCommandError(0, "There is no media currently available", null));
            return;
        }
        // d() is called again for id, type and metadata below; the null check applies only to this
        // first result.
        final com.google.android.gms.cast.MediaInfo mediaInfo = remoteMediaClient.d();
        if (mediaInfo != null) {
            String _id = remoteMediaClient.d().i();
            String type = remoteMediaClient.d().j();
            l_2 metaData = remoteMediaClient.d().t();

            String title = null;
            String desc = null;
            List<ImageInfo> _images = null;

            // Without metadata the title, description and images all stay null, yet a MediaInfo
            // carrying the id and type is still posted.
            if (metaData != null) {
                title = metaData.a("com.google.android.gms.cast.metadata.TITLE");
                desc = metaData.a("com.google.android.gms.cast.metadata.SUBTITLE");
                if (metaData.g() != null && metaData.g().size() > 0) {
                    // Only the first metadata image is converted, and it becomes the single entry
                    // of the image list.
                    String iconURL = ((i.c.a.b.d.n.a) metaData.g().get(0)).h().toString();
                    _images = new ArrayList<>();
                    _images.add(new ImageInfo(iconURL));
                }
            }
            com.connectsdk.core.MediaInfo mediaInfo1 = new com.connectsdk.core.MediaInfo(_id, type, title, desc, _images);
            Util.postSuccess(listener, mediaInfo1);
        } else {
            Util.postError(listener, new ServiceCommandError(0, "Media Info is null", null));
        }
    }

    /**
     * Posts h() as soon as the session and its h() result exist, without checking whether any
     * media is loaded.
     */
    @Override
    public void getDuration(final DurationListener listener) {
        if (mCastSession != null) {
            h_2 remoteMediaClient = mCastSession.h();
            if (remoteMediaClient != null) {
                Util.postSuccess(listener, remoteMediaClient.h());
                return;
            }
        }
        Util.postError(listener, new ServiceCommandError(0, "There is no media currently available", null));
    }

    /**
     * Like getDuration, posts the a() result whenever a session and its h() result exist.
     */
    @Override
    public void getPosition(PositionListener listener) {
        if (mCastSession != null) {
            h_2 remoteMediaClient = mCastSession.h();
            if (remoteMediaClient != null) {
                Util.postSuccess(listener, remoteMediaClient.a());
                return;
            }
        }
        Util.postError(listener, new ServiceCommandError(0, "There is no media currently available", null));
    }

    /**
     * Needs the e() result as well; if it is null the caller gets the "no media" error.
     */
    @Override
    public void getPlayState(PlayStateListener listener) {
        if (mCastSession != null) {
            h_2 remoteMediaClient = mCastSession.h();
            if (remoteMediaClient != null && remoteMediaClient.e() != null) {
                Util.postSuccess(listener, PlayStateStatus.convertPlayerStateToPlayStateStatus(remoteMediaClient.e().u()));
                return;
            }
        }
        Util.postError(listener, new ServiceCommandError(0, "There is no media currently available", null));
    }

    /**
     * Each call adds a new subscription, so subscribing the same listener twice yields two
     * callbacks per status update, driven by onStatusUpdated.
     */
    @Override
    public ServiceSubscription<PlayStateListener> subscribePlayState(PlayStateListener listener) {
        URLServiceSubscription<PlayStateListener> request = new URLServiceSubscription<PlayStateListener>(this, "PlayState", null, null);
        request.addListener(listener);
        subscriptions.add(request);

        return request;
    }

    /**
     * The "info" target is what onMetadataUpdated matches, and each match runs a full getMediaInfo
     * for every listener.
     */
    @Override
    public ServiceSubscription<MediaInfoListener> subscribeMediaInfo(MediaInfoListener listener) {
        URLServiceSubscription<MediaInfoListener> request = new URLServiceSubscription<MediaPlayer.MediaInfoListener>(this, "info", null, null);
        request.addListener(listener);
        subscriptions.add(request);
        return request;
    }

    /**
     * Sends q() only when n() is false, and posts success right after sending without waiting for
     * a result; if n() is true the caller gets "Unable to play".
     */
    @Override
    public void play(final ResponseListener<Object> listener) {
        if (mCastSession != null) {
            h_2 remoteMediaClient = mCastSession.h();
            if (remoteMediaClient != null && !remoteMediaClient.n()) {
                remoteMediaClient.q();
                Util.postSuccess(listener, null);
                return;
            }
        }
        Util.postError(listener, new ServiceCommandError(0, "Unable to play", null));
    }

    /**
     * Mirror of play: p() is sent only when m() is false, and success is posted without waiting
     * for a result.
     */
    @Override
    public void pause(final ResponseListener<Object> listener) {
        if (mCastSession != null) {
            h_2 remoteMediaClient = mCastSession.h();
            if (remoteMediaClient != null && !remoteMediaClient.m()) {
                remoteMediaClient.p();
                Util.postSuccess(listener, null);
                return;
            }
        }
        Util.postError(listener, new ServiceCommandError(0, "Unable to pause", null));
    }

    @Override
    public void stop(final ResponseListener<Object> listener) {
        if (mCastSession != null) {
            h_2 remoteMediaClient = mCastSession.h();
            if (remoteMediaClient != null) {
                // This is the same s() call closeMedia makes, but here the media client listener
                // is not passed to b and success is posted without waiting for the result.
                remoteMediaClient.s();
                Util.postSuccess(listener, null);
                return;
            }
        }
        Util.postError(listener, new ServiceCommandError(0, "Unable to stop", null));
    }

    /**
     * rewind and fastForward only post a not-supported error.
     */
    @Override
    public void rewind(final ResponseListener<Object> listener) {
        Util.postError(listener, ServiceCommandError.notSupported());
    }

    @Override
    public void fastForward(final ResponseListener<Object> listener) {
        Util.postError(listener, ServiceCommandError.notSupported());
    }

    /**
     * Unlike play, pause and stop, seek waits for the result and reports the status code and
     * message on failure; the position is passed through unchanged.
     */
    @Override
    public void seek(long position, final ResponseListener<Object> listener) {
        if (mCastSession != null) {
            h_2 remoteMediaClient = mCastSession.h();
            if (remoteMediaClient != null) {
                remoteMediaClient.a(position)
                        .a(result -> {
                            com.google.android.gms.common.api.Status status = result.c();
                            if (status.j()) {
                                Util.postSuccess(listener, null);
                            } else {
                                Util.postError(listener, new ServiceCommandError(status.g()
                                        , status.h(), status));
                            }
                        });
                return;
            }
        }
        Util.postError(listener, new ServiceCommandError(0, "Unable to seek", null));
    }

    @Override
    public void getVolume(VolumeListener listener) {
        // The volume returned is the last cached value, which stays 0 until a connection, a volume
        // change event or a volume step has set it.
        Util.postSuccess(listener, volume);
    }

    /**
     * The float argument is widened to double and passed to a; any exception is logged and becomes
     * "setting volume level failed". The cached volume field is not touched, so getVolume keeps
     * the old value until a change event arrives.
     */
    @Override
    public void setVolume(float volume, final ResponseListener<Object> listener) {
        boolean success = false;
        if (mCastSession != null) {
            try {
                double d2 = volume;
                mCastSession.a(d2);
                success = true;
            } catch (Exception e) {
                b.a(e, e.getMessage());
            }
        }

        // A missing session and a thrown exception both lead to the same error.
        if (success)
            Util.postSuccess(listener, null);
        else
            Util.postError(listener, new ServiceCommandError(0, "setting volume level failed", null));
    }

    /**
     * Steps from the device's current value read through i(), not from the cached field, and
     * stores the result back into the cache.
     */
    @Override
    public void volumeUp(ResponseListener<Object> listener) {
        boolean success = false;
        if (mCastSession != null) {
            try {
                volume = (float) mCastSession.i();
                if (volume < 1.0f) {
                    // Adds 0.01 and clamps at 1.0: for example 0.995 becomes 1.005 and is clamped
                    // to 1.0 before being sent.
                    volume += 0.01;
                    if (volume > 1.0f) {
                        volume = 1.0f;
                    }
                    mCastSession.a(volume);

                    success = true;
                } else {
                    // Already at maximum: reported as success without a change
                    success = true;
                }
            } catch (Exception e) {
                b.a(e, e.getMessage());
            }
        }

        if (success)
            Util.postSuccess(listener, null);
        else
            Util.postError(listener, new ServiceCommandError(0, "setting volume level failed", null));
    }

    /**
     * Same shape as volumeUp with a step of 0.01 downward, starting from the device's value.
     */
    @Override
    public void volumeDown(ResponseListener<Object> listener) {
        boolean success = false;
        if (mCastSession != null) {
            try {
                volume = (float) mCastSession.i();
                if (volume > 0.0f) {
                    // Clamps at 0.0: for example 0.004 becomes -0.006 and is set to 0.0 before
                    // being sent.
                    volume -= 0.01;
                    if (volume < 0.0f) {
                        volume = 0.0f;
                    }
                    mCastSession.a(volume);

                    success = true;
                } else {
                    // Already at minimum: reported as success without a change
                    success = true;
                }
            } catch (Exception e) {
                b.a(e, e.getMessage());
            }
        }

        if (success)
            Util.postSuccess(listener, null);
        else
            Util.postError(listener, new ServiceCommandError(0, "setting volume level failed", null));
    }

    /**
     * Passes the flag to the session's b; the cached mute field is updated only by the next volume
     * change event, so getMute can lag behind this call.
     */
    @Override
    public void setMute(boolean mute, final ResponseListener<Object> listener) {
        boolean success = false;
        if (mCastSession != null) {
            try {
                mCastSession.b(mute);

                success = true;
            } catch (Exception e) {
                b.a(e, e.getMessage());
            }
        }

        if (success)
            Util.postSuccess(listener, null);
        else
            Util.postError(listener, new ServiceCommandError(0, "setting mute status failed", null));
    }

    @Override
    public void getMute(MuteListener listener) {
        // The mute value returned is the cached one, which is false until a connection or change
        // event sets it.
        Util.postSuccess(listener, mute);
    }

    /**
     * Adds a subscription under the "volume" target, which onVolumeChanged serves with the cached
     * float.
     */
    @Override
    public ServiceSubscription<VolumeListener> subscribeVolume(final VolumeListener listener) {
        URLServiceSubscription<VolumeControl.VolumeListener> request = new URLServiceSubscription<VolumeControl.VolumeListener>(this, CAST_SERVICE_VOLUME_SUBSCRIPTION_NAME, null, null);
        request.addListener(listener);
        subscriptions.add(request);

        return request;
    }

    /**
     * Adds a subscription under the "mute" target, which onVolumeChanged serves with the cached
     * boolean.
     */
    @Override
    public ServiceSubscription<MuteListener> subscribeMute(final MuteListener listener) {
        URLServiceSubscription<VolumeControl.MuteListener> request = new URLServiceSubscription<VolumeControl.MuteListener>(this, CAST_SERVICE_MUTE_SUBSCRIPTION_NAME, null, null);
        request.addListener(listener);
        subscriptions.add(request);

        return request;
    }

    /**
     * Removes by equals, so only the exact subscription object returned by a subscribe method is
     * dropped; a duplicate subscription for the same listener stays.
     */
    @Override
    public void unsubscribe(ServiceSubscription<?> subscription) {
        subscriptions.remove(subscription);
    }

    /**
     * Forwards with relaunchIfRunning set to true.
     */
    @Override
    public void launchWebApp(String webAppId, WebAppSession.LaunchListener listener) {
        launchWebApp(webAppId, true, listener);
    }

    @Override
    public void launchWebApp(String webAppId, boolean relaunchIfRunning, WebAppSession.LaunchListener listener) {

    }

    /**
     * Both overloads that take JSON params post a not-supported error.
     */
    @Override
    public void launchWebApp(String webAppId, JSONObject params, WebAppSession.LaunchListener listener) {
        Util.postError(listener, ServiceCommandError.notSupported());
    }

    @Override
    public void launchWebApp(String webAppId, JSONObject params, boolean relaunchIfRunning, WebAppSession.LaunchListener listener) {
        Util.postError(listener, ServiceCommandError.notSupported());
    }

    @Override
    public void joinWebApp(LaunchSession appInfo, WebAppSession.LaunchListener listener) {

    }

    @Override
    public void joinWebApp(String webAppId, WebAppSession.LaunchListener listener) {

    }

    @Override
    public void closeWebApp(LaunchSession launchSession, final ResponseListener<Object> listener) {
    }

    /**
     * Pinning, unpinning and the pin query all post a not-supported error.
     */
    @Override
    public void pinWebApp(String webAppId, ResponseListener<Object> listener) {
        Util.postError(listener, ServiceCommandError.notSupported());
    }

    @Override
    public void unPinWebApp(String webAppId, ResponseListener<Object> listener) {
        Util.postError(listener, ServiceCommandError.notSupported());
    }

    @Override
    public void isWebAppPinned(String webAppId, WebAppSession.WebAppPinStatusListener listener) {
        Util.postError(listener, ServiceCommandError.notSupported());
    }

    /**
     * Returns null instead of a subscription, so callers must check for null.
     */
    @Override
    public ServiceSubscription<WebAppSession.WebAppPinStatusListener> subscribeIsWebAppPinned(String webAppId, WebAppSession.WebAppPinStatusListener listener) {
        return null;
    }

    /**
     * next and previous only post a not-supported error.
     */
    @Override
    public void next(ResponseListener<Object> listener) {
        Util.postError(listener, ServiceCommandError.notSupported());
    }

    @Override
    public void previous(ResponseListener<Object> listener) {
        Util.postError(listener, ServiceCommandError.notSupported());
    }
}
