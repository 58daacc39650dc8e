/*
 * Tests write a DB_talk file by hand in the layout of versions 1 to 4, using SQLiteDatabase with
 * the user version set, then open it through AppDatabase. Each upgrade must reach version 5 with
 * just the two Room tables whose names start with "table", and the old settings must land in
 * TtsPreferences along with the version they came from. setUp resets every TtsPreferences value
 * that is checked, so a passing value can only come from the migration; tearDown closes the
 * database. The last test follows those settings through MainActivity into PreferenceStore and
 * checks that later changes survive saving a new text.
 */
package com.quadetec.talk.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.quadetec.talk.AppTestSupport;
import com.quadetec.talk.R;
import com.quadetec.talk.activities.MainActivity;
import com.quadetec.talk.components.PreferenceStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import preferences.TtsPreferences;
import viewmodel.TextViewModel;

/** DB_talk files of the old versions, made with the old SQL the migration reads, open at version 5. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {

    private static final TtsPreferences.Companion PREFS = TtsPreferences.Companion;

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Each preference is reset to a value no test expects, so a stale value from an earlier
        // test cannot pass.
        PREFS.setHasSavedSettings(false);
        PREFS.setPreviousDatabaseVersion(0);
        PREFS.setFontSize(0);
        PREFS.setPitch(0f);
        PREFS.setSpeed(0f);
        PREFS.setLanguage("");
        PREFS.setLastText("");
        PREFS.setAwake("");
        PREFS.setHardPlay("");
    }

    @After
    public void tearDown() {
        AppTestSupport.closeDatabase();
    }

    @Test
    public void version2JoinsSettingsLanguageAndText() throws Exception {
        SQLiteDatabase old = oldDatabase(2);
        // Version 2 keeps font size and language in separate tables joined by id: text_id 5 gives
        // text_code 22 and language_id 3 gives "fr-FR".
        old.execSQL("CREATE TABLE table_settings (setting_id INTEGER PRIMARY KEY, text_id INTEGER, pitch REAL, speed REAL, language_id INTEGER, last_text TEXT, stay_awake TEXT)");
        old.execSQL("CREATE TABLE table_languages (language_id INTEGER PRIMARY KEY, language_code TEXT)");
        old.execSQL("CREATE TABLE table_texts (text_id INTEGER PRIMARY KEY, text_code INTEGER)");
        old.execSQL("INSERT INTO table_languages VALUES (?, ?)", new Object[]{2, "de-DE"});
        old.execSQL("INSERT INTO table_languages VALUES (?, ?)", new Object[]{3, "fr-FR"});
        old.execSQL("INSERT INTO table_texts VALUES (?, ?)", new Object[]{5, 22});
        old.execSQL("INSERT INTO table_settings VALUES (?, ?, ?, ?, ?, ?, ?)",
                new Object[]{1, 5, 1.5, 0.75, 3, "it''s me", "awake_yes"});
        old.close();

        assertUpgraded(2);
        // Version 2 has no hard_play column, so that setting stays empty.
        assertSettings(22, 1.5f, 0.75f, "fr-FR", "it's me", "awake_yes", "");
    }

    @Test
    public void version3ReadsTalkSettings() throws Exception {
        version3File("don''t ''stop''");

        assertUpgraded(3);
        assertSettings(24, 0.5f, 2.0f, "es-ES", "don't 'stop'", "awake_yes", "");
    }

    @Test
    public void version4ReadsEightColumns() throws Exception {
        SQLiteDatabase old = oldDatabase(4);
        // Version 4 stores the language code inline and adds hard_play, for eight columns.
        old.execSQL("CREATE TABLE table_settings_v_03 (setting_id INTEGER PRIMARY KEY, text_id INTEGER, pitch REAL, speed REAL, language_code TEXT, last_text TEXT, stay_awake TEXT, hard_play TEXT)");
        old.execSQL("INSERT INTO table_settings_v_03 VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{1, 26, 1.25, 1.75, "en-GB", "Hello", "awake_no", "hard_yes"});
        old.close();

        assertUpgraded(4);
        assertSettings(26, 1.25f, 1.75f, "en-GB", "Hello", "awake_no", "hard_yes");
    }

    @Test
    public void version1StoresDefaults() throws Exception {
        // A version 1 file holds no tables, so the expected values are the defaults: 19, 1.0, 1.0,
        // "en-US", "awake_no".
        oldDatabase(1).close();

        assertUpgraded(1);
        assertSettings(19, 1.0f, 1.0f, "en-US", "", "awake_no", "");
    }

    @Test
    public void mainActivityStoresUpgradedSettingsOnce() throws Exception {
        version3File("Hola");

        // MainActivity copies the settings once both counts arrive (Room reads them off the main thread).
        MainActivity main = AppTestSupport.startMain(null);
        PreferenceStore store = PreferenceStore.INSTANCE;
        assertEquals(24, store.getInt(app, "pref_font_size", 0));
        EditText editor = main.findViewById(R.id.editText);
        // The editor's size is in pixels: 24 sp times scaledDensity.
        assertEquals(24f * main.getResources().getDisplayMetrics().scaledDensity, editor.getTextSize(), 0.01f);
        assertEquals(0.5f, store.getFloat(app, "pref_pitch", 0f), 0f);
        assertEquals(2.0f, store.getFloat(app, "pref_speed", 0f), 0f);
        assertEquals("es-ES", store.getString(app, "pref_language", null));
        assertEquals("Hola", store.getString(app, "pref_last_text", null));
        assertEquals("awake_yes", store.getString(app, "pref_awake", null));

        // A setting changed later (as Settings stores it) stays when saving a text makes the count emit again.
        store.putFloat(app, "pref_pitch", 1.5f);
        store.putInt(app, "pref_font_size", 30);
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        editor.setText("A text to keep");
        ((BottomAppBar) main.findViewById(R.id.bottomAppBar)).getMenu().performIdentifierAction(R.id.action_save_text, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.autoCompleteText)).setText("Saved");
        dialog.findViewById(R.id.buttonYes).performClick();
        LiveData<Integer> count = new ViewModelProvider(main).get(TextViewModel.class).getTextCount();
        // The save runs off the main thread, so the test waits until the text count reaches 1.
        AppTestSupport.runUntil(() -> Integer.valueOf(1).equals(count.getValue()));
        assertEquals(Integer.valueOf(1), count.getValue());
        // The pitch and font size changed before the save must still hold after the count emits
        // again.
        assertEquals(1.5f, store.getFloat(app, "pref_pitch", 0f), 0f);
        assertEquals(30, store.getInt(app, "pref_font_size", 0));
    }

    private void version3File(String lastText) {
        SQLiteDatabase old = oldDatabase(3);
        old.execSQL("CREATE TABLE table_talk_settings (setting_id INTEGER PRIMARY KEY, text_id INTEGER, pitch REAL, speed REAL, language_code TEXT, last_text TEXT, stay_awake TEXT)");
        old.execSQL("INSERT INTO table_talk_settings VALUES (?, ?, ?, ?, ?, ?, ?)",
                new Object[]{1, 24, 0.5, 2.0, "es-ES", lastText, "awake_yes"});
        old.close();
    }

    private SQLiteDatabase oldDatabase(int version) {
        File file = app.getDatabasePath("DB_talk");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The user version is what the app's open helper reads as the old version to migrate from;
        // callers close the database.
        db.setVersion(version);
        return db;
    }

    /** Opens DB_talk through the app and checks version 5, both new tables and no old table. */
    private void assertUpgraded(int oldVersion) throws Exception {
        SupportSQLiteDatabase db = AppDatabase.Companion.getInstance(app).getOpenHelper().getWritableDatabase();
        assertEquals(5, db.getVersion());
        List<String> tables = new ArrayList<>();
        // The name filter keeps the app's own tables and leaves out sqlite_master's other entries
        // such as Room's bookkeeping table.
        try (Cursor cursor = db.query("SELECT name FROM sqlite_master WHERE type = 'table' AND name LIKE 'table%' ORDER BY name")) {
            while (cursor.moveToNext()) tables.add(cursor.getString(0));
        }
        assertEquals(List.of("table_tags_room", "table_texts_room"), tables);
        // The migration must mark the settings as saved and record the version it read.
        assertTrue(PREFS.getHasSavedSettings());
        assertEquals(oldVersion, PREFS.getPreviousDatabaseVersion());
    }

    private static void assertSettings(int fontSize, float pitch, float speed, String language, String lastText,
                                       String awake, String hardPlay) {
        assertEquals(fontSize, PREFS.getFontSize());
        assertEquals(pitch, PREFS.getPitch(), 0f);
        assertEquals(speed, PREFS.getSpeed(), 0f);
        assertEquals(language, PREFS.getLanguage());
        assertEquals(lastText, PREFS.getLastText());
        assertEquals(awake, PREFS.getAwake());
        assertEquals(hardPlay, PREFS.getHardPlay());
    }
}
