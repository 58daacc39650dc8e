/*
 * A SpeechPlayerActivity screen that shows a player view for a recording. On creation it reads the
 * shared playback state and, if there is one, titles the screen with the recording name and
 * attaches its player. Players that arrive later through onSpeechDataReady take the same attach
 * path. State changes are passed to the superclass. Back and up both set a result carrying
 * activity code 114 and finish, and the screen is kept on for as long as the activity is shown.
 */
package com.quadetec.talk.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.activity.OnBackPressedCallback;

import com.google.android.exoplayer2.ExoPlayer;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import ui.binding.ActivityAudioPlayerBinding;

import model.PlaybackState;
import model.RecordingItem;

import app.player.ui.SpeechPlayerActivity;

public final class AudioPlayerActivity extends SpeechPlayerActivity {

    private static final String TAG = AudioPlayerActivity.class.getSimpleName();
    public static final Companion Companion = new Companion(null);


    private ActivityAudioPlayerBinding binding;

    private boolean resultSet;


    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    private final boolean isResultSet() {
        return this.resultSet;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.binding = ActivityAudioPlayerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        this.resultSet = false;

        // Runs after the binding is set, because attaching a player writes to the bound player
        // view.
        updateMediaInfo();

        registerBackCallback();

        keepScreenOn();
    }

    private final void registerBackCallback() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Intent data = new Intent();
                data.putExtra("arg_activity_code", 114);
                // The result is set before finishing so the caller gets code 114 with OK or
                // CANCELED, which depends on resultSet.
                setResult(isResultSet() ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
                finish();
                androidx.core.app.ActivityCompat.finishAfterTransition(AudioPlayerActivity.this);
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }


    @Override
    public void onStateChanged(String state) {
        // Throws at once if a null state is passed in, before anything reaches the superclass.
        Intrinsics.checkNotNullParameter(state, "state");
        applyState(state);
    }

    @Override
    public void onSpeechDataReady(ExoPlayer player) {
        // A player delivered later goes through the same attach path as the one taken from the
        // shared state in onCreate.
        attachPlayer(player);
    }

    private final void applyState(String state) {
        super.onStateChanged(state);
    }


    private final void updateMediaInfo() {
        // With no shared state, nothing is attached and the title stays as it was.
        PlaybackState state = getSharedState();
        if (state != null) {
            RecordingItem recording = state.getRecording();
            // A shared state without a recording throws here; a recording whose id is 0 or below
            // attaches its player but leaves the title alone.
            Intrinsics.checkNotNull(recording);
            if (recording.getId() > 0) {
                setTitle(recording.getName());
            }
            attachPlayer(state.getPlayer());
        }
    }


    private final void attachPlayer(ExoPlayer player) {
        // The superclass is told even when the player is null; the player view is only changed for
        // a non-null player.
        super.onSpeechDataReady(player);
        if (player != null) {
            binding.styledPlayerView.setPlayer(player);

            // A negative timeout keeps the controller from hiding on its own, so the playback
            // controls stay visible after showController.
            binding.styledPlayerView.setControllerShowTimeoutMs(-1);

            binding.styledPlayerView.showController();
        }
    }


    private final void keepScreenOn() {
        // Added with no preference check, so the screen stays on as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

}
