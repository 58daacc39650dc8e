/*
 * Robolectric tests click through the settings list by row position and check the stored
 * preferences, the window flags, the started intents and the result. Row 0 is keep-awake, 1 text
 * size, 2 language, 3 and 4 the engine controls, 5 cache, and 6 to 8 system screens. start opens
 * the settings from a real editor's drawer and keeps that editor and request, so one test can
 * return the result to the editor. A custom shadow supplies the engine's language set. After each
 * test, static engine results and languages are reset and the database is closed.
 */
package com.quadetec.talk.activities;

import static com.quadetec.talk.activities.TextActivityTest.assertSnackbar;
import static com.quadetec.talk.AppTestSupport.openFromDrawer;
import static com.quadetec.talk.activities.TextActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.quadetec.talk.R;
import com.quadetec.talk.components.PreferenceStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import preferences.TtsPreferences;

/** Settings (issue 8): SettingsActivity's rows and dialogs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsActivityTest.EngineLanguages.class)
public class SettingsActivityTest {

    /** Robolectric's engine answers isLanguageAvailable but not getAvailableLanguages. */
    @Implements(TextToSpeech.class)
    public static class EngineLanguages extends ShadowTextToSpeech {
        /**
         * The set is static and keeps insertion order, so tests fill it before start and the After
         * method empties it.
         */
        static final Set<Locale> LANGUAGES = new LinkedHashSet<>();

        @Implementation
        protected Set<Locale> getAvailableLanguages() {
            return LANGUAGES;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void resetEngineResults() {
        // These static results would otherwise carry from the pitch test into later ones. ERROR is
        // the value both are reset to.
        TtsPreferences.Companion.setPitchResult(TextToSpeech.ERROR);
        TtsPreferences.Companion.setSpeedResult(TextToSpeech.ERROR);
        EngineLanguages.LANGUAGES.clear();
        com.quadetec.talk.AppTestSupport.closeDatabase();
    }

    private MainActivity main;
    private Intent request;

    /**
     * Idling after setup lets posted work finish before rows are clicked or read.
     */
    private SettingsActivity start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        request = openFromDrawer(main, R.id.settings);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, request).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Reports success on the most recently created engine. Call it after start, and again after
     * the editor creates a new engine.
     */
    private static void initEngine() {
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener()
                .onInit(TextToSpeech.SUCCESS);
    }

    /**
     * Idling lets a row's dialog appear before the latest one is fetched. For rows that only start
     * another screen, callers ignore the returned dialog.
     */
    private static AlertDialog clickRow(Activity activity, int position) {
        row(activity, position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertResult(SettingsActivity activity, int resultCode) {
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(resultCode, shadowOf(activity).getResultCode());
        // Settings always returns activity code 113. In these tests the code is RESULT_OK after a
        // change and RESULT_CANCELED when nothing changed.
        assertEquals(113, shadowOf(activity).getResultIntent().getIntExtra("arg_activity_code", 0));
    }

    @Test
    public void keepAwakeTogglesSwitchPreferenceAndWindowFlag() {
        SettingsActivity activity = start();
        SwitchCompat awakeSwitch = row(activity, 0).findViewById(R.id.switchSetting);
        assertFalse(awakeSwitch.isChecked());

        // One click anywhere on the row flips the switch, the stored value and the window's
        // keep-screen-on flag together.
        row(activity, 0).performClick();
        assertTrue(awakeSwitch.isChecked());
        assertEquals("awake_yes", PreferenceStore.INSTANCE.getString(app, "pref_awake", null));
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        row(activity, 0).performClick();
        assertFalse(awakeSwitch.isChecked());
        assertEquals("awake_no", PreferenceStore.INSTANCE.getString(app, "pref_awake", null));
        flags = activity.getWindow().getAttributes().flags;
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertResult(activity, Activity.RESULT_OK);
    }

    @Test
    public void savedSettingsReachTheEditorOnReturn() {
        EngineLanguages.LANGUAGES.addAll(Arrays.asList(Locale.US, Locale.GERMANY));
        SettingsActivity activity = start();
        initEngine();
        row(activity, 0).performClick();
        AlertDialog dialog = clickRow(activity, 1);
        ((SeekBar) dialog.findViewById(R.id.seekBarPitchSpeed)).setProgress(21);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        dialog = clickRow(activity, 2);
        // Names are sorted, so with US and Germany, item 1 is German (Germany).
        dialog.getListView().performItemClick(null, 1, 1);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertResult(activity, Activity.RESULT_OK);

        TextToSpeech oldEngine = ReflectionHelpers.getField(main, "tts");
        // Handing the settings result back to the editor makes it reapply the stored settings.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        // The editor's old engine is shut down before a new one takes its place.
        assertTrue(shadowOf(oldEngine).isShutdown());
        initEngine();
        assertEquals(Locale.GERMANY, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getCurrentLanguage());
        EditText editor = main.findViewById(R.id.editText);
        // The new size is checked in pixels: 31 sp times scaledDensity.
        assertEquals(31f * main.getResources().getDisplayMetrics().scaledDensity, editor.getTextSize(), 0.01f);
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void textSizeDialogSavesSizeAndDefault() {
        SettingsActivity activity = start();
        AlertDialog dialog = clickRow(activity, 1);
        SeekBar bar = dialog.findViewById(R.id.seekBarPitchSpeed);
        // The dialog opens at progress 9, and progress 21 stores 31. The default saved by the
        // neutral button, 19, equals the opening progress plus 10.
        assertEquals(9, bar.getProgress());
        bar.setProgress(21);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(31, PreferenceStore.INSTANCE.getInt(app, "pref_font_size", 0));

        dialog = clickRow(activity, 1);
        assertEquals(21, ((SeekBar) dialog.findViewById(R.id.seekBarPitchSpeed)).getProgress());
        press(dialog, AlertDialog.BUTTON_NEUTRAL);
        assertEquals(19, PreferenceStore.INSTANCE.getInt(app, "pref_font_size", 0));
        assertResult(activity, Activity.RESULT_OK);
    }

    @Test
    public void languageDialogListsEngineLanguagesByName() {
        EngineLanguages.LANGUAGES.addAll(Arrays.asList(Locale.GERMANY, Locale.US, Locale.FRANCE));
        SettingsActivity activity = start();
        initEngine();

        AlertDialog dialog = clickRow(activity, 2);
        ListView list = dialog.getListView();
        // The languages are added as Germany, US, France, but the dialog lists them by display
        // name in alphabetical order.
        assertEquals(Arrays.asList("English (United States)", "French (France)", "German (Germany)"),
                Arrays.asList(list.getAdapter().getItem(0), list.getAdapter().getItem(1),
                        list.getAdapter().getItem(2)));
        // With no language stored, the first entry, English (United States), is checked.
        assertEquals(0, list.getCheckedItemPosition());
        list.performItemClick(null, 2, 2);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        // The language is stored as a tag such as de-DE, and the neutral button restores en-US.
        assertEquals("de-DE", PreferenceStore.INSTANCE.getString(app, "pref_language", null));

        dialog = clickRow(activity, 2);
        assertEquals(2, dialog.getListView().getCheckedItemPosition());
        press(dialog, AlertDialog.BUTTON_NEUTRAL);
        assertEquals("en-US", PreferenceStore.INSTANCE.getString(app, "pref_language", null));
    }

    @Test
    public void pitchDialogWhenEngineAcceptedElseTtsSettings() {
        SettingsActivity activity = start();
        // With the pitch result SUCCESS, row 3 opens its dialog. With the speed result ERROR, row
        // 4 sends the user to the engine's own settings.
        TtsPreferences.Companion.setPitchResult(TextToSpeech.SUCCESS);
        TtsPreferences.Companion.setSpeedResult(TextToSpeech.ERROR);
        AlertDialog dialog = clickRow(activity, 3);
        SeekBar bar = dialog.findViewById(R.id.seekBar);
        assertEquals(4, bar.getProgress());
        bar.setProgress(7);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        // The dialog opens at progress 4, and progress 7 stores 1.75. Both the default 1.0 at
        // progress 4 and 1.75 at 7 fit a quarter per step.
        assertEquals(1.75f, PreferenceStore.INSTANCE.getFloat(app, "pref_pitch", 0f), 0f);

        press(clickRow(activity, 3), AlertDialog.BUTTON_NEUTRAL);
        assertEquals(1.0f, PreferenceStore.INSTANCE.getFloat(app, "pref_pitch", 0f), 0f);

        clickRow(activity, 4);
        assertEquals("com.android.settings.TTS_SETTINGS",
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void cacheUsageShowsSizeAndClearEmptiesIt() throws IOException {
        File blob = new File(app.getCacheDir(), "blob");
        try (FileOutputStream out = new FileOutputStream(blob)) {
            // 1536 bytes is shown as 1.5 KB, since 1536 / 1024 = 1.5.
            out.write(new byte[1536]);
        }
        SettingsActivity activity = start();
        AlertDialog dialog = clickRow(activity, 5);
        assertEquals("Size: 1.5 KB", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // The neutral button deletes the cache contents, including this file.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertSnackbar(activity, "Cleared Successfully!");
        assertFalse(blob.exists());
        assertResult(activity, Activity.RESULT_OK);
    }

    @Test
    public void systemSettingsRowsOpenTheirScreens() {
        SettingsActivity activity = start();
        // Rows 6 to 8 only start system screens, so the result stays RESULT_CANCELED.
        clickRow(activity, 6);
        assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        clickRow(activity, 7);
        assertEquals(Settings.ACTION_SOUND_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        clickRow(activity, 8);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals(Uri.parse("package:com.quadetec.talk"), details.getData());
        assertResult(activity, Activity.RESULT_CANCELED);
    }
}
