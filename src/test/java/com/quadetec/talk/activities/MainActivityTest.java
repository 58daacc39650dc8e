/*
 * Robolectric tests drive the editor screen through its speak button, toolbar, bottom bar, drawer,
 * dialogs and back press. Shadows stand in for the speech engine, storage, dialogs and started
 * activities. setUp registers US English and mounted storage before any test calls start. start
 * builds the activity, takes the engine it created and reports a successful init. Most assertions
 * then read snackbar texts, icon resource ids, stored preferences, or the intents the activity
 * queued. tearDown closes the database after each test.
 */
package com.quadetec.talk.activities;

import static com.quadetec.talk.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.navigation.NavigationView;
import com.quadetec.talk.R;
import com.quadetec.talk.components.FileUtils;
import com.quadetec.talk.components.PreferenceStore;
import com.quadetec.talk.database.AppDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;

import model.WebModel;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Both fields are set only by start, so every test calls start before it uses the helpers
     * below.
     */
    private MainActivity main;
    private TextToSpeech tts;

    @Before
    public void setUp() {
        // Only US English is registered as available. The unsupported-language test relies on its
        // xx-YY tag being absent.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        closeDatabase();
    }

    /**
     * The shadow engine only stores the init listener, so the test calls onInit itself. A second
     * call to start replaces both fields with a new activity and engine.
     */
    private void start(Intent intent) {
        main = startMain(intent);
        tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    private EditText editor() {
        return main.findViewById(R.id.editText);
    }

    private View speakButton() {
        return main.findViewById(R.id.speakButton);
    }

    private void bottomBar(int itemId) {
        ((BottomAppBar) main.findViewById(R.id.bottomAppBar)).getMenu().performIdentifierAction(itemId, 0);
    }

    private Intent drawer(int itemId) {
        return openFromDrawer(main, itemId);
    }

    /**
     * Compares icons by the resource id the drawable was created from. The cast fails if the view
     * is not an ImageView.
     */
    private int icon(View view) {
        return shadowOf(((android.widget.ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /**
     * Opens a save dialog from the given bottom bar item, types the title and presses Yes. The
     * dialog is returned so callers can check whether validation kept it open.
     */
    private Dialog saveDialog(int itemId, String title) {
        bottomBar(itemId);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.autoCompleteText)).setText(title);
        dialog.findViewById(R.id.buttonYes).performClick();
        return dialog;
    }

    @Test
    public void startRestoresLastTextAndSettingsAndTakesSharedText() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // These values are stored before start, so they are what the editor reads as it starts.
        PreferenceStore.INSTANCE.putString(app, "pref_last_text", "Kept from last time");
        PreferenceStore.INSTANCE.putInt(app, "pref_font_size", 25);
        PreferenceStore.INSTANCE.putString(app, "pref_awake", "awake_yes");
        start(null);
        assertEquals("Kept from last time", editor().getText().toString());
        // getTextSize is in pixels. Dividing by scaledDensity gives back the stored 25 sp, within
        // 0.01.
        assertEquals(25f, editor().getTextSize() / main.getResources().getDisplayMetrics().scaledDensity, 0.01f);
        assertNotEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The first frame waits until the stored settings are applied.
        assertFalse(main.findViewById(android.R.id.content).getViewTreeObserver().dispatchOnPreDraw());

        // The shared text replaces the text restored from the preference.
        start(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Shared in"));
        assertEquals("Shared in", editor().getText().toString());
    }

    @Test
    public void speakButtonSpeaksTrimmedTextAndStops() throws Exception {
        start(null);
        editor().setText("");
        speakButton().performClick();
        assertEquals("Please write something!", snackbarText(main));
        // 4001 characters is one more than the 4000-character limit the snackbar reports.
        editor().setText(String.join("", Collections.nCopies(4001, "a")));
        speakButton().performClick();
        assertEquals("Text must not be greater than 4000 characters.", snackbarText(main));

        // The padding is trimmed before speaking, and the button shows the pause icon while speech
        // runs.
        editor().setText("  Hello there  ");
        speakButton().performClick();
        assertEquals("Hello there", shadowOf(tts).getLastSpokenText());
        assertEquals(R.mipmap.ic_pause_white_48dp, icon(speakButton()));
        speakButton().performClick();
        assertTrue(shadowOf(tts).isStopped());
        assertEquals(R.mipmap.ic_play_arrow_white_48dp, icon(speakButton()));

        // The engine reports progress on its own thread; the editor changes on the main thread.
        speakButton().performClick();
        assertEquals(R.mipmap.ic_pause_white_48dp, icon(speakButton()));
        // get() waits for the other thread to finish onDone. The icon still shows pause
        // afterwards, because the change is only posted to the main looper until idle runs it.
        Executors.newSingleThreadExecutor().submit(
                () -> shadowOf(tts).getUtteranceProgressListener().onDone("utterance_id_speak")).get();
        assertEquals(R.mipmap.ic_pause_white_48dp, icon(speakButton()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.mipmap.ic_play_arrow_white_48dp, icon(speakButton()));
    }

    @Test
    public void unsupportedLanguageIsNotSpoken() {
        // xx-YY was never registered as available, so the language check fails and nothing reaches
        // the engine.
        PreferenceStore.INSTANCE.putString(RuntimeEnvironment.getApplication(), "pref_language", "xx-YY");
        start(null);
        editor().setText("Hello");
        speakButton().performClick();
        assertEquals("This language is not supported!", snackbarText(main));
        assertNull(shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void toolbarActionClearsWithUndoOrStartsVoiceInput() {
        start(null);
        editor().setText("Some words");
        // With text present, the action clears the editor and offers undo, and the snackbar action
        // restores the old text.
        shadowOf(main).clickMenuItem(R.id.action_speak);
        assertEquals("", editor().getText().toString());
        assertEquals("Text cleared!", snackbarText(main));
        clickSnackbarAction(main);
        assertEquals("Some words", editor().getText().toString());

        // Spaces alone count as no text, so the same action starts speech recognition instead.
        editor().setText("   ");
        shadowOf(main).clickMenuItem(R.id.action_speak);
        Intent voice = shadowOf(main).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());
        ArrayList<String> results = new ArrayList<>(java.util.Arrays.asList("first match", "second"));
        // Only the first of the returned matches goes into the editor.
        shadowOf(main).receiveResult(voice, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, results));
        assertEquals("first match", editor().getText().toString());

        // From the save dialog's icon, the spoken words fill the title field.
        bottomBar(R.id.action_save_text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The icon in the dialog starts recognition again, and this time the result fills the
        // title field rather than the editor.
        dialog.findViewById(R.id.viewClick).performClick();
        voice = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(voice, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, results));
        assertEquals("first match", ((TextView) dialog.findViewById(R.id.autoCompleteText)).getText().toString());
    }

    @Test
    public void shareAndSaveTextFromBottomBar() throws Exception {
        start(null);
        editor().setText(" A text to keep ");
        bottomBar(R.id.action_share_text);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps the share intent, which carries the trimmed text.
        assertEquals("A text to keep", shared.getStringExtra(Intent.EXTRA_TEXT));

        // A title of spaces counts as empty, so the required-field error shows and the dialog
        // stays open.
        Dialog dialog = saveDialog(R.id.action_save_text, "  ");
        EditText title = dialog.findViewById(R.id.autoCompleteText);
        assertTrue(dialog.isShowing());
        assertEquals("This field is required", title.getError().toString());
        String longTitle = String.join("", Collections.nCopies(53, "t"));
        title.setText(longTitle);
        // The counter shows 50 minus the length: 53 characters give -3, and the 8 characters of My
        // title give 42.
        assertEquals("-3", ((TextView) dialog.findViewById(R.id.textViewLimit)).getText().toString());
        dialog.findViewById(R.id.buttonYes).performClick();
        assertEquals("Max. 50 characters", title.getError().toString());
        assertTrue(dialog.isShowing());

        title.setText("My title");
        assertEquals("42", ((TextView) dialog.findViewById(R.id.textViewLimit)).getText().toString());
        long before = System.currentTimeMillis();
        dialog.findViewById(R.id.buttonYes).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Saved Successfully!", snackbarText(main));
        AppDatabase db = AppDatabase.Companion.getInstance(main);
        String[] row = new String[3];
        // The query returns false while the table is still empty, so runUntil keeps checking until
        // the saved row can be read.
        runUntil(() -> {
            try (android.database.Cursor c = db.getOpenHelper().getReadableDatabase().query(
                    "SELECT text_title, text_detail, text_created_on FROM table_texts_room")) {
                if (!c.moveToFirst()) return false;
                for (int i = 0; i < 3; i++) row[i] = c.getString(i);
                return true;
            }
        });
        assertEquals("My title", row[0]);
        assertEquals("A text to keep", row[1]);
        // The creation time is stored as milliseconds and must not be earlier than the moment
        // before the click.
        assertTrue(Long.parseLong(row[2]) >= before);
    }

    @Test
    public void saveSpeechWritesFileRefusesExistingAndCancelDeletesIt() {
        start(null);
        editor().setText("Speak this into a file");
        saveDialog(R.id.action_save_speech, "memo");
        assertEquals("Save Successfully!", snackbarText(main));
        File file = new File(FileUtils.Companion.getRecordingPath(main, "memo"));
        // Recordings go to a Music folder as a .wav named after the title.
        assertTrue(file.getPath().endsWith("/Music/memo.wav"));
        assertEquals(file, shadowOf(tts).getLastSynthesizeToFile());
        assertTrue(file.exists());

        // A second save under the same title is refused rather than overwriting memo.wav.
        saveDialog(R.id.action_save_speech, "memo");
        assertEquals("Speech already exists!", snackbarText(main));

        // The engine is still writing a second file when the user cancels it.
        saveDialog(R.id.action_save_speech, "second");
        File second = new File(FileUtils.Companion.getRecordingPath(main, "second"));
        UtteranceProgressListener progress = shadowOf(tts).getUtteranceProgressListener();
        // onStart marks the second file as being written. The listener taken here is the one the
        // third save reports to later.
        progress.onStart("utterance_id_speech");
        // While a file is being written, back shows a waiting snackbar and does not finish.
        main.getOnBackPressedDispatcher().onBackPressed();
        assertEquals("Please wait, the speech is being saved on SD Card.", snackbarText(main));
        assertFalse(main.isFinishing());
        clickSnackbarAction(main);
        // A new save may start before the cancelled one ends; only the cancelled file goes.
        saveDialog(R.id.action_save_speech, "third");
        File third = new File(FileUtils.Companion.getRecordingPath(main, "third"));
        // One onDone with the shared utterance id deletes only the cancelled file. Both the first
        // file and the third, saved after the cancel, remain.
        progress.onDone("utterance_id_speech");
        assertFalse(second.exists());
        assertTrue(file.exists());
        assertTrue(third.exists());
    }

    @Test
    public void backSavesLastTextAndCloses() {
        start(null);
        editor().setText("  Remember me ");
        // Back stores the trimmed editor text as the last text and finishes the activity.
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(main.isFinishing());
        assertEquals("Remember me",
                PreferenceStore.INSTANCE.getString(main, "pref_last_text", ""));
    }

    @Test
    public void notificationPermissionIsAskedAndDenialOpensAppSettings() {
        start(null);
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);
        // Discards the intent queued before the denial, so the next read returns the one the
        // dialog's button starts.
        shadowOf(main).getNextStartedActivity();
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The settings screen is started only after the main looper runs the posted work.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.quadetec.talk", settings.getDataString());
    }

    @Test
    public void drawerOpensEachScreenAndLink() {
        start(null);
        assertEquals(TextActivity.class.getName(), drawer(R.id.texts).getComponent().getClassName());
        assertEquals(SpeechActivity.class.getName(), drawer(R.id.speeches).getComponent().getClassName());
        assertEquals(SettingsActivity.class.getName(), drawer(R.id.settings).getComponent().getClassName());
        // The version item opens the About screen.
        assertEquals(AboutActivity.class.getName(), drawer(R.id.version).getComponent().getClassName());
        Intent policy = drawer(R.id.policy);
        assertEquals(WebPageActivity.class.getName(), policy.getComponent().getClassName());
        // The policy page travels as a serialized WebModel under the agr_web_model key.
        WebModel page = (WebModel) policy.getSerializableExtra("agr_web_model");
        assertEquals(main.getString(R.string.url_privacy_policy), page.getUrl());
        assertEquals(Intent.ACTION_CHOOSER, drawer(R.id.share_app).getAction());
        assertTrue(drawer(R.id.more_apps).getDataString().startsWith("https://play.google.com/store/apps/dev"));
        assertEquals("http://play.google.com/store/apps/details?id=com.quadetec.talk",
                drawer(R.id.rate_app).getDataString());

        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.donate_us, 0);
        // Without the store package, donating fails. The failure snackbar appears only after 250
        // ms of looper time pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals("Could not connect to server", snackbarText(main));

        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        // Once the store package is installed, rating uses a market URI and donating opens the
        // purchase screen with the donation type.
        shadowOf(main.getPackageManager()).installPackage(store);
        assertEquals("market://details?id=com.quadetec.talk", drawer(R.id.rate_app).getDataString());
        Intent donate = drawer(R.id.donate_us);
        assertEquals(PurchaseActivity.class.getName(), donate.getComponent().getClassName());
        assertEquals("purchase_donation", donate.getStringExtra("arg_type_purchase"));
    }
}
