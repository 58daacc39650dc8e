/*
 * Shows a screen with a toolbar whose up arrow acts as back, and text showing the app version. The
 * screen stays on only while the stored preference asks for it. Back, from the system or from the
 * toolbar, goes through one registered callback that sets a result carrying activity code 117 and
 * finishes the activity.
 */
package com.quadetec.talk.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.activity.OnBackPressedCallback;
import androidx.core.app.ActivityCompat;

import com.quadetec.talk.components.PreferenceStore;

import ui.binding.ActivityAboutBinding;

public final class AboutActivity extends androidx.appcompat.app.AppCompatActivity {

    private static final String TAG = AboutActivity.class.getSimpleName();
    public static final Companion Companion = new Companion(null);

    private String title = "";
    private boolean resultSet;

    private ActivityAboutBinding binding;

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }

    private final boolean isResultSet() {
        return this.resultSet;
    }

    private final void applyKeepAwakeSetting() {
        // A null preference falls back to "awake_no", and only the exact value "awake_yes" adds
        // the flag; any other value clears it.
        String awakeSetting = PreferenceStore.INSTANCE.getString(this, "pref_awake", "awake_no");
        String awake = awakeSetting != null ? awakeSetting : "awake_no";
        if (kotlin.jvm.internal.Intrinsics.areEqual(awake, "awake_yes")) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private final void registerBackCallback() {
        // The callback is tied to this activity's lifecycle and handles every back press,
        // including those sent from the toolbar handlers below.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Intent data = new Intent();
                data.putExtra("arg_activity_code", 117);
                // The result is set before finishing so the calling activity receives the code
                // along with OK or CANCELED, which depends on resultSet.
                setResult(isResultSet() ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
                finish();
                ActivityCompat.finishAfterTransition(AboutActivity.this);
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding must be inflated and set as content before the toolbar can become the
        // support action bar.
        this.binding = ActivityAboutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbar);
        androidx.appcompat.app.ActionBar supportActionBar = getSupportActionBar();
        // Throws if no action bar was set up, so the up-arrow call below never runs on null.
        kotlin.jvm.internal.Intrinsics.checkNotNull(supportActionBar);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        this.resultSet = false;

        setTitle("About");


        registerBackCallback();

        showVersion();


        applyKeepAwakeSetting();
    }


    private final void showVersion() {
        binding.textViewVersion.setText("Version: " + "2.1");
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so the options menu stays empty.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The system back press is routed to the registered callback, so the up item sets the
            // same result.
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
    public boolean onSupportNavigateUp() {
        // Up navigation goes through the same dispatcher as system back, so it also returns code
        // 117 and finishes.
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }

}
