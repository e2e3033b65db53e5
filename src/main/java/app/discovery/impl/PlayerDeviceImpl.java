/*
 * Wraps one discovered device as a PlayerDevice whose remote operations run one at a time, in
 * submission order, on a private single-thread executor. Each operation is a ServiceCall run by
 * submitCall, which opens a new connection, invokes the call, maps failures to
 * IllegalArgumentException, IllegalStateException or IOException, and disconnects. Returned
 * futures are CallbackFutures, so a callback set before completion runs when the task finishes and
 * one set afterwards runs at once. Status subscription is shared per device. The first
 * addStatusListener registers the adapter's status callback remotely and enters this object into
 * the adapter's players map. Pushed statuses then arrive through notifyStatus and fan out to the
 * local listeners.
 */
package app.discovery.impl;

import android.util.Log;

import discovery.rpc.Device;
import discovery.rpc.DeviceCallback;
import app.media.remote.Level;
import app.media.remote.PlayerCondition;
import app.media.remote.PlayerState;
import app.media.remote.SeekMode;
import app.link.core.rpc.media.remote.SimpleMediaInfo;
import app.link.core.rpc.media.remote.SimplePlayer;
import app.link.core.rpc.media.remote.SimplePlayerException;
import app.link.core.rpc.media.remote.SimplePlayerFactory;
import app.media.remote.SimplePlayerStatus;
import app.util.ServiceConnector;
import app.discovery2.PlayerDevice;
import app.link.player.media.client.model.MediaInfo;
import app.link.player.media.client.model.PlayerStatus;
import app.link.player.media.client.model.PlayerStatusListener;
import app.link.player.media.client.model.SeekType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class PlayerDeviceImpl implements PlayerDevice {
    private static final String TAG = "PlayerDeviceImpl";

    /**
     * Copy-on-write. It is appended from the executor thread in addStatusListener and read from
     * the status dispatch path, so iteration works on a stable snapshot.
     */
    private List<PlayerStatusListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Identity for getId, getName, equals, hashCode and toString.
     */
    private Device device;

    private class ServiceExecutor extends ThreadPoolExecutor {
        public ServiceExecutor() {

            // Core size 0, at most one thread and an unbounded queue. A worker is started when a
            // task is queued and none exists, so tasks for this device run strictly one after
            // another in FIFO order. With a keep-alive of 0 the thread ends as soon as the queue
            // is empty.
            super(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        }

        @Override
        public void finalize() {
            // Shuts the pool down when the collector finalizes it; nothing else in this class
            // shuts it down.
            shutdown();
        }

        @Override
        protected <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {

            // Both overrides make submit return a CallbackFuture, which is what lets submitCall
            // cast the result to PlayerFuture.
            return new CallbackFuture<T>(runnable, value);
        }

        @Override
        protected <T> RunnableFuture<T> newTaskFor(Callable<T> runnable) {

            return new CallbackFuture<T>(runnable);
        }
    }

    /**
     * setCallback and done are both synchronized on the future, so the isDone check and done
     * cannot interleave. Either the callback is stored and done invokes it, or done has already
     * run and setCallback invokes it. If several callbacks are set before completion, only the
     * last one is kept.
     */
    private class CallbackFuture<T> extends FutureTask<T> implements PlayerFuture<T> {
        private FutureCallback<T> callback;

        public CallbackFuture(Runnable runnable, T value) {
            super(runnable, value);
        }

        public CallbackFuture(Callable<T> runnable) {
            super (runnable);
        }

        @Override
        public synchronized void setCallback(FutureCallback<T> cb) {
            if (isDone()) {
                // Already complete: the callback runs on the caller's thread. Otherwise it runs on
                // the executor thread inside done.
                cb.onComplete(this);
                return;
            }

            callback = cb;
        }

        @Override
        protected synchronized void done() {
            if (callback != null) {
                callback.onComplete(this);
            }
        }
    }

    private interface ServiceCall<T> {
        T execute(SimplePlayer client);

    }

    private ExecutorService executor;

    PlayerDeviceImpl(Device device) {
        this.device = device;
        this.executor = new ServiceExecutor();
    }

    /**
     * Wraps a ServiceCall in a Callable for the executor. A SimplePlayerException of Level.ZERO
     * becomes IllegalArgumentException, Level.ONE becomes IllegalStateException, and any other
     * level becomes IOException with errMsg. Other exceptions, including connection failures,
     * become IOException too. FutureTask hands the thrown exception to get() as the cause of an
     * ExecutionException; for example, a Level.ONE failure surfaces as ExecutionException caused
     * by IllegalStateException.
     */
    private <T> PlayerFuture<T> submitCall(final ServiceCall<T> call,
                                           final String errMsg) {

        // The cast holds because ServiceExecutor.newTaskFor always produces a CallbackFuture.
        PlayerFuture<T> future = (PlayerFuture<T>) executor.submit(new Callable<T>() {

            public T call() throws IOException {

                ServiceConnector<SimplePlayer, SimplePlayerFactory> conn =
                        DiscoveryAdapter.createConnection(device);
                Log.d(TAG, "callService.run() - connection=" + conn);
                try {
                    SimplePlayer client = conn.connectDefault();
                    Log.d(TAG, "callService.run() - client=" + client);
                    return call.execute(client);
                } catch (SimplePlayerException se) {
                    Log.e(TAG, "SimplePlayerException: ", se);
                    if (se.getLevel() == Level.ZERO) {
                        // Exceptions thrown from this catch are not caught again by the catch
                        // (Exception) below; Java tries only one catch clause per throw.
                        throw new IllegalArgumentException(se.getMessage());
                    } else if (se.getLevel() == Level.ONE) {
                        throw new IllegalStateException(se.getMessage());
                    } else {
                        throw new IOException(errMsg, se);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Exception: ", e);
                    throw new IOException(errMsg, e);
                }
                finally {
                    // Runs on every path, including when connectDefault itself threw.
                    conn.disconnect();
                }


            }
        });

        return future;
    }

    /**
     * Maps the remote state and condition onto the client model. BUFFERING maps to Seeking, and an
     * unmatched or null state becomes Error. An unmatched or null condition becomes Good. Mute and
     * volume are copied only when the remote status marks them set. Example: PLAYING with
     * condition LOW gives Playing with WarningBandwidth.
     */
    private PlayerStatus toPlayerStatus(SimplePlayerStatus ps) {
        PlayerState mps = ps.getState();
        PlayerStatus.State state;
        if (mps == PlayerState.IDLE) {
            state = PlayerStatus.State.NoSource;
        } else if (mps == PlayerState.PREPARING) {
            state = PlayerStatus.State.PreparingMedia;
        } else if (mps == PlayerState.READY) {
            state = PlayerStatus.State.ReadyToPlay;
        } else if (mps == PlayerState.PLAYING) {
            state = PlayerStatus.State.Playing;
        } else if (mps == PlayerState.PAUSED) {
            state = PlayerStatus.State.Paused;
        } else if (mps == PlayerState.BUFFERING) {
            state = PlayerStatus.State.Seeking;
        } else if (mps == PlayerState.ENDED) {
            state = PlayerStatus.State.Finished;
        } else {
            state = PlayerStatus.State.Error;
        }

        PlayerStatus.Health health;
        PlayerCondition mhealth = ps.getCondition();
        if (mhealth == PlayerCondition.CRITICAL) {
            health = PlayerStatus.Health.ErrorChannel;
        } else if (mhealth == PlayerCondition.HIGH) {
            health = PlayerStatus.Health.ErrorContent;
        } else if (mhealth == PlayerCondition.MEDIUM) {
            health = PlayerStatus.Health.WarningContent;
        } else if (mhealth == PlayerCondition.LOW) {
            health = PlayerStatus.Health.WarningBandwidth;
        } else if (mhealth == PlayerCondition.UNKNOWN) {
            health = PlayerStatus.Health.ErrorUnknown;
        } else {
            health = PlayerStatus.Health.Good;
        }

        PlayerStatus pps = new PlayerStatus(state, health);

        if (ps.isMuteSet()) {
            pps.setMute(ps.isMute());
        }
        if (ps.isVolumeSet()) {
            pps.setVolume(ps.getVolume());
        }
        return pps;
    }

    public PlayerFuture<Void> seek(final SeekType type, final long positionMs) {
        return submitCall(new ServiceCall<Void>() {

            @Override
            public Void execute(SimplePlayer handler) {
                SeekMode seekMode;
                // Any type other than Absolute, including null, seeks relative.
                if (type == SeekType.Absolute) {
                    seekMode = SeekMode.ABSOLUTE;
                } else {
                    seekMode = SeekMode.RELATIVE;
                }
                handler.seek(seekMode, positionMs);
                return null;
            }
        }, "Cannot seek on media device");
    }

    public PlayerFuture<Void> addStatusListener(final PlayerStatusListener listener) {

        // A null callback means the device is already in the handler map. In that case nothing is
        // sent and the listener is only added locally.
        final DeviceCallback callback = DiscoveryAdapter.registerHandlerForDevice(device);
        Log.d(TAG, "addStatusListener - cb:" + callback);
        if (callback != null) {
            return submitCall(new ServiceCall<Void>() {
                public Void execute(SimplePlayer client) {
                    Log.d(TAG, "addStatusListener - connected, calling client" + client);

                    client.addStatusListener(callback);
                    // The map entry and the local listener are added only after the remote call
                    // succeeds, on the executor thread. If the call throws, neither is added.
                    DiscoveryAdapter.getHandlers().put(device.getId(), PlayerDeviceImpl.this);
                    listeners.add(listener);

                    Log.d(TAG, "addStatusListener - returning");
                    return null;

                }
            }, "Cannot add StatusListener");
        }
        else {

            Log.d(TAG, "addStatusListener - skipping call");
            listeners.add(listener);
            // Returns an already-completed future so callers get the same PlayerFuture contract.
            // Running the empty task here marks it done, so a later setCallback fires immediately.
            CallbackFuture<Void> future = new CallbackFuture<Void>(new Runnable() {

                @Override
                public void run() {

                }
            }, null);
            future.run();
            return future;
        }
    }

    public PlayerFuture<Void> setMediaUrl(final String mediaLoc,
                                          final String mediaType,
                                          final boolean autoPlay,
                                          final boolean repeat) {
        // Rejected on the caller's thread before anything is queued.
        if (mediaLoc == null) {
            throw new NullPointerException("mediaLoc is null");
        }
        return submitCall(new ServiceCall<Void>() {
            public Void execute(SimplePlayer handler) {

                handler.setMediaUrl(mediaLoc, mediaType, autoPlay, repeat);
                return null;
            }
        }, "Cannot set Url on media device");
    }

    public String getName() {
        return device.getName();
    }

    /**
     * Called from DiscoveryAdapter.dispatchStatus. The status is converted separately for each
     * listener. An exception from one listener is logged and the rest are still called, iterating
     * over a copy-on-write snapshot.
     */
    final void notifyStatus(SimplePlayerStatus status, long pos) {

        for (PlayerStatusListener listener : listeners) {
            try {
                listener.onStatusChange(toPlayerStatus(status), pos);
            } catch (Exception e) {
                Log.e(TAG, "Error calling status listener", e);
            }
        }
    }

    public PlayerFuture<Void> removeStatusListener(final PlayerStatusListener listener) {

        // The local removal happens first; the remote subscription is dropped only when no
        // listeners remain.
        listeners.remove(listener);

        // Called on every path, so it may block until discovery is ready even when other listeners
        // remain.
        final DeviceCallback callback = DiscoveryAdapter.getHandler();
        if (listeners.isEmpty()) {

            if (callback != null) {
                // The map entry is removed before the remote call is queued, so pushes stop
                // reaching this object at once, even if the remote removal later fails.
                DiscoveryAdapter.unregisterHandlerForDevice(device);

                return submitCall(new ServiceCall<Void>() {

                    public Void execute(SimplePlayer client) {
                        Log.d(TAG, "removeStatusListener - connected, calling client" + client);

                        client.removeStatusListener(callback);

                        Log.d(TAG, "removeStatusListener - returning");
                        return null;
                    }
                }, "Cannot remove StatusListener");
            }
            else {
                // With no server callback, nothing is sent and an already-completed future is
                // returned.
                Log.d(TAG, "removeStatusListener - skipping call");
                CallbackFuture<Void> future = new CallbackFuture<Void>(new Runnable() {

                    @Override
                    public void run() {

                    }
                }, null);
                future.run();
                return future;
            }
        }
        else {
            // Other listeners remain, so the subscription is kept and the future completes
            // immediately.
            CallbackFuture<Void> future = new CallbackFuture<Void>(new Runnable() {

                @Override
                public void run() {

                }
            }, null);
            future.run();
            return future;
        }

    }

    public String getId() {
        return device.getId();
    }

    public PlayerFuture<PlayerStatus> getStatus() {
        return submitCall(new ServiceCall<PlayerStatus>() {
            public PlayerStatus execute(SimplePlayer handler) {
                SimplePlayerStatus ps = handler.getStatus();
                return toPlayerStatus(ps);
            }
        }, "Cannot get Status from media device");
    }

    public PlayerFuture<Long> getPosition() {
        return submitCall(new ServiceCall<Long>() {
            public Long execute(SimplePlayer handler) {
                return handler.getPosition();
            }
        }, "Cannot get Position from media device");
    }

    public PlayerFuture<MediaInfo> getMediaInfo() {
        return submitCall(new ServiceCall<MediaInfo>() {
            public MediaInfo execute(SimplePlayer handler) {
                SimpleMediaInfo ps = handler.getMediaInfo();
                // Copies title, MIME type and duration from the remote media info.
                MediaInfo mi = new MediaInfo(ps.getTitle(), ps.getMimeType(),
                        ps.getDuration());
                return mi;
            }
        }, "Cannot get Media info from media device");
    }

    /**
     * Equality is by id against any PlayerDevice implementation, so separately created wrappers
     * for the same device compare equal; hashCode uses the same id.
     */
    public boolean equals(Object obj) {
        if (obj instanceof PlayerDevice) {
            PlayerDevice other = (PlayerDevice) obj;
            return getId().equals(other.getId());
        }
        return false;
    }

    public PlayerFuture<Long> getDuration() {
        return submitCall(new ServiceCall<Long>() {
            public Long execute(SimplePlayer handler) {
                return handler.getDuration();
            }
        }, "Cannot get Duration from media device");
    }

    public PlayerFuture<Void> play() {
        return submitCall(new ServiceCall<Void>() {
            public Void execute(SimplePlayer handler) {
                handler.play();
                return null;
            }
        }, "Cannot play media device");
    }

    public int hashCode() {
        return getId().hashCode();
    }

    public PlayerFuture<Void> pause() {
        return submitCall(new ServiceCall<Void>() {
            public Void execute(SimplePlayer handler) {
                handler.pause();
                return null;
            }
        }, "Cannot pause media device");

    }

    public PlayerFuture<Void> stop() {
        return submitCall(new ServiceCall<Void>() {
            public  Void execute(SimplePlayer handler) {
                handler.stop();
                return null;
            }
        }, "Cannot stop media device");
    }

    /**
     * Gives the device name followed by its id in parentheses.
     */
    public String toString() {
        return device.getName() + " (" + device.getId() + ")";
    }
}
