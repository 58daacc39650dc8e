package com.quadetec.talk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.navigation.NavigationView;
import com.quadetec.talk.activities.MainActivity;
import com.quadetec.talk.database.AppDatabase;

import preferences.TtsPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the app's tests share: starting the editor, running the looper, reading snackbars. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Runs the main looper while background work (Room, the player) posts to it. */
    public static void runUntil(BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the editor as the launcher, or with the given intent, and waits until it is set up. */
    public static MainActivity startMain(Intent intent) {
        Intent start = (intent != null ? intent : new Intent(Intent.ACTION_MAIN))
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        // The first frame is held back until the stored settings are applied.
        View content = main.findViewById(android.R.id.content);
        runUntil(() -> !content.getViewTreeObserver().dispatchOnPreDraw());
        return main;
    }

    /** Opens an item of the editor's drawer as a user does; returns the intent it started. */
    public static Intent openFromDrawer(MainActivity main, int itemId) {
        while (shadowOf(main).getNextStartedActivity() != null) ;
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(itemId, 0);
        // The drawer starts closing before the screen opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        return shadowOf(main).getNextStartedActivity();
    }

    /** The text of the snackbar the activity shows next, or null; each one is read once. */
    public static String snackbarText(Activity activity) {
        View root = activity.getWindow().getDecorView();
        View text = find(root, com.google.android.material.R.id.snackbar_text);
        // A snackbar is added to its parent by a later task of the main looper.
        for (int i = 0; text == null && i < 10; i++) {
            shadowOf(Looper.getMainLooper()).runToNextTask();
            text = find(root, com.google.android.material.R.id.snackbar_text);
        }
        if (text == null) return null;
        text.setId(View.NO_ID);
        forgetShownSnackbar();
        return ((TextView) text).getText().toString();
    }

    /**
     * The snackbar manager holds a snackbar queued behind the one showing only weakly, so it may
     * be collected before its turn; once read (or at a test's end), the one showing is forgotten
     * and the next one shows at once.
     */
    private static void forgetShownSnackbar() {
        Object snackbars = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(
                AppTestSupport.class.getClassLoader(), "com.google.android.material.snackbar.SnackbarManager"),
                "getInstance");
        ReflectionHelpers.setField(snackbars, "currentSnackbar", null);
    }

    /** Clicks the action of the newest snackbar. */
    public static void clickSnackbarAction(Activity activity) {
        find(activity.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_action).performClick();
    }

    private static View find(View view, int id) {
        if (view.getId() == id) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Forgets the database and the settings held in memory by an earlier test, as a new process
     * would: each test has its own files. The view model factory that MainActivity asks for keeps
     * its first Application (and so that test's data folder) in a static field, so it goes too, as
     * does the snackbar still showing.
     */
    public static void closeDatabase() {
        AppDatabase db = AppDatabase.getInstance();
        if (db != null) db.close();
        AppDatabase.setInstance(null);
        TtsPreferences.Companion.setHasSavedSettings(false);
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        forgetShownSnackbar();
    }
}
