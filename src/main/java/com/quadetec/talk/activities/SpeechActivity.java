/*
 * Shows the saved speech recordings as a list, plays a tapped item through the inherited player
 * methods, and offers sort, share, delete and delete-all actions. Recordings come from
 * FileUtils.listRecordings into loadSpeeches, which sorts them by the stored preference into
 * speechList. refreshList then copies the shared playback state onto each item and gives the
 * adapter either the items or a single placeholder row. Playback state changes, whether from the
 * listener callback or from onResume, run refreshList again so the rows follow the player.
 * Deletions set dataChanged, which the back handler reports to the caller as RESULT_OK. On Android
 * 13 and later the screen also asks for the notification permission: after a denial it shows a
 * dialog, and a second denial leads to the app's settings page.
 */
package com.quadetec.talk.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.player.ui.SpeechPlayerActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.quadetec.talk.R;
import com.quadetec.talk.components.FileUtils;
import com.quadetec.talk.components.PreferenceStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import model.PlaybackState;
import model.RecordingItem;
import model.InfoModel;
import adapters.SpeechAdapter;
import ui.binding.ActivityListSimpleBinding;
import listeners.SpeechItemListener;
import collections.CollectionSorter;

/**
 * Activity to display list of speeches (recordings).
 */
public final class SpeechActivity extends SpeechPlayerActivity
        implements SpeechItemListener {

    public static final Companion companion = new Companion();

    private static final String TAG = SpeechActivity.class.getSimpleName();

    /**
     * Set in onCreate. showSnackbar, setSubtitle and showList all dereference it, so none of them
     * may run before the layout is inflated.
     */
    private ActivityListSimpleBinding binding;
    /**
     * Created by the first showList call. Later calls reuse it through updateList instead of
     * building a new adapter.
     */
    private SpeechAdapter adapter;
    /**
     * The recordings currently listed, already sorted. loadSpeeches rebuilds it, and refreshList
     * changes each item's state in place.
     */
    private ArrayList<RecordingItem> speechList;
    /**
     * Becomes true after a confirmed delete or delete-all, or when a started activity returns
     * RESULT_OK with code 112. The back handler turns it into RESULT_OK for the caller.
     */
    private boolean dataChanged;

    private final ActivityResultLauncher<Intent> activityLauncher;
    private final ActivityResultLauncher<String> permissionLauncher;

    /**
     * Both launchers are registered in the constructor because registerForActivityResult must be
     * called before the activity reaches the started state.
     */
    public SpeechActivity() {
        // Results of activities started through this launcher go to onActivityResultReceived,
        // which only looks for the code 112 marker.
        activityLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> onActivityResultReceived(SpeechActivity.this, result));

        // The grant or denial of the notification permission goes to onPermissionResult. A denial
        // shows the dialog that points to the settings page.
        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                isGranted -> onPermissionResult(SpeechActivity.this, isGranted));
    }
    // ================================================================================
    // INTERFACE IMPLEMENTATIONS
    // ================================================================================

    @Override
    public void onInfoItemClick(@NonNull View view, @NonNull InfoModel infoModel)
    {
        // Info rows, such as the 'Found no data!' placeholder built in refreshList, only echo
        // their message in a snackbar.
        showSnackbar(infoModel.getMessage());
    }

    @Override
    public void onSpeechItemClick(@NonNull View view, @NonNull RecordingItem speechModel)
    {
        // A row tap checks that the file is playable and then either toggles the current playback
        // or starts this recording.
        handleSpeechClick(view, speechModel);
    }

    @Override
    public void onSpeechMenuClick(@NonNull View view, @NonNull RecordingItem speechModel) {
        showPopupMenu(view, speechModel);
    }

    @Override
    public void onStateChanged(@NonNull String updateState) {
        // Player updates pass through handleUpdateState, which forwards to the superclass and then
        // redraws the list.
        handleUpdateState(updateState);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation goes through the dispatcher, so the registered back callback sets the
        // result before the activity finishes.
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }

    // ================================================================================
    // LIFECYCLE OVERRIDES
    // ================================================================================

    @Override
    public void onConfigurationChanged(@NonNull Configuration config)
    {
        super.onConfigurationChanged(config);
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);

        binding = ActivityListSimpleBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setSupportActionBar(binding.toolbar);
        // requireNonNull throws if no action bar exists, so setSupportActionBar above must run
        // first.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        dataChanged = false;
        // The list must exist before loadSpeeches and refreshList run, because both read it.
        speechList = new ArrayList<>();

        // Update screen title
        setScreenTitle();
        // loadSpeeches ends with its own refreshList call, so the rows and subtitle are filled
        // before the activity is shown.
        loadSpeeches();
        // The callback is added with this activity as lifecycle owner. It is therefore active only
        // while the activity is at least started and is removed when the activity is destroyed.
        registerBackHandler();
        refreshList();

        // Below API 33 hasNotificationPermission returns true, so no request is made there.
        if (!hasNotificationPermission()) {
            requestNotificationPermission();
        }

        // The preference is read only here, so changing it while this screen stays open has no
        // effect until the next onCreate.
        applyKeepAwake();
    }

    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        getMenuInflater().inflate(R.menu.menu_speech, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        // Delete-all returns at once. The two sort items map to stored preference strings, and any
        // other item, such as home, goes to the superclass.
        final int itemId = item.getItemId();
        final String sortOrder;

        if (itemId == R.id.action_delete_all) {
            showDeleteAllDialog();
            return true;
        }

        if (itemId == R.id.action_sort_alpha_a) {
            // These literals are the values stored under 'pref_text_sort'. loadSpeeches checks
            // only for the Z-to-A string, so any other stored value sorts ascending.
            sortOrder = "By name: A to Z";

        } else if (itemId == R.id.action_sort_alpha_z) {
            sortOrder = "By name: Z to A";

        } else {
            return super.onOptionsItemSelected(item);
        }

        // setSortOrder does nothing when the chosen order equals the stored one, so picking the
        // current order causes no reload.
        setSortOrder(sortOrder);
        return true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The shared state can be null, and so can its state string. Either case becomes
        // 'state_unknown', so handleUpdateState always receives a non-null value and the list is
        // redrawn to pick up playback changes made while paused.
        PlaybackState playbackState = getSharedState();
        String state = playbackState != null ? playbackState.getState() : null;

        if (state == null) {
            state = "state_unknown";
        }
        handleUpdateState(state);
    }

    // ================================================================================
    // CORE LOGIC & HELPERS
    // ================================================================================

    /**
     * Checks user preference and applies/removes the Keep Screen On flag.
     */
    private void applyKeepAwake()
    {
        // A null result is treated like the 'awake_no' default, so only the exact value
        // 'awake_yes' keeps the screen on.
        String keepAwake = PreferenceStore.INSTANCE.getString(this, "pref_awake", "awake_no");
        if (Objects.equals(keepAwake != null ? keepAwake : "awake_no", "awake_yes")) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            // Clear the flag to allow the screen to turn off automatically
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void setScreenTitle()
    {
        setTitle("My Speeches");
    }

    // ================================================================================
    // USER ACTION METHODS
    // ================================================================================

    private void setSubtitle(@NonNull String subtitle) {
        binding.toolbar.setSubtitle(subtitle);
    }

    /**
     * Receives a mixed list of RecordingItem and InfoModel rows from refreshList.
     */
    private void showList(@NonNull ArrayList list) {

        // The first call builds the adapter with this activity as both context and item listener
        // and attaches a vertical LinearLayoutManager. Later calls only swap the data.
        if (adapter == null) {
            adapter = new SpeechAdapter(this, this, list);

            Context context = binding.recyclerView.getContext();
            LinearLayoutManager lManager = new LinearLayoutManager(context);

            lManager.setOrientation(RecyclerView.VERTICAL);
            binding.recyclerView.setLayoutManager(lManager);
            binding.recyclerView.setAdapter(adapter);

        } else{

            adapter.updateList(list);
        }
    }

    private void refreshList()
    {
        // Holds either every recording or one InfoModel placeholder, so the adapter never receives
        // an empty list.
        final ArrayList<Object> mList = new ArrayList<>();

        if (!speechList.isEmpty())
        {
            RecordingItem currentRecording = null;

            // Get the current playing recording model
            PlaybackState shared = getSharedState();

            if (shared != null) {
                currentRecording = shared.getRecording();
            }
            // When nothing is recorded as playing, an empty item with id 0 is compared instead, so
            // the loop below needs no null check.
            if (currentRecording == null) {
                currentRecording = new RecordingItem(0, "", "", 0L, "");
            }

            // Update the state of all items
            for (RecordingItem recording: speechList) {
                // Items are matched by id, not by name. The matching item copies the shared state
                // and every other item is reset to 'state_idle', so at most the items sharing that
                // id show a non-idle state.
                recording.setState(recording.getId() == currentRecording.getId() ?
                        currentRecording.getState() : "state_idle");
            }
        }

        if (!speechList.isEmpty()) {
            mList.addAll(speechList);

        } else {
            // Row shown when there are no recordings. Tapping it reaches onInfoItemClick, which
            // shows this message again.
            InfoModel infoModel = new InfoModel(
                    1, "Found no data!", "", R.drawable.ic_baseline_crop_din_24
            );

            mList.add(infoModel);
        }

        // Counts only recordings, not the placeholder: 0 gives 'Contain 0 item', 1 gives 'Contain
        // 1 item', and 3 gives 'Contain 3 items'.
        setSubtitle("Contain " + speechList.size() + " " + (speechList.size() < 2 ? "item" : "items"));
        showList(mList);
    }

    private void loadSpeeches()
    {
        // Cleared first so that a reload after a delete or a sort change never leaves stale or
        // duplicate entries.
        speechList.clear();

        // load all saved speeches
        List<RecordingItem> tempList = FileUtils.Companion.listRecordings(this);

        if (!tempList.isEmpty()) {

            // Only the exact Z-to-A string selects descending order. The default and any other
            // stored value fall back to ascending.
            Comparator<RecordingItem> comparator = Objects.equals(getSortOrder(), "By name: Z to A") ?
                    new NameDescComparator() : new NameAscComparator();

            List<RecordingItem> sortedList = CollectionSorter.sort(tempList, comparator);

            speechList.addAll(sortedList);
        }
        // Runs even when nothing was found, so an empty folder still produces the placeholder row
        // and the subtitle 'Contain 0 item'.
        refreshList();
    }

    private void registerBackHandler()
    {
        // Created enabled (true), so it replaces the default back behaviour completely while
        // registered.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {

                final Intent intent = new Intent();
                // Code 112 tags the result as coming from this screen. onActivityResultReceived
                // checks for the same code in results it receives.
                intent.putExtra("arg_activity_code", 112);

                // RESULT_OK tells the caller that recordings changed. Otherwise the result is
                // RESULT_CANCELED, and the same extra is sent either way.
                if (dataChanged) {
                    setResult(Activity.RESULT_OK, intent);
                } else {
                    setResult(Activity.RESULT_CANCELED, intent);
                }
                // The result must be set before finishing, or the caller would not receive it.
                finish();
                ActivityCompat.finishAfterTransition(SpeechActivity.this);
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    private void showDeleteDialog(@NonNull RecordingItem speechModel)
    {
        String message = "The speech '" + speechModel.getName() + "' will be removed permanently.";

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Delete Speech");
        builder.setMessage(message);

        // Runs on the UI thread when the button is clicked. The boolean from deleteRecording picks
        // the message, and the list is reloaded from storage either way.
        builder.setPositiveButton("delete", (dialog, which) -> {
            // delete the selected speech
            final String result = FileUtils.Companion.deleteRecording(
                    builder.getContext(), speechModel.getName()) ?
                    "Removed successfully!" : "Error! unable to remove. Try again later!";

            // Refresh the list
            loadSpeeches();

            // Show snackbar message
            showSnackbar(result);
            // Set whether or not deleteRecording succeeded, so going back after any confirmed
            // delete reports RESULT_OK.
            dataChanged = true;
        });

        builder.setNegativeButton("Cancel", (dialog, which) -> {
            // Do not do anything
        });
        builder.create().show();
    }

    private void handleUpdateState(@NonNull String action)
    {
        // Calls super explicitly because this class's onStateChanged override calls back into this
        // method and would recurse without end.
        super.onStateChanged(action);
        Log.e(TAG, "HandleUpdateState: " + action);

        refreshList();
    }

    private void handleSpeechClick(View view, RecordingItem speechModel) {
        // Check its readiness first
        if (!Objects.equals(FileUtils.Companion.getRecordingState(this, speechModel.getName()), "media_available")) {
            showSnackbar("Error! invalid file.");
            return;
        }

        // Handle play/pause toggle
        if (isPlayingAudio()) {
            PlaybackState sharedState = getSharedState();
            String state = sharedState != null ? sharedState.getState() : null;

            if (!Objects.equals(state, "state_complete")) {
                RecordingItem rec = sharedState != null ? sharedState.getRecording() : null;
                String name = rec != null ? rec.getName() : "";

                if (Objects.equals(name, speechModel.getName())) {
                    // With an active service the tap goes to togglePlayback. Otherwise
                    // startPlaybackIfIdle is called, and in both cases the method returns without
                    // starting a new speech.
                    if (isServiceActive()) {
                        togglePlayback();
                    } else {
                        startPlaybackIfIdle();
                    }
                    return;
                }
            }
        }

        // Play new speech
        String oldSpeech = null, newSpeech = speechModel.getName();

        // The previous recording's name is read only for the log line below. playSpeechModel
        // receives just the tapped item.
        PlaybackState state = getSharedState();
        if (state != null) {
            RecordingItem oldRecording = state.getRecording();
            if (oldRecording != null) {
                oldSpeech = oldRecording.getName();
            }
        }
        Log.e(TAG, "OldSpeech: " + oldSpeech + ", NewSpeech: " + newSpeech);

        playSpeechModel(speechModel);
    }

    /**
     * Displays a popup menu anchored to the given view.
     * Provides options to share or delete a selected speech recording.
     *
     * @param view        The anchor view for the popup menu.
     * @param speechModel The recording item selected.
     */
    private void showPopupMenu(@NonNull View view, RecordingItem speechModel) {
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        popup.inflate(R.menu.popup_menu_list);

        // Returning true marks the click as handled. Unknown ids return false so default menu
        // handling can apply.
        popup.setOnMenuItemClickListener(item -> {
            int itemId = item.getItemId();

            if (itemId == R.id.action_share) {
                shareSpeech(view, speechModel);
                return true;

            } else if (itemId == R.id.action_delete) {
                showDeleteDialog(speechModel);
                return true;
            }
            return false;
        });
        popup.show();
    }

    private void shareSpeech(@NonNull View view, RecordingItem speechModel) {

        final Intent shareIntent = new Intent();
        final String shareTitle = "Share Speech!";
        final String shareSubject = "Talk Speech";
        // EXTRA_TEXT carries only the file name with '.wav' appended. The audio itself travels as
        // the content URI in EXTRA_STREAM.
        final String shareFile = speechModel.getName() + ".wav";
        final String filePath = FileUtils.Companion.getRecordingPath(this, speechModel.getName());

        // FileProvider turns the path into a content URI under this authority. It throws
        // IllegalArgumentException if the file lies outside the provider's configured paths.
        Uri uri = FileProvider.getUriForFile(
                this, "com.quadetec.talk.provider", new File(filePath)
        );

        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("application/file");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareFile);
        // The read flag applies to whichever app receives this intent.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Intent chooserIntent = Intent.createChooser(shareIntent, shareTitle);
        List<ResolveInfo> resInfoList = getPackageManager()
                .queryIntentActivities(chooserIntent, PackageManager.MATCH_DEFAULT_ONLY);

        // Also grants read and write access on the URI to every app that can resolve the chooser
        // intent, so each offered target can open the file.
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION |
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        startActivity(chooserIntent);
    }

    /**
     * Returns the user's selected sort preference from SharedPreferences.
     */
    private String getSortOrder() {
        // 'By name: A to Z' is both the store default and the fallback for null, so callers never
        // get null.
        String sortOrder = PreferenceStore.INSTANCE.getString(this, "pref_text_sort", "By name: A to Z");
        return sortOrder != null ? sortOrder : "By name: A to Z";
    }

    private void setSortOrder(String sortOrder) {
        // Only a new value is saved. With no recordings a snackbar replaces the reload, but the
        // new order is already stored and applies to the next load.
        if (!Objects.equals(getSortOrder(), sortOrder)) {
            PreferenceStore.INSTANCE.putString(this, "pref_text_sort", sortOrder);

            if (speechList.isEmpty()) {
                showSnackbar("Found no data!");

            } else {
                loadSpeeches();
            }
        }
    }

    private boolean hasNotificationPermission() {
        // Notification permission is automatically granted for API levels < Tiramisu (33)
        boolean isGranted = false;

        // Check if permission is already granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and later the result depends on the current grant for POST_NOTIFICATIONS.
            isGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                    == PackageManager.PERMISSION_GRANTED;
        } else {
            isGranted = true;
        }
        return isGranted;
    }

    private void requestNotificationPermission() {

        // launch throws IllegalStateException if the launcher cannot be used in the current state.
        // Catching it lets onCreate carry on without a request.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                    // User previously denied, explain why the permission is needed.
                    showNotificationDialog(true);
                } else {
                    // Ask for the permission directly.
                    permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                }
            }
        } catch (IllegalStateException ignored) {
            // The launcher can't be used in the current state; ignore.
        }
    }

    private void showSnackbar(@NonNull String message) {
        // Anchored to the coordinator layout from binding, so it can only be used after onCreate
        // has inflated the layout.
        Snackbar.make(binding.coordinatorLayout, message, Snackbar.LENGTH_LONG).show();
    }

    private void showNotificationDialog(boolean proceed) {    // proceed=true for first dialog, false for dialog_two

        // proceed selects both the message resource and what the Proceed button does: true asks
        // for the permission again, and false opens the app's settings page.
        int msg = proceed ? R.string.notification_request_one : R.string.notification_request_two;
        String message = getString(msg);

        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(
                this, R.style.MaterialAlertDialog_Material3);

        // Cancel has no listener, so it only dismisses the dialog.
        dialogBuilder.setTitle("Notification Permission!")
                   .setMessage(message)
                   .setPositiveButton("Proceed", (dialog, which) -> onNotificationDialogProceed(proceed, this, dialog, which))
                   .setNegativeButton("Cancel", null)
                   .show();
    }

    private void showDeleteAllDialog()
    {
        // The title also decides whether a dialog appears: with no recordings it stays empty, only
        // the snackbar is shown, and the check below skips the dialog.
        String title = "", message = "";
        if (speechList.isEmpty()) {
            showSnackbar("Found no data!");

        } else {
            title = "Delete All";
            message = "All saved speeches will be removed permanently.";
        }

        if (title.length() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(title);
            builder.setMessage(message);

            // The boolean from clearMusicFiles picks the message. The list is reloaded and
            // dataChanged set whether or not the clearing succeeded.
            builder.setPositiveButton("Delete", (dialog, which) -> {
                // delete all speeches
                final String result = FileUtils.Companion.clearMusicFiles(this) ?
                        "Removed successfully!" : "Error! unable to remove. Try again later!";

                // Refresh the list
                loadSpeeches();

                // Show snackbar message
                showSnackbar(result);
                dataChanged = true;
            });

            builder.setNegativeButton("Cancel", (dialog, which) -> {
                // Do not do anything
            });
            builder.create().show();

        }
    }

    /**
     * Static, so the dialog lambda passes the activity explicitly. Only isFirstTime decides the
     * action.
     */
    private static final void onNotificationDialogProceed(boolean isFirstTime, SpeechActivity activity, DialogInterface dialog, int which) {
        if (isFirstTime) {
            // Ask for the permission again.
            activity.permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
        } else {
            // Denied: open the app's settings.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The 'package:' scheme tells the settings screen which app's details page to open.
            Uri uri = Uri.parse("package:" + activity.getPackageName());
            intent.setData(uri);
            activity.startActivity(intent);
        }
    }

    private static final void onPermissionResult(SpeechActivity activity, boolean isGranted)
    {
        // Only a denial needs a reaction. A grant leaves the screen unchanged.
        if (!isGranted) {
            // Permission denied by the user, show custom info dialog
            activity.showNotificationDialog(false);
        }
    }

    private static final void onActivityResultReceived(SpeechActivity activity, ActivityResult result) {

        // Only RESULT_OK with code 112 marks a change. A missing intent or a missing extra reads
        // as 0 and is ignored.
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();

            int activityCode = data != null ? data.getIntExtra("arg_activity_code", 0) : 0;
            if (activityCode == 112) {
                activity.dataChanged = true;
            }
        }
    }

    public static final class Companion {

    }

}
