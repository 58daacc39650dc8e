package com.quadetec.talk.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.o_2;

import d2.b0_2;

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

        public Companion(p6.e_2 marker) {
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
        p6.j_2.d(inflate, "inflate(...)");
        this.binding = inflate;
        if (inflate == null) {
            p6.j_2.n("binding");
            inflate = null;
        }
        setContentView(inflate.getRoot());
        ActivityAudioPlayerBinding activityAudioPlayerBinding = this.binding;
        if (activityAudioPlayerBinding == null) {
            p6.j_2.n("binding");
            activityAudioPlayerBinding = null;
        }
        i0(activityAudioPlayerBinding.toolbar);
        androidx.appcompat.app.a_2 actionBar = Y();
        if (actionBar != null) {
            actionBar.s(true);
        }
        // Never set true in this class, so back always reports RESULT_CANCELED.
        this.resultSet = false;

        // Runs after the binding is set, because attaching a player writes into the player view.
        updateMediaInfo();

        registerBackCallback();

        keepScreenOn();
    }

    private final void registerBackCallback() {
        c().h(this, new o_2(true) {
            @Override
            public void d() {
                Intent data = new Intent();
                // The code tells the caller which screen returned: 114 here, 117 for About.
                data.putExtra("arg_activity_code", 114);
                setResult(isResultSet() ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
                finish();
                androidx.core.app.b_2.n(AudioPlayerActivity.this);
            }
        });
    }

    @Override
    public boolean g0() {
        c().k();
        return true;
    }


    @Override
    public void onStateChanged(String state) {
        p6.j_2.e(state, "state");
        applyState(state);
    }

    @Override
    public void onSpeechDataReady(b0_2 player) {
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
            p6.j_2.b(i);
            if (i.getId() > 0) {
                RecordingItem it1 = it.getRecording();
                p6.j_2.b(it1);
                setTitle(it1.getTitle());
            }
            attachPlayer(it.getPlayer());
        }
    }


    private final void attachPlayer(b0_2 player) {
        // The superclass is always informed, even with a null player. View setup happens only for
        // a non-null one.
        super.onSpeechDataReady(player);
        if (player != null) {
            ActivityAudioPlayerBinding activityAudioPlayerBinding = this.binding;
            ActivityAudioPlayerBinding activityAudioPlayerBinding2 = null;
            if (activityAudioPlayerBinding == null) {
                p6.j_2.n("binding");
                activityAudioPlayerBinding = null;
            }
            activityAudioPlayerBinding.styledPlayerView.setPlayer(player);

            ActivityAudioPlayerBinding activityAudioPlayerBinding3 = this.binding;
            if (activityAudioPlayerBinding3 == null) {
                p6.j_2.n("binding");
                activityAudioPlayerBinding3 = null;
            }
            // A non-positive timeout keeps the controller from hiding on its own.
            activityAudioPlayerBinding3.styledPlayerView.setControllerShowTimeoutMs(-1);

            ActivityAudioPlayerBinding activityAudioPlayerBinding4 = this.binding;
            if (activityAudioPlayerBinding4 == null) {
                p6.j_2.n("binding");
            } else {
                activityAudioPlayerBinding2 = activityAudioPlayerBinding4;
            }
            activityAudioPlayerBinding2.styledPlayerView.F();
        }
    }


    // 128 is WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
    private final void keepScreenOn() {
        // Unlike About, this ignores the keep-awake preference and never clears the flag.
        getWindow().addFlags(128);
    }

}
