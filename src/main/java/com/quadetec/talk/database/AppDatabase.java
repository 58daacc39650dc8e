/*
 * Keeps one process-wide Room database named "DB_talk" and moves users of schema versions 1 to 4
 * onto version 5. Companion.getInstance builds the database on its first call under a shared lock
 * and stores it in a volatile static field, so later calls from any thread get the same object.
 * Each migration runs the same three steps in order: upgradeSettings copies the old settings row
 * into TtsPreferences and drops the old tables, then the texts and tags tables are created empty.
 * A start version with no registered migration falls back to Room's destructive rebuild.
 */
package com.quadetec.talk.database;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;

import app.database.dao.TagDao;
import app.database.dao.TextDao;

import androidx.room.RoomDatabase;

import kotlin.jvm.internal.Reflection;

import preferences.TtsPreferences;

import androidx.sqlite.db.SupportSQLiteDatabase;

public abstract class AppDatabase extends RoomDatabase {

    public static final Companion Companion = new Companion();

    /**
     * Resolved through Kotlin reflection to the class's simple name and used as the log tag when a
     * migration starts.
     */
    private static final String TAG = Reflection.getOrCreateKotlinClass(AppDatabase.class).getSimpleName();

    /**
     * Volatile so a thread that reads a non-null reference outside the lock also sees the fully
     * built database; it is written only through setInstance.
     */
    private static volatile AppDatabase instance;

    /**
     * Monitor that serialises the first build in Companion.getInstance; getLock hands it out.
     */
    private static final Object LOCK = new Object();

    /**
     * Each migration goes straight to version 5, so Room needs a single step whatever the start
     * version; the number passed on picks the query used to read the old settings.
     */
    private static final androidx.room.migration.Migration MIGRATION_1_5 = new androidx.room.migration.Migration(1, 5) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Settings are read before the new tables are created, and upgradeSettings drops the
            // old tables at its end.
            Companion.upgradeSettings(database, 1);
            Companion.createTextsTableIfNeeded(database, 1);
            Companion.createTagsTableIfNeeded(database, 1);
        }
    };

    private static final androidx.room.migration.Migration MIGRATION_2_5 = new androidx.room.migration.Migration(2, 5) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Companion.upgradeSettings(database, 2);
            Companion.createTextsTableIfNeeded(database, 2);
            Companion.createTagsTableIfNeeded(database, 2);
        }
    };

    private static final androidx.room.migration.Migration MIGRATION_3_5 = new androidx.room.migration.Migration(3, 5) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Companion.upgradeSettings(database, 3);
            Companion.createTextsTableIfNeeded(database, 3);
            Companion.createTagsTableIfNeeded(database, 3);
        }
    };

    private static final androidx.room.migration.Migration MIGRATION_4_5 = new androidx.room.migration.Migration(4, 5) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Companion.upgradeSettings(database, 4);
            Companion.createTextsTableIfNeeded(database, 4);
            Companion.createTagsTableIfNeeded(database, 4);
        }
    };

    private static final AppDatabaseCallback CALLBACK = new AppDatabaseCallback();

    /**
     * Adds nothing to Room's default onCreate; it is registered on the builder, so Room calls it
     * when the database file is first created.
     */
    private static final class AppDatabaseCallback extends RoomDatabase.Callback {
        @Override
        public void onCreate(SupportSQLiteDatabase db) {
            super.onCreate(db);
        }
    }

    /**
     * Room supplies the body; AppDatabase_Impl builds each DAO lazily, once per database object.
     */
    public abstract TextDao getTextDao();

    public abstract TagDao getTagDao();

    /**
     * Holds the build and migration helpers; the constructor is private, so it is reached only
     * through the static Companion field.
     */
    public static final class Companion {

        private Companion() {
        }

        /**
         * The first read skips the lock on the common path, and the second read inside the lock
         * stops two threads racing on the first call from building two databases. Example: threads
         * A and B both see null, A builds and stores, B then takes the lock, sees A's instance and
         * returns it.
         */
        public final AppDatabase getInstance(Context context) throws NoSuchMethodException, InvocationTargetException {
            AppDatabase tempInstance = AppDatabase.getInstance();
            if (tempInstance == null) synchronized (AppDatabase.getLock()) {
                tempInstance = AppDatabase.getInstance();
                if (tempInstance == null) {
                    tempInstance = buildDatabase(context);
                    AppDatabase.setInstance(tempInstance);
                }
            }
            return tempInstance;
        }

        private AppDatabase buildDatabase(final Context context) throws NoSuchMethodException, InvocationTargetException {
            // The application context is used so the singleton holds no reference to the caller's
            // Activity or Service context.
            Context applicationContext = context.getApplicationContext();
            // fallbackToDestructiveMigration makes Room drop and recreate the tables, losing their
            // rows, when no registered migration leads from the stored version to 5, for example a
            // file at version 0.
            return androidx.room.Room
                    .databaseBuilder(applicationContext, AppDatabase.class, "DB_talk")
                    .addMigrations(
                            AppDatabase.getMigration1To5(),
                            AppDatabase.getMigration2To5(),
                            AppDatabase.getMigration3To5(),
                            AppDatabase.getMigration4To5())
                    .fallbackToDestructiveMigration()
                    .addCallback(AppDatabase.getCallback())
                    .build();
        }

        // Carries the settings of the old tables over to the preferences, then drops the old tables.
        private void upgradeSettings(final SupportSQLiteDatabase database, final int oldVersion) {
            String tag = AppDatabase.getTag();
            Log.e(tag, "Upgrading database from version " + oldVersion + " to 5 ...");

            // These defaults are applied unchanged for version 1, which has no settings to read,
            // and hardPlay stays "" for versions 2 and 3, which do not store it.
            int fontSize = 19;
            int settingId = 0;
            float pitch = 1.0f;
            float speed = 1.0f;
            String language_code = "en-US";
            String lastText = "";
            String awake = "awake_no";
            String hardPlay = "";

            TtsPreferences.Companion settings = TtsPreferences.Companion;

            // Both flags are set before the switch, so they hold even when the old settings table
            // is empty and nothing else is applied.
            settings.setHasSavedSettings(true);
            settings.setPreviousDatabaseVersion(oldVersion);

            switch (oldVersion) {
                case 1: {
                    applySettings(settingId, fontSize, pitch, speed, language_code, lastText, awake, hardPlay);
                }
                break;
                case 2: {
                    // The settings row is joined to its language and text rows, and the values are
                    // read by position, so the order of the select list must match the getters
                    // below.
                    String tempQuery = "SELECT table_settings.setting_id, table_texts.text_code, table_settings.pitch, table_settings.speed, table_languages.language_code, table_settings.last_text, table_settings.stay_awake FROM table_settings, table_languages, table_texts WHERE table_settings.language_id = table_languages.language_id AND table_settings.text_id = table_texts.text_id ";
                    Cursor cursor = database.query(tempQuery);
                    // Only the first row is used; an empty result skips applySettings and leaves
                    // those preferences untouched.
                    if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
                        settingId = cursor.getInt(0);
                        fontSize = cursor.getInt(1);
                        pitch = cursor.getFloat(2);
                        speed = cursor.getFloat(3);
                        language_code = unquote(cursor.getString(4));
                        lastText = unquote(cursor.getString(5));
                        awake = unquote(cursor.getString(6));
                        applySettings(settingId, fontSize, pitch, speed, language_code, lastText, awake, hardPlay);
                    }
                    // The cursor is closed outside the if, so a cursor with no rows is released
                    // too.
                    if (cursor != null) cursor.close();
                }
                break;
                case 3: {
                    // SELECT * depends on the table's own column order matching indexes 0 to 6.
                    String tempQuery = "SELECT  * FROM table_talk_settings";
                    Cursor cursor = database.query(tempQuery);
                    if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
                        settingId = cursor.getInt(0);
                        fontSize = cursor.getInt(1);
                        pitch = cursor.getFloat(2);
                        speed = cursor.getFloat(3);
                        language_code = unquote(cursor.getString(4));
                        lastText = unquote(cursor.getString(5));
                        awake = unquote(cursor.getString(6));
                        applySettings(settingId, fontSize, pitch, speed, language_code, lastText, awake, hardPlay);
                    }
                    if (cursor != null) cursor.close();
                }
                break;
                case 4: {
                    String tempQuery = "SELECT  * FROM table_settings_v_03";
                    Cursor cursor = database.query(tempQuery);
                    if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
                        settingId = cursor.getInt(0);
                        fontSize = cursor.getInt(1);
                        pitch = cursor.getFloat(2);
                        speed = cursor.getFloat(3);
                        language_code = unquote(cursor.getString(4));
                        lastText = unquote(cursor.getString(5));
                        awake = unquote(cursor.getString(6));
                        // Only the version 4 table has an eighth column, which is read as
                        // hardPlay.
                        hardPlay = unquote(cursor.getString(7));
                        applySettings(settingId, fontSize, pitch, speed, language_code, lastText, awake, hardPlay);
                    }
                    if (cursor != null) cursor.close();
                }
                break;
            }

            // Every legacy table name is dropped, whatever the version; IF EXISTS lets each drop
            // pass for tables that a given version never had.
            database.execSQL("DROP TABLE IF EXISTS table_texts");
            database.execSQL("DROP TABLE IF EXISTS table_languages");
            database.execSQL("DROP TABLE IF EXISTS table_settings");
            database.execSQL("DROP TABLE IF EXISTS table_talk_settings");
            database.execSQL("DROP TABLE IF EXISTS table_settings_v_03");
        }

        /**
         * Writes seven of the values into the shared TtsPreferences companion, one setter each.
         */
        private void applySettings(int id, int fontSize, float pitch, float speed, String lang, String lastText, String awake, String hardPlay) {
            TtsPreferences.Companion settings = TtsPreferences.Companion;
            settings.setFontSize(fontSize);
            settings.setPitch(pitch);
            settings.setSpeed(speed);
            settings.setLanguage(lang);
            settings.setLastText(lastText);
            settings.setAwake(awake);
            settings.setHardPlay(hardPlay);
        }

        private void createTextsTableIfNeeded(final SupportSQLiteDatabase database, int oldVersion) {
            // The four migrations here pass 1 to 4, so this always creates the table. Its columns,
            // types, NOT NULL flags and primary key match what AppDatabase_Impl checks when it
            // opens the database.
            if (oldVersion == 1 || oldVersion == 2 || oldVersion == 3 || oldVersion == 4) {
                String tempQuery = "CREATE TABLE table_texts_room (text_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, text_title TEXT NOT NULL, text_detail TEXT NOT NULL, text_created_on INTEGER NOT NULL);";
                database.execSQL(tempQuery);
            }
        }

        private void createTagsTableIfNeeded(final SupportSQLiteDatabase database, int oldVersion) {
            // Same version test as for the texts table, so the tags table is created during every
            // migration here.
            if (oldVersion == 1 || oldVersion == 2 || oldVersion == 3 || oldVersion == 4) {
                String tempQuery = "CREATE TABLE table_tags_room (tag_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, tag_text TEXT NOT NULL, tag_created_on INTEGER NOT NULL);";
                database.execSQL(tempQuery);
            }
        }

        // Turns doubled single quotes back into single ones; null or empty gives "".
        private String unquote(String s) {
            // Example: "it''s" becomes "it's", and both null and "" give "".
            return (s != null && !s.isEmpty()) ?
                    s.replace("''", "'") :
                    "";
        }
    }

    /**
     * Plain read of the static field: null until Companion.getInstance(Context) builds the
     * database for the first time.
     */
    public static AppDatabase getInstance() {
        return instance;
    }

    /**
     * Called only by Companion.getInstance, while it holds LOCK.
     */
    public static void setInstance(AppDatabase instance) {
        AppDatabase.instance = instance;
    }

    public static Object getLock() {
        return LOCK;
    }

    /**
     * Accessors for the four migration objects, read by buildDatabase.
     */
    public static androidx.room.migration.Migration getMigration1To5() {
        return MIGRATION_1_5;
    }

    public static androidx.room.migration.Migration getMigration2To5() {
        return MIGRATION_2_5;
    }

    public static androidx.room.migration.Migration getMigration3To5() {
        return MIGRATION_3_5;
    }

    public static androidx.room.migration.Migration getMigration4To5() {
        return MIGRATION_4_5;
    }

    /**
     * Hands the shared callback to the builder.
     */
    public static AppDatabaseCallback getCallback() {
        return CALLBACK;
    }

    public static String getTag() {
        return TAG;
    }

}
