/*
 * Bound service that plays one recording through ExoPlayer and keeps a media notification in step
 * with it. A client binds, gets the instance from LocalBinder, sets callbacks, then calls
 * setSpeechModel. That call builds the notification channel and PlayerNotificationManager, then
 * runs initPlayer to load the recording. Playback states reach the callbacks as short strings such
 * as state_playing. The notification listener moves the service into the foreground while the
 * notification is ongoing. Cancelling the notification, a "stop" start command or onDestroy all
 * tear down through stopPlayback.
 */
package com.quadetec.talk.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.exoplayer2.ui.PlayerNotificationManager;

import callbacks.PlayerCallbacks;

import com.quadetec.talk.R;
import com.quadetec.talk.activities.AudioPlayerActivity;
import com.quadetec.talk.components.FileUtils;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import com.google.android.exoplayer2.util.Util;

import model.RecordingItem;

public final class AudioPlayerService extends Service {
    private final IBinder binder = new LocalBinder();
    /**
     * Set true only in onNotificationPosted for an ongoing notification. Cleared in onCreate and
     * stopPlayback, but not when the notification becomes non-ongoing.
     */
    private boolean isForegroundService = false;
    /**
     * May be null; every forwarding site checks it, so events raised before setCallbacks are
     * dropped.
     */
    private PlayerCallbacks callbacks;

    // Player
    private ExoPlayer player;
    /**
     * Null until setSpeechModel builds it, which is why initPlayer and releasePlayer test it.
     */
    private PlayerNotificationManager notificationManager;
    /**
     * Last non-null recording given to setSpeechModel; initPlayer and the notification title read
     * it, so it must be set before initPlayer runs.
     */
    private RecordingItem speechModel;
    private DataSource.Factory dataSourceFactory;

    public final boolean isForegroundService() {
        return isForegroundService;
    }

    /**
     * Registers the channel the player notification posts to, with high importance, lights and
     * vibration. Runs on every setSpeechModel call on API 26+, always with the same CHANNEL_ID.
     */
    private void createNotificationChannel() {
        NotificationChannel notificationChannel =
                new NotificationChannel(
                        CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH
                );
        notificationChannel.setShowBadge(false);
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.RED);
        notificationChannel.enableVibration(true);
        notificationChannel.setDescription(getString(R.string.app_name));
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        NotificationManager notificationManager =
                getSystemService(
                        NotificationManager.class
                );
        notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * Replaces any current player with a new one for speechModel, and plays as soon as it is
     * prepared.
     */
    private void initPlayer() {
        //Check if player already exist
        if (player != null) {
            // Releasing first detaches the old player from the notification and frees it before
            // the field is overwritten.
            releasePlayer();
        }
        String name = speechModel.getName();
        // The stored path is used only when FileUtils reports "media_available". For any other
        // state the MediaItem is built from an empty-string URI.
        String mediaStatus = FileUtils.Companion.getRecordingState(this, name);
        String path =
                "media_available".equals(mediaStatus) ? FileUtils.Companion.getRecordingPath(this, name) : "";
        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(path));
        player = new ExoPlayer.Builder(this)
                .build();
        // playWhenReady set before prepare, so playback starts by itself once the player reaches
        // STATE_READY.
        player.setPlayWhenReady(true);
        player.setMediaItem(mediaItem, false);
        player.prepare();
        player.addListener(createPlayerListener());
        // The player is attached to the notification and handed to callbacks only when a
        // notification manager exists; on the setSpeechModel path it always does.
        if (notificationManager != null) {
            notificationManager.setUseNextAction(false);
            notificationManager.setUsePreviousAction(false);
            notificationManager.setPlayer(player);
            if (callbacks != null) {
                callbacks.onSpeechDataReady(player);
            }
        }
    }

    /**
     * Each call builds a new listener instance that maps ExoPlayer playback states onto callback
     * strings.
     */
    private Player.Listener createPlayerListener() {
        return new Player.Listener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                switch (playbackState) {
                    case Player.STATE_IDLE:
                        if (callbacks != null) {
                            callbacks.onStateChanged("state_idle");
                        }
                        break;
                    case Player.STATE_BUFFERING:
                        if (callbacks != null) {
                            callbacks.onStateChanged("state_buffering");
                        }
                        break;
                    // READY splits on playWhenReady: true reports state_playing and false, as
                    // after pause(), reports state_pause.
                    case Player.STATE_READY:
                        if (playWhenReady) {
                            if (callbacks != null) {
                                callbacks.onStateChanged("state_playing");
                            }
                        } else {
                            if (callbacks != null) {
                                callbacks.onStateChanged("state_pause");
                            }
                        }
                        break;
                    case Player.STATE_ENDED:
                        if (callbacks != null) {
                            callbacks.onStateChanged("state_complete");
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
                // empty
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                // Reports state_error, shows a toast and leaves the foreground, which removes the
                // notification. The player itself is kept and not released here.
                Player.Listener.super.onPlayerError(error);
                if (callbacks != null) {
                    callbacks.onStateChanged("state_error");
                }
                showToast("Error! Failed to play the media.");
                stopForeground(true);
            }
        };
    }

    /**
     * Detaches the notification before releasing, then nulls the field. After that, play, pause
     * and isPlaying become no-ops or return false.
     */
    private void releasePlayer() {
        if (notificationManager != null) {
            notificationManager.setPlayer(null);
        }
        if (player != null) {
            player.removeListener(createPlayerListener());
            player.release();
            player = null;
        }
    }

    private void showToast(String message) {
        Toast.makeText(
                this,
                message,
                Toast.LENGTH_LONG
        )
                .show();
    }

    /**
     * Shared teardown for notification cancel, the "stop" action and onDestroy. It drops the
     * foreground and notification, asks the system to stop the service, then releases the player.
     * A repeated call finds the player already null.
     */
    private void stopPlayback() {
        stopForeground(true);
        isForegroundService = false;
        stopSelf();
        releasePlayer();
    }

    /**
     * A null model only shows a toast and leaves any current player as it is. Otherwise it
     * rebuilds the notification manager and then the player. Callbacks should be set first to
     * receive state_buffering and onSpeechDataReady.
     */
    public final void setSpeechModel(RecordingItem speechModel) {
        if (speechModel != null) {
            this.speechModel = speechModel;
            if (callbacks != null) callbacks.onStateChanged("state_buffering");
            // Notification channels exist only from API 26 (O).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createNotificationChannel();
            }
            String userAgent = Util.getUserAgent(
                    this,
                    getPackageName()
            );
            dataSourceFactory = new DefaultDataSourceFactory(this, userAgent);
            // Built with notificationId and CHANNEL_ID; next and previous actions are turned off
            // later in initPlayer.
            notificationManager =
                    new PlayerNotificationManager.Builder(this, notificationId, CHANNEL_ID)
                            .setMediaDescriptionAdapter(
                                    new PlayerNotificationManager.MediaDescriptionAdapter() {
                                        @Override
                                        public String getCurrentContentTitle(Player player) {
                                            // Reads the field each time the notification is built,
                                            // so the title follows the latest model; a null name
                                            // gives "Title: ---".
                                            String title = AudioPlayerService.this.speechModel.getName();
                                            return "Title: " + (title == null ? "---" : title);
                                        }

                                        @Override
                                        public String getCurrentContentText(Player player) {
                                            return "Audio Speech";
                                        }

                                        @Override
                                        public PendingIntent createCurrentContentIntent(Player player) {
                                            Intent intent =
                                                    new Intent(AudioPlayerService.this, AudioPlayerActivity.class);
                                            // Request code 0 with FLAG_UPDATE_CURRENT reuses one
                                            // PendingIntent; an explicit mutability flag is
                                            // required when targeting Android 12 and above.
                                            return PendingIntent.getActivity(
                                                    AudioPlayerService.this,
                                                    0, intent,
                                                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                                            );
                                        }

                                        @Override
                                        public Bitmap getCurrentLargeIcon(
                                                Player player,
                                                PlayerNotificationManager.BitmapCallback callback
                                        ) {
                                            // Decoded on each call and returned directly, so the
                                            // asynchronous BitmapCallback is not needed.
                                            return BitmapFactory.decodeResource(
                                                    AudioPlayerService.this.getResources(),
                                                    R.drawable.thumbnail_one
                                            );
                                        }
                                    })
                            .setNotificationListener(new PlayerNotificationManager.NotificationListener() {
                                @Override
                                public void onNotificationPosted(
                                        int notificationId,
                                        Notification notification,
                                        boolean ongoing
                                ) {
                                    // While the notification is ongoing, as during playback, the
                                    // service is held in the foreground. Otherwise
                                    // stopForeground(false) leaves the foreground but keeps the
                                    // notification visible.
                                    if (ongoing) {
                                        startForeground(notificationId, notification);
                                        isForegroundService = true;
                                    } else {
                                        stopForeground(false);
                                    }
                                }

                                @Override
                                public void onNotificationCancelled(int notificationId, boolean dismissedByUser) {
                                    // Any cancellation, including a user dismissal, ends playback
                                    // and the service.
                                    stopPlayback();
                                }
                            })
                            .setSmallIconResourceId(R.drawable.ic_baseline_audiotrack_24)
                            .build();
            notificationManager.setColor(ContextCompat.getColor(this, R.color.primaryDarkColor));
            initPlayer();
        } else {
            showToast("Invalid audio!");
        }
    }

    public final void setCallbacks(PlayerCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * False when no player exists, so callers may poll before setSpeechModel.
     */
    public final boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public final void play() {
        // Guarded so a missing player or an already-playing state makes this a no-op.
        if (player != null && !player.isPlaying()) {
            player.play();
        }
    }

    public final void pause() {
        // Guarded so a missing player or an already-paused state makes this a no-op.
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients reach this instance through LocalBinder.getService.
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Starts each new instance outside the foreground until a notification is posted.
        isForegroundService = false;
    }

    @Override
    public void onDestroy() {
        // Teardown runs before super so the player and notification are released while the service
        // is still alive.
        stopPlayback();
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY restarts may deliver a null intent, which falls through here; only the
        // "stop" action tears down.
        if ("stop".equals(intent != null ? intent.getAction() : null)) {
            stopPlayback();
        }
        return START_STICKY;
    }

    /**
     * Hands same-process clients a direct reference to this service instance.
     */
    public final class LocalBinder extends Binder {
        public final AudioPlayerService getService() {
            return AudioPlayerService.this;
        }
    }

    /**
     * Also feeds CHANNEL_ID and CHANNEL_NAME below.
     */
    private static final String TAG = AudioPlayerService.class.getSimpleName();
    /**
     * Id the notification manager posts under, and so the id passed to startForeground.
     */
    private static int notificationId = 313;
    /**
     * Gives "com.quadetec.talk.channel.AudioPlayerService". TAG must stay declared above, or this
     * initializer is an illegal forward reference.
     */
    private static final String CHANNEL_ID = "com.quadetec.talk.channel." + TAG;
    /**
     * Gives "CHANNEL_AudioPlayerService"; this is the channel name shown in the system
     * notification settings.
     */
    private static final String CHANNEL_NAME = "CHANNEL_" + TAG;
}
