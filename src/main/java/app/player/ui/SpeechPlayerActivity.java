/*
 * Base activity that binds to AudioPlayerService, registers itself as the service's player
 * callbacks and keeps one static PlaybackState shared by every instance. The service reference
 * exists only between onServiceConnected and disconnect or stop. The play, pause and query methods
 * do nothing, or return false, while it is null. onStateChanged mirrors each service state into
 * the shared state and its current recording.
 */
package app.player.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.exoplayer2.ExoPlayer;

import model.PlaybackState;
import model.RecordingItem;

import callbacks.PlayerCallbacks;

import com.quadetec.talk.services.AudioPlayerService;

import java.util.Objects;

/**
 * Base class for activities that bind to {@link AudioPlayerService} and share one playback state.
 */
public abstract class SpeechPlayerActivity extends AppCompatActivity implements PlayerCallbacks {

    private static final String TAG = SpeechPlayerActivity.class.getSimpleName();

    /**
     * Static, so every subclass instance sees the same object. It is replaced rather than cleared
     * on idle and on disconnect, so a reference kept from getSharedState can go stale.
     */
    private static PlaybackState sharedState;

    private AudioPlayerService audioService;
    private boolean isBound;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the first activity creates it; -1 progress and "state_unknown" mark that nothing
        // has played yet.
        if (sharedState == null) {
            sharedState = new PlaybackState();
            sharedState.setProgress(-1);
            sharedState.setState("state_unknown");
            sharedState.setRecording(null);
            sharedState.setPlayer(null);
        }
        bindPlayerService();
    }

    @Override
    protected void onDestroy() {
        unbindPlayerService();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Binding is guarded by isBound, so this is a no-op when already bound. Callbacks are set
        // again so this activity receives them after another instance has set its own.
        bindPlayerService();

        if (audioService != null) {
            audioService.setCallbacks(this);
        }
    }

    public final PlaybackState getSharedState() {
        return sharedState;
    }

    public final boolean isPlayingAudio() {
        // Checks foreground status rather than isPlaying; isServiceActive is the check for active
        // playback.
        return audioService != null && audioService.isForegroundService();
    }

    @Override
    public void onSpeechDataReady(ExoPlayer speechData) {
        sharedState.setPlayer(speechData);
    }

    public final boolean isServiceActive() {
        return audioService != null && audioService.isPlaying();
    }

    /**
     * Only pauses: when the service is absent or not playing nothing happens, and
     * startPlaybackIfIdle is the resume path.
     */
    public final void togglePlayback() {
        if (audioService == null || !audioService.isPlaying()) {
            return;
        }
        audioService.pause();
    }

    public final void playSpeechModel(RecordingItem speechModel) {
        boolean error = false;

        if (audioService != null) {
            boolean update = true;
            // The first play stores the recording and starts the service in the foreground before
            // handing over the model.
            if (!audioService.isForegroundService()) {
                sharedState.setRecording(speechModel);
                Intent intent = new Intent(this, AudioPlayerService.class);
                intent.setAction("foreground");
                ContextCompat.startForegroundService(this, intent);
            } else {
                RecordingItem current = sharedState.getRecording();
                Object currentId = current != null ? current.getId() : null;
                // Example: the same id while "state_playing" gives update false, so playback is
                // not restarted; a different id, or the same id after "state_complete", replaces
                // it. A null current recording compares as a null id.
                if (!Objects.equals(currentId, speechModel.getId())
                        || "state_complete".equals(sharedState.getState())) {
                    sharedState.setRecording(speechModel);
                } else {
                    // The same recording is still in progress
                    update = false;
                }
            }
            if (update) {
                audioService.setSpeechModel(sharedState.getRecording());
            }
        } else {
            // No connection yet, for example right after bindService, so the request is dropped
            // and the user is told.
            error = true;
        }

        if (error) {
            showToast("Error! Failed to play. Please restart the app.");
        }
    }


    @Override
    public void onStateChanged(@NonNull String state) {
        if (state.equals("state_idle")) {
            // Idle discards the whole state, including the player reference set by
            // onSpeechDataReady.
            sharedState = new PlaybackState();
            sharedState.setProgress(-1);
            sharedState.setRecording(null);
        }
        sharedState.setState(state);
        if (sharedState.getRecording() != null) {
            sharedState.getRecording().setState(state);
        }
    }

    public final void startPlaybackIfIdle() {
        if (audioService == null || audioService.isPlaying()) {
            return;
        }
        audioService.play();
    }

    private void bindPlayerService() {
        if (!isBound) {
            Intent intent = new Intent(this, AudioPlayerService.class);
            intent.setAction("start");
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            // Set before the connection callback so repeated onResume calls never bind twice.
            isBound = true;
        }
    }

    private void unbindPlayerService() {
        if (isBound) {
            this.unbindService(serviceConnection);
            isBound = false;
        }

        // A service that is still playing is left running after unbinding; the reference is kept
        // in that case.
        if (audioService != null && !audioService.isPlaying()) {
            Intent intent = new Intent(this, AudioPlayerService.class);
            this.stopService(intent);
            audioService = null;
        }
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder iBinder) {
            AudioPlayerService.LocalBinder binder = (AudioPlayerService.LocalBinder) iBinder;
            audioService = binder.getService();
            isBound = true;
            audioService.setCallbacks(SpeechPlayerActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // The fresh state keeps default fields, without the -1 progress set in onCreate.
            sharedState = new PlaybackState();
            audioService = null;
            isBound = false;
        }
    };


    private void showToast(String text) {
        Toast error = Toast.makeText(this, text, Toast.LENGTH_LONG);
        error.show();
    }

}
