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

    private static final String TAG2 = AudioPlayerActivity.class.getSimpleName();
    public static final Companion Companion2 = new Companion(null);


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
        ActivityAudioPlayerBinding inflate = ActivityAudioPlayerBinding.inflate(getLayoutInflater());
        Intrinsics.checkNotNullExpressionValue(inflate, "inflate(...)");
        this.binding = inflate;
        if (inflate == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            inflate = null;
        }
        setContentView(inflate.getRoot());
        ActivityAudioPlayerBinding activityAudioPlayerBinding = this.binding;
        if (activityAudioPlayerBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            activityAudioPlayerBinding = null;
        }
        setSupportActionBar(activityAudioPlayerBinding.toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Never set true in this class, so back always reports RESULT_CANCELED.
        this.resultSet = false;

        // Runs after the binding is set, because attaching a player writes into the player view.
        updateMediaInfo();

        registerBackCallback();

        keepScreenOn();
    }

    private final void registerBackCallback() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Intent data = new Intent();
                // The code tells the caller which screen returned: 114 here, 117 for About.
                data.putExtra("arg_activity_code", 114);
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
        Intrinsics.checkNotNullParameter(state, "state");
        applyState(state);
    }

    @Override
    public void onSpeechDataReady(ExoPlayer player) {
        attachPlayer(player);
    }

    private final void applyState(String state) {
        // Calls the superclass directly. Calling onStateChanged here would re-enter the override
        // above.
        super.onStateChanged(state);
    }


    private final void updateMediaInfo() {
        PlaybackState it = getSharedState();
        // With no shared state, the title is left unchanged and no player is attached.
        if (it != null) {
            RecordingItem i = it.getRecording();
            // A recording is asserted whenever shared state exists. The title is set only for ids
            // above 0, but the player is attached regardless.
            Intrinsics.checkNotNull(i);
            if (i.getId() > 0) {
                RecordingItem it1 = it.getRecording();
                Intrinsics.checkNotNull(it1);
                setTitle(it1.getName());
            }
            attachPlayer(it.getPlayer());
        }
    }


    private final void attachPlayer(ExoPlayer player) {
        // The superclass is always informed, even with a null player. View setup happens only for
        // a non-null one.
        super.onSpeechDataReady(player);
        if (player != null) {
            ActivityAudioPlayerBinding activityAudioPlayerBinding = this.binding;
            ActivityAudioPlayerBinding activityAudioPlayerBinding2 = null;
            if (activityAudioPlayerBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                activityAudioPlayerBinding = null;
            }
            activityAudioPlayerBinding.styledPlayerView.setPlayer(player);

            ActivityAudioPlayerBinding activityAudioPlayerBinding3 = this.binding;
            if (activityAudioPlayerBinding3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                activityAudioPlayerBinding3 = null;
            }
            // A non-positive timeout keeps the controller from hiding on its own.
            activityAudioPlayerBinding3.styledPlayerView.setControllerShowTimeoutMs(-1);

            ActivityAudioPlayerBinding activityAudioPlayerBinding4 = this.binding;
            if (activityAudioPlayerBinding4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
            } else {
                activityAudioPlayerBinding2 = activityAudioPlayerBinding4;
            }
            activityAudioPlayerBinding2.styledPlayerView.showController();
        }
    }


    private final void keepScreenOn() {
        // Unlike About, this ignores the keep-awake preference and never clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

}
