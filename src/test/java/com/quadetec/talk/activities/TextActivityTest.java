/*
 * Robolectric tests of TextActivity over texts inserted through TextViewModel before MainActivity
 * opens the screen from its drawer. startWith seeds the database, then waits until the list shows
 * one row per title, or the single info row when there are none, and no syncing message. rows
 * measures and lays out the RecyclerView at a fixed size so the rows are present to read, and
 * waitUntil steps the main looper one task at a time so a Snackbar is not timed out by a moving
 * clock. main and request are kept so a picked text can be delivered back to MainActivity, and the
 * database is closed after each test.
 */
package com.quadetec.talk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.quadetec.talk.R;
import com.quadetec.talk.components.PreferenceStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.quadetec.talk.database.AppDatabase;
import entity.TextEntity;
import viewmodel.TextViewModel;

/** My Texts (issue 6): TextActivity over texts saved through the app's TextViewModel. */
@RunWith(RobolectricTestRunner.class)
public class TextActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void closeDatabase() {
        com.quadetec.talk.AppTestSupport.closeDatabase();
    }

    /**
     * Runs the main looper's due tasks one by one (never its clock, so a Snackbar stays) and
     * waits for the app's background work until the condition holds.
     */
    static void waitUntil(BooleanSupplier condition) {
        // Each round runs one due task or, when the looper is idle, sleeps 10 ms so background
        // database work can post its result; at most 500 rounds.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            if (looper.isIdle()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            } else {
                // runOneTask does not advance the looper clock, so timed dismissals never fire
                // during the wait.
                looper.runOneTask();
            }
        }
        assertTrue("condition not met", condition.getAsBoolean());
    }

    /** Texts shown by each row (title of a text row, message of an info row). */
    static List<String> rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Measured exactly at 480x4000 and laid out so RecyclerView creates the row views; 4000 px
        // is tall enough for the few rows these tests use.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(R.id.textViewTitle);
            // A row without a title view is the info row, read through its message view.
            if (text == null) text = row.findViewById(R.id.textViewInfoMessage);
            rows.add(text.getText().toString());
        }
        return rows;
    }

    static View row(Activity activity, int position) {
        // Called for its measure and layout, so the child at the position exists before it is
        // read.
        rows(activity);
        return ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildAt(position);
    }

    /** Waits for a Snackbar with this message in the activity's view tree. */
    static void assertSnackbar(Activity activity, String message) {
        waitUntil(() -> contains(activity.findViewById(R.id.coordinatorLayout), message));
    }

    private static boolean contains(View view, String message) {
        if (view instanceof TextView && message.contentEquals(((TextView) view).getText())) {
            return true;
        }
        // The list is skipped so an info row with the same text, such as "Found no data!", is not
        // taken for a Snackbar.
        if (view instanceof ViewGroup && !(view instanceof RecyclerView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (contains(group.getChildAt(i), message)) return true;
            }
        }
        return false;
    }

    private MainActivity main;
    private Intent request;

    private TextActivity startWith(String... titles) throws Exception {
        // Each title gets the text "<title> text to speak", stamped with the current time.
        TextViewModel viewModel = new TextViewModel(app);
        for (String title : titles) {
            viewModel.insert(new TextEntity(title, title + " text to speak", System.currentTimeMillis()));
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        request = com.quadetec.talk.AppTestSupport.openFromDrawer(main, R.id.texts);
        TextActivity activity = Robolectric.buildActivity(TextActivity.class, request).setup().get();
        // An empty database still shows one row, the "Found no data!" info row.
        int expected = titles.length == 0 ? 1 : titles.length;
        waitUntil(() -> rows(activity).size() == expected
                && !rows(activity).contains("Syncing... please wait!"));
        return activity;
    }

    private static String subtitle(TextActivity activity) {
        // String.valueOf yields "null" when no subtitle is set, so a comparison fails instead of
        // throwing.
        return String.valueOf(activity.getSupportActionBar().getSubtitle());
    }

    /** Clicks an item of the PopupMenu shown last (its list is the popup window's content). */
    private static void clickPopupItem(int position) {
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView();
        // The position doubles as the item id; idle then runs what the click posted.
        menu.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void answerLatestDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    @Test
    public void listsSortsAndPicksText() throws Exception {
        TextActivity activity = startWith("beta", "Alpha", "gamma");
        // The default order ignores case: "Alpha" comes before "beta".
        assertEquals(Arrays.asList("Alpha", "beta", "gamma"), rows(activity));
        assertEquals("Contain 3 items", subtitle(activity));

        shadowOf(activity).clickMenuItem(R.id.action_sort_alpha_z);
        waitUntil(() -> rows(activity).get(0).equals("gamma"));
        assertEquals(Arrays.asList("gamma", "beta", "Alpha"), rows(activity));
        // The chosen order is stored under "pref_text_sort".
        assertEquals("By name: Z to A", PreferenceStore.INSTANCE.getString(app, "pref_text_sort", null));

        // After Z to A, position 1 is "beta"; picking it finishes with RESULT_OK and 111 in
        // "arg_activity_code".
        row(activity, 1).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(111, shadowOf(activity).getResultIntent().getIntExtra("arg_activity_code", 0));
        // The result is fed back to MainActivity, whose editor must then hold beta's text, not its
        // title.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        assertEquals("beta text to speak",
                ((EditText) main.findViewById(R.id.editText)).getText().toString());
    }

    @Test
    public void emptyListSaysNoDataForSortAndDeleteAllAndBackCancels() throws Exception {
        TextActivity activity = startWith();
        assertEquals(Arrays.asList("Found no data!"), rows(activity));
        assertEquals("Contain 0 item", subtitle(activity));

        shadowOf(activity).clickMenuItem(R.id.action_sort_alpha_z);
        // Sorting an empty list still stores the order and shows a Snackbar instead of changing
        // rows.
        assertSnackbar(activity, "Found no data!");
        assertEquals("By name: Z to A", PreferenceStore.INSTANCE.getString(app, "pref_text_sort", null));

        shadowOf(activity).clickMenuItem(R.id.action_delete_all);
        // Delete all on an empty list shows no confirmation dialog.
        assertNull(ShadowDialog.getLatestDialog());

        activity.getOnBackPressedDispatcher().onBackPressed();
        // Back with no change reports RESULT_CANCELED, still with 111.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(111, shadowOf(activity).getResultIntent().getIntExtra("arg_activity_code", 0));
    }

    @Test
    public void longPressSharesText() throws Exception {
        TextActivity activity = startWith("Only");
        assertEquals("Contain 1 item", subtitle(activity));

        row(activity, 0).performLongClick();
        // Item 0 of the long-press popup shares; the sent EXTRA_TEXT is the text body.
        clickPopupItem(0);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Only text to speak", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void longPressDeleteCancelKeepsConfirmRemoves() throws Exception {
        TextActivity activity = startWith("First", "Second", "Third");
        shadowOf(activity).clickMenuItem(R.id.action_sort_alpha_z);
        // Z to A orders the titles as Third, Second, First.
        waitUntil(() -> rows(activity).get(0).equals("Third"));

        row(activity, 0).performLongClick();
        clickPopupItem(1);
        // Item 1 deletes; answering no must leave all three rows.
        answerLatestDialog(AlertDialog.BUTTON_NEGATIVE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Third", "Second", "First"), rows(activity));

        // Only the list in the chosen order is redrawn; the one for the order before it is gone.
        int[] redraws = {0};
        ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().registerAdapterDataObserver(
                new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onChanged() {
                        // Counts full-list notifications from the adapter after the first deletion
                        // was cancelled.
                        redraws[0]++;
                    }
                });
        row(activity, 0).performLongClick();
        clickPopupItem(1);
        answerLatestDialog(AlertDialog.BUTTON_POSITIVE);
        assertSnackbar(activity, "Removed successfully!");
        // The pause and idle give any later list update time to arrive, so a count of exactly 1
        // means no second redraw followed.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Second", "First"), rows(activity));
        assertEquals(1, redraws[0]);

        activity.getOnBackPressedDispatcher().onBackPressed();
        // Back after a deletion reports RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void deleteAllEmptiesList() throws Exception {
        TextActivity activity = startWith("One", "Two");

        shadowOf(activity).clickMenuItem(R.id.action_delete_all);
        answerLatestDialog(AlertDialog.BUTTON_POSITIVE);
        // Confirming delete all leaves only the info row and a zero count.
        waitUntil(() -> rows(activity).equals(Arrays.asList("Found no data!")));
        assertEquals("Contain 0 item", subtitle(activity));
    }
}
