/*
 * Robolectric tests drive SpeechActivity over real WAV files written into the app's external Music
 * folder, with playback handled by an AudioPlayerService instance built here and handed to every
 * bind for that component. setUp clears the static shared playback state by reflection and
 * registers the service's binder, so each test starts with no player, and tearDown destroys the
 * service, drains the main looper and closes the database. The PacedAudioTrack shadow makes the
 * playback head advance with the clock, so a recording keeps playing long enough to be paused,
 * resumed and switched. Helpers read the rows (a "*" marks the pause icon), click popup items and
 * poll with await, which moves the looper clock and also sleeps so the player's own thread can
 * progress.
 */
package com.quadetec.talk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.media.AudioTrack;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.material.navigation.NavigationView;
import com.quadetec.talk.AppTestSupport;
import com.quadetec.talk.R;
import com.quadetec.talk.services.AudioPlayerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import app.player.ui.SpeechPlayerActivity;

/** My Speeches over .wav files in the Music folder, the playback service and the player screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SpeechActivityTest.PacedAudioTrack.class)
public class SpeechActivityTest {

    private Application app;
    /**
     * The app's external Music directory; wav writes files here and the list screen reads them
     * from it.
     */
    private File music;
    /**
     * Created directly rather than started; its shadow exposes the last foreground notification
     * that the tests read.
     */
    private AudioPlayerService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // getExternalFilesDir can return null while external storage is not mounted, so the state
        // is set first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        music = app.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        // Created even when no file is written yet, so the empty-list test sees an existing folder
        // with no recordings.
        music.mkdirs();
        // The playback state is static in the base class: each test starts with none.
        java.lang.reflect.Field state = SpeechPlayerActivity.class.getDeclaredField("sharedState");
        // The field is static, so the instance argument to set is null.
        state.setAccessible(true);
        state.set(null, null);
        // Only create() runs; onBind(null) supplies the binder that any bindService for this
        // component receives, so the activity and the test share this one instance.
        service = Robolectric.buildService(AudioPlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioPlayerService.class), service.onBind(null));
    }

    @After
    public void tearDown() {
        // The service is destroyed before idling, so whatever main-thread work that leaves runs
        // before the database is closed.
        service.onDestroy();
        idle();
        AppTestSupport.closeDatabase();
    }

    /** Robolectric's audio track plays all data at once; like a device, this one plays it in (the host's) time. */
    @Implements(AudioTrack.class)
    public static class PacedAudioTrack extends ShadowAudioTrack {
        /**
         * The real track, read for its sample rate when frames are converted from milliseconds.
         */
        @RealObject
        private AudioTrack track;
        /**
         * Milliseconds played in earlier play-to-pause spans, summed by pause.
         */
        private long playedMs;
        /**
         * Uptime at the last play, or -1 while paused; getPlaybackHeadPosition treats -1 as no
         * running span.
         */
        private long startMs = -1;

        @Implementation
        @Override
        protected void play() {
            super.play();
            startMs = SystemClock.uptimeMillis();
        }

        @Implementation
        protected void pause() {
            // Adds the span since play and marks the track paused, so time spent paused adds no
            // frames.
            playedMs += SystemClock.uptimeMillis() - startMs;
            startMs = -1;
        }

        @Implementation
        @Override
        protected int getPlaybackHeadPosition() {
            // Played time is the stored total plus the running span. Example: 8000 Hz and 250 ms
            // played give 250 * 8000 / 1000 = 2000 frames; min keeps the result at or below the
            // frames the base shadow reports.
            long ms = playedMs + (startMs < 0 ? 0 : SystemClock.uptimeMillis() - startMs);
            return (int) Math.min(super.getPlaybackHeadPosition(), ms * track.getSampleRate() / 1000);
        }
    }

    /** A playable 16-bit mono PCM WAV of the given seconds (a 440 Hz tone). */
    private File wav(String name, int seconds) throws IOException {
        // 16-bit mono at 8000 Hz: 2 bytes per sample, so 10 seconds are 80000 samples and 160000
        // data bytes.
        int rate = 8000, samples = rate * seconds;
        File file = new File(music, name + ".wav");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("RIFF");
            // DataOutputStream writes big-endian but WAV fields are little-endian, hence
            // reverseBytes; the RIFF size is the 36 header bytes after this field plus the data,
            // 160036 for 10 seconds.
            out.writeInt(Integer.reverseBytes(36 + samples * 2));
            out.writeBytes("WAVEfmt ");
            // fmt chunk of 16 bytes: format 1 (PCM), 1 channel, the rate, byte rate rate * 2,
            // block align 2 and 16 bits per sample.
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(rate));
            out.writeInt(Integer.reverseBytes(rate * 2));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(samples * 2));
            for (int i = 0; i < samples; i++) {
                // Amplitude 8000 keeps each sample well inside the signed 16-bit range.
                out.writeShort(Short.reverseBytes((short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate))));
            }
        }
        return file;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the player's own thread and the main looper run until the condition holds (5 s at most). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds: each moves the looper clock 10 ms, running what falls due, and
        // sleeps 10 ms of real time for other threads.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // Checked once more so a timeout fails here with "timed out" instead of at a later, less
        // clear assertion.
        assertTrue("timed out", condition.getAsBoolean());
    }

    private SpeechActivity open() {
        // setup() takes the activity through create, start and resume; idle then runs the list
        // loading it posted.
        ActivityController<SpeechActivity> controller = Robolectric.buildActivity(SpeechActivity.class).setup();
        idle();
        return controller.get();
    }

    private static RecyclerView list(Activity activity) {
        // Idles first so pending adapter updates are laid out before the children are read.
        idle();
        return activity.findViewById(R.id.recyclerView);
    }

    /** Each row's name (or an info row's message), with "*" for a row showing the pause icon. */
    private static List<String> rows(Activity activity) {
        List<String> rows = new ArrayList<>();
        RecyclerView list = list(activity);
        // Only laid-out children are counted, so rows that do not fit the screen height are
        // missing from the result.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.textViewName);
            // A row without a name view is the info row, read through its message view.
            if (name == null) {
                rows.add(((TextView) row.findViewById(R.id.textViewInfoMessage)).getText().toString());
            } else {
                // getCreatedFromResId gives the resource the state icon was loaded from; matching
                // the pause icon marks the playing row, e.g. "alpha*".
                int icon = shadowOf(((ImageView) row.findViewById(R.id.imageViewState)).getDrawable())
                        .getCreatedFromResId();
                rows.add(name.getText() + (icon == R.mipmap.ic_pause_white_48dp ? "*" : ""));
            }
        }
        return rows;
    }

    private static View row(Activity activity, String name) {
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.textViewName);
            // Names must match exactly; a missing row throws AssertionError so the test fails with
            // that name.
            if (text != null && text.getText().toString().equals(name)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    /** The first view of the type in the tree that matches (a Snackbar's text, a popup's list). */
    private static <T extends View> T find(View view, Class<T> type, Predicate<T> test) {
        // Depth-first, parent before children; returns the first match, or null if none in the
        // tree.
        if (type.isInstance(view) && test.test(type.cast(view))) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, test);
            if (found != null) return found;
        }
        return null;
    }

    private ExoPlayer player(SpeechActivity activity) {
        // Null until a recording has been started, which is why the await conditions check for
        // null first.
        return activity.getSharedState().getPlayer();
    }

    private String notificationTitle() {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // String.valueOf turns a missing title into the string "null", so a comparison fails
        // instead of throwing.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    /** Clicks an item of the row's popup menu (share or delete). */
    private static void popup(Activity activity, String name, String item) {
        row(activity, name).findViewById(R.id.imageButtonMenu).performClick();
        idle();
        // The latest popup window's first ListView holds the menu items, matched by their
        // displayed text.
        ListView menu = find(shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView(),
                ListView.class, view -> true);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (menu.getAdapter().getItem(i).toString().equals(item)) {
                // The click passes the adapter's item id, as a tap on that item would.
                menu.performItemClick(null, i, menu.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    @Test
    @Config(qualifiers = "h640dp")
    public void listsRecordingsByNameAndSortsZtoA() throws Exception {
        SpeechActivity empty = open();
        // Opened before any file exists, so the only row is the info message.
        assertEquals(List.of("Found no data!"), rows(empty));

        wav("cherry", 1);
        wav("Bus notice", 1);
        wav("apple", 1);
        wav("Banana", 1);
        // My Speeches from the editor's drawer.
        MainActivity main = AppTestSupport.startMain(null);
        // The text-to-speech init callback is fired by hand with SUCCESS before the drawer is
        // used.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        main.<NavigationView>findViewById(R.id.navigationView).getMenu().performIdentifierAction(R.id.speeches, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Built from the intent MainActivity started, so the screen opens with what the drawer
        // sends.
        SpeechActivity activity = Robolectric.buildActivity(SpeechActivity.class, intent).setup().get();
        assertEquals("Contain 4 items", activity.<Toolbar>findViewById(R.id.toolbar).getSubtitle());
        // Names sort without regard to case, as My Texts' titles do.
        assertEquals(List.of("apple", "Banana", "Bus notice", "cherry"), rows(activity));

        shadowOf(activity).clickMenuItem(R.id.action_sort_alpha_z);
        idle();
        assertEquals(List.of("cherry", "Bus notice", "Banana", "apple"), rows(activity));
    }

    /** Starts "alpha" from the list and waits until it plays. */
    private SpeechActivity playAlpha() throws Exception {
        // Ten-second files so playback is still running through every pause, resume and switch
        // below.
        wav("alpha", 10);
        wav("beta", 10);
        SpeechActivity activity = open();
        row(activity, "alpha").performClick();
        // Waits for a player, actual playback and a posted foreground notification before any
        // check.
        await(() -> player(activity) != null && player(activity).isPlaying()
                && shadowOf(service).getLastForegroundNotification() != null);
        return activity;
    }

    @Test
    public void tapPlaysPausesResumesAndSwitches() throws Exception {
        SpeechActivity activity = playAlpha();
        // The service start carrying the "foreground" action must target AudioPlayerService.
        Intent started = shadowOf(app).getAllStartedServices().stream()
                .filter(intent -> "foreground".equals(intent.getAction())).findFirst().get();
        assertEquals(AudioPlayerService.class.getName(), started.getComponent().getClassName());
        assertEquals("Title: alpha", notificationTitle());
        assertEquals(app.getColor(R.color.primaryDarkColor), shadowOf(service).getLastForegroundNotification().color);
        assertEquals(List.of("alpha*", "beta"), rows(activity));

        ExoPlayer player = player(activity);
        row(activity, "alpha").performClick();
        // Tapping the playing row pauses it; both the player and the shared state must show the
        // pause.
        await(() -> !player.getPlayWhenReady() && "state_pause".equals(activity.getSharedState().getState()));
        assertEquals(List.of("alpha", "beta"), rows(activity));

        // A third tap on the same row resumes the same player instance.
        row(activity, "alpha").performClick();
        await(player::isPlaying);
        assertEquals(List.of("alpha*", "beta"), rows(activity));

        // The service's own pause and play, as a client calls them.
        service.pause();
        await(() -> !player.getPlayWhenReady());
        service.play();
        await(player::isPlaying);
        service.pause();
        await(() -> !player.getPlayWhenReady());

        // A paused recording that another replaces is released.
        row(activity, "beta").performClick();
        // Switching waits for a different player instance; the old one is expected back at
        // STATE_IDLE.
        await(() -> player(activity) != player && player(activity).isPlaying());
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
        assertEquals("beta", activity.getSharedState().getRecording().getName());
        assertEquals("Title: beta", notificationTitle());
        assertEquals(List.of("alpha", "beta*"), rows(activity));
    }

    @Test
    public void missingOrBrokenFileShowsAnError() throws Exception {
        // alpha is listed first and deleted afterwards, so its tap meets a file that no longer
        // exists.
        File gone = wav("alpha", 1);
        try (FileOutputStream out = new FileOutputStream(new File(music, "broken.wav"))) {
            // Plain text under a .wav name: listed like a recording but not playable.
            out.write("not a wave at all".getBytes());
        }
        SpeechActivity activity = open();
        assertTrue(gone.delete());
        row(activity, "alpha").performClick();
        idle();
        assertTrue(find(activity.getWindow().getDecorView(), TextView.class,
                view -> view.getText().toString().equals("Error! invalid file.")) != null);

        row(activity, "broken").performClick();
        // The failure for the broken file appears later as a toast, so it is awaited rather than
        // read at once.
        await(() -> "Error! Failed to play the media.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void playerScreenFromTheNotificationShowsTheRecording() throws Exception {
        SpeechActivity activity = playAlpha();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The notification's content intent is what opens the player screen.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();

        AudioPlayerActivity screen = Robolectric.buildActivity(AudioPlayerActivity.class, intent).setup().get();
        idle();
        assertEquals("alpha", screen.getTitle().toString());
        StyledPlayerView view = screen.findViewById(R.id.styledPlayerView);
        // The screen shows the same player instance the list started, not a new one.
        assertSame(player(activity), view.getPlayer());
    }

    @Test
    public void sharesAFileThroughTheProvider() throws Exception {
        wav("alpha", 1);
        SpeechActivity activity = open();
        popup(activity, "alpha", "Share");

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is shared as a content URI under the app's provider authority with a music/
        // path.
        assertEquals("content://com.quadetec.talk.provider/music/alpha.wav", stream.toString());
    }

    @Test
    public void deletesOneAndAllThenBackReportsTheChange() throws Exception {
        File alpha = wav("alpha", 1);
        wav("beta", 1);
        SpeechActivity activity = open();

        popup(activity, "alpha", "Delete");
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(alpha.exists());
        assertEquals(List.of("beta"), rows(activity));

        shadowOf(activity).clickMenuItem(R.id.action_delete_all);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of("Found no data!"), rows(activity));

        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Back after deleting reports RESULT_OK with 112 in "arg_activity_code".
        assertEquals(112, shadowOf(activity).getResultIntent().getIntExtra("arg_activity_code", 0));
        assertTrue(activity.isFinishing());
    }
}
