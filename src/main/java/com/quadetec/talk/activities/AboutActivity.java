package com.quadetec.talk.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.activity.o_2;
import androidx.core.app.b_2;

import com.quadetec.talk.components.PreferenceStore;

import ui.binding.ActivityAboutBinding;

public final class AboutActivity extends androidx.appcompat.app.d_2 {

    private static final String TAG = AboutActivity.class.getSimpleName();
    public static final Companion Companion = new Companion(null);

    private String title = "";
    private boolean resultSet;

    private ActivityAboutBinding binding;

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

    private final void applyKeepAwakeSetting() {
        // A missing or null preference counts as "awake_no".
        String awakeSetting = PreferenceStore.INSTANCE.getString(this, "pref_awake", "awake_no");
        String it = awakeSetting != null ? awakeSetting : "awake_no";
        // 128 is WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        if (p6.j_2.a(it, "awake_yes")) {
            getWindow().addFlags(128);
        } else {
            getWindow().clearFlags(128);
        }
    }

    private final void registerBackCallback() {
        c().h(this, new o_2(true) {
            @Override
            public void d() {
                Intent data = new Intent();
                // The code tells the caller which screen returned: 117 here, 114 for the audio
                // player.
                data.putExtra("arg_activity_code", 117);
                // resultSet is never set true in this class, so this returns RESULT_CANCELED.
                setResult(isResultSet() ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
                finish();
                b_2.n(AboutActivity.this);
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityAboutBinding inflate = ActivityAboutBinding.inflate(getLayoutInflater());
        p6.j_2.d(inflate, "inflate(...)");
        this.binding = inflate;
        if (inflate == null) {
            p6.j_2.n("binding");
            inflate = null;
        }
        setContentView(inflate.getRoot());
        ActivityAboutBinding activityAboutBinding = this.binding;
        if (activityAboutBinding == null) {
            p6.j_2.n("binding");
            activityAboutBinding = null;
        }
        i0(activityAboutBinding.toolbar);
        androidx.appcompat.app.a_2 supportActionBar = Y();
        // Asserts the action bar exists once the toolbar is installed. The audio player
        // null-checks instead.
        p6.j_2.b(supportActionBar);
        supportActionBar.s(true);
        this.resultSet = false;

        setTitle("About");


        registerBackCallback();

        showVersion();


        // Read once per creation. A changed preference takes effect only on the next onCreate.
        applyKeepAwakeSetting();
    }


    private final void showVersion() {
        ActivityAboutBinding activityAboutBinding = this.binding;
        if (activityAboutBinding == null) {
            p6.j_2.n("binding");
            activityAboutBinding = null;
        }
        activityAboutBinding.textViewVersion.setText("Version: " + "2.1");
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up button goes through onBackPressed, which reaches the registered callback and
            // returns the same result as back.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }


    @Override
    public boolean g0() {
        c().k();
        return true;
    }

}
