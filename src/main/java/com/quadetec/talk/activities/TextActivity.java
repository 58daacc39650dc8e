/*
 * Shows the saved texts as a list and lets the user pick one, share or delete one, delete them all
 * or change the sort order, then tells the caller whether anything changed. onCreate builds the
 * view, gets the TextViewModel and starts observing its LiveData for the stored sort order. Each
 * emission refills textList and passes a copy through updateList to the adapter, with an InfoModel
 * placeholder row when nothing is there. Selecting or deleting sets dataChanged, which the back
 * callback turns into RESULT_OK or RESULT_CANCELED, and lastAction holds a pending "removed"
 * message until the next list emission.
 */
package com.quadetec.talk.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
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
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.snackbar.Snackbar;
import com.quadetec.talk.R;
import com.quadetec.talk.components.PreferenceStore;

import adapters.TextListAdapter;
import ui.binding.ActivityListSimpleBinding;
import listeners.TextItemListener;
import model.InfoModel;
import entity.TextEntity;
import viewmodel.TextViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Acts as its own TextItemListener, so the adapter calls back into onInfoClick, onTextClick and
 * onTextLongClick.
 */
public final class TextActivity extends AppCompatActivity implements TextItemListener {

    public static final Companion Companion = new Companion();

    private static final String TAG = TextActivity.class.getSimpleName();

    /**
     * Latest rows from the view model, replaced on every LiveData emission and checked to decide
     * whether the list is empty.
     */
    private ArrayList textList;
    private TextListAdapter adapter;
    private ActivityListSimpleBinding binding;

    /**
     * Holds either "action_empty" or "action_remove"; a delete sets "action_remove" so the next
     * emission shows a snackbar and resets it.
     */
    private String lastAction;
    /**
     * Decides the result sent back on back navigation: true gives RESULT_OK, false gives
     * RESULT_CANCELED.
     */
    private boolean dataChanged;
    private TextViewModel textViewModel;
    /** The texts observed in the stored order; replaced, with its observer, when the order changes. */
    private LiveData<List<TextEntity>> liveData;
    /**
     * Registered in the constructor because registerForActivityResult must be called before the
     * activity is started; results arrive in onActivityResultHandled.
     */
    private final ActivityResultLauncher<Intent> resultLauncher;


    public TextActivity() {
        lastAction = "";
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                this::onActivityResultHandled);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityListSimpleBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // setup toolbar
        setSupportActionBar(binding.toolbar);
        // requireNonNull throws at once if the layout set no action bar, instead of failing later.
        Objects.requireNonNull(getSupportActionBar())
                .setDisplayHomeAsUpEnabled(true);

        lastAction = "action_empty";
        dataChanged = false;
        textList = new ArrayList<>();

        // AndroidViewModelFactory lets the view model receive the Application, and the provider
        // keeps the same instance across configuration changes.
        ViewModelProvider.Factory factory = ViewModelProvider.AndroidViewModelFactory.Companion
                .getInstance(this.getApplication());
        textViewModel = new ViewModelProvider(this, factory)
                .get(TextViewModel.class);

        setDefaultTitle();
        loadTexts();
        registerBackCallback();
        // Draws the list before any data arrives, so it shows the "Syncing... please wait!"
        // placeholder; this first call always passes the default sort, not the stored one.
        updateList(true, "By name: A to Z");

        applyKeepAwake();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_text, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        String sort;
        int itemId = item.getItemId();
        // Delete-all returns early, only the two sort items reach applySort, and unknown ids go to
        // the superclass.
        if (itemId == R.id.action_delete_all) {
            showDeleteAllDialog();
            return true;
        } else if (itemId == R.id.action_sort_alpha_a) {
            sort = "By name: A to Z";
        } else if (itemId == R.id.action_sort_alpha_z) {
            sort = "By name: Z to A";
        } else {
            return super.onOptionsItemSelected(item);
        }

        applySort(sort);
        return true;
    }

    @Override
    public void onInfoClick(@NonNull View view,
                            @NonNull InfoModel infoModel) {
        // InfoModel rows are the placeholders built in updateList, so tapping one just repeats its
        // message.
        showSnackbar(infoModel.getMessage());
    }

    @Override
    public void onTextClick(@NonNull View view, @NonNull TextEntity textModel) {
        selectText(view, textModel);
    }

    @Override
    public void onTextLongClick(View view, @NonNull TextEntity textModel) {
        showPopupMenu(view, textModel);
    }

    // private methods
    private void selectText(View view, TextEntity textModel) {
        PreferenceStore.INSTANCE.putString(this, "pref_last_text", textModel.getDetail());
        dataChanged = true;
        onBackPressed();
    }

    private void showPopupMenu(View view, TextEntity model) {
        PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
        popupMenu.inflate(R.menu.popup_menu_list);
        // Returning true consumes the click; any other item id returns false.
        popupMenu.setOnMenuItemClickListener(menuItem -> {
            int menuId = menuItem.getItemId();
            if (menuId == R.id.action_share) {
                shareText(view, model);
                return true;
            } else if (menuId == R.id.action_delete) {
                showDeleteTextDialog(model);
                return true;
            }

            return false;
        });

        popupMenu.show();
    }

    private void shareText(View view, TextEntity model) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, model.getDetail());
        // createChooser always shows the app picker titled "Share via" instead of opening a
        // default app.
        startActivity(Intent.createChooser(intent, "Share via"));
    }

    private void showDeleteTextDialog(@NonNull TextEntity textModel) {
        String title = "Delete Text";
        String message = "The text '" + textModel.getTitle() + "' will be removed permanently.";

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        // The lambda captures this, so the static confirmDelete can reach the view model and the
        // activity's flags.
        builder.setPositiveButton("delete", (dialog, which) ->
                confirmDelete(this, textModel, dialog, which));
        builder.setNegativeButton("Cancel", TextActivity::onDeleteCancel);
        builder.create()
                .show();
    }

    /**
     * Does nothing when the chosen sort equals the stored one. Otherwise the new sort is saved
     * first, so it applies to the next load even when the list is empty; with rows present,
     * loadTexts queries again in the new order.
     */
    private void applySort(String newSort) {
        String currentSort = getSortOrder();
        if (!Objects.equals(currentSort, newSort)) {
            PreferenceStore.INSTANCE.putString(this, "pref_text_sort", newSort);

            if (textList.isEmpty()) {
                showSnackbar("Found no data!");
                return;
            }

            loadTexts();
        }
    }

    private void registerBackCallback() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Every result carries "arg_activity_code" 111, whichever status is set.
                Intent intent = new Intent();
                intent.putExtra("arg_activity_code", 111);

                int status = dataChanged ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
                setResult(status, intent);

                finish();
                androidx.core.app.ActivityCompat.finishAfterTransition(TextActivity.this);
            }
        });
    }

    /**
     * Reads the stored sort, asks the view model for a LiveData of texts in that order and
     * observes it for this activity's lifecycle. Each emission replaces textList wholesale, treats
     * null as empty, and redraws with isSyncing false so an empty result shows "Found no data!".
     */
    private void loadTexts() {
        String sortOrder = getSortOrder();

        textList.clear();
        if (liveData != null) liveData.removeObservers(this);
        liveData = textViewModel.getTexts(sortOrder);
        liveData.observe(this, models -> {
            textList.clear();
            boolean empty = models == null || models.isEmpty();
            if (!empty) textList.addAll(models);

            updateList(false, sortOrder);

            // The delete handlers only set lastAction; the snackbar is shown here on the next
            // emission and the flag reset, so the message appears once.
            if (Objects.equals(lastAction, "action_remove")) {
                lastAction = "action_empty";
                showSnackbar("Removed successfully!");
            }
        });
    }

    /**
     * Only RESULT_OK with "arg_activity_code" 112 marks data as changed; a missing intent or extra
     * reads as code 0 and is ignored.
     */
    private void onActivityResultHandled(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent intent = result.getData();
            int code = intent != null ? intent.getIntExtra("arg_activity_code", 0) : 0;
            if (code == 112) {
                dataChanged = true;
            }
        }
    }

    /**
     * Builds a fresh list so the adapter never holds textList itself. The subtitle counts only
     * real rows: 0 gives "Contain 0 item", 1 gives "Contain 1 item", 3 gives "Contain 3 items". An
     * empty list gets one InfoModel row, "Syncing... please wait!" while isSyncing, otherwise
     * "Found no data!".
     */
    private void updateList(final boolean isSyncing, final String sortOrder) {
        final ArrayList updated = new ArrayList();

        if (!textList.isEmpty()) updated.addAll(textList);
        updateSubtitle("Contain " + updated.size() + " " + (updated.size() < 2 ? "item" : "items"));

        if (updated.isEmpty()) {
            updated.add(!isSyncing
                    ? new InfoModel(1, "Found no data!", "", R.drawable.ic_baseline_crop_din_24)
                    : new InfoModel(1, "Syncing... please wait!", "", R.drawable.ic_baseline_crop_din_24));
        }

        showList(updated, sortOrder);
    }

    /**
     * Static so it can serve as the dialog callback; the success snackbar comes later from the
     * observer in loadTexts through lastAction.
     */
    private static void confirmDelete(TextActivity activity, TextEntity textModel,
                                      DialogInterface dialog, int which) {
        activity.textViewModel.delete(textModel);
        activity.lastAction = "action_remove";
        activity.dataChanged = true;
    }

    private static void onDeleteCancel(DialogInterface dialog, int which) {
    }

    /**
     * With no rows it shows a snackbar and no dialog; the empty title is what skips the dialog.
     */
    private void showDeleteAllDialog() {
        String title = "";
        String message = "";

        if (textList.isEmpty()) {
            showSnackbar("Found no data!");
        } else {
            title = "Delete All";
            message = "All saved texts will be removed permanently.";
        }

        if (!title.isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton("Delete", (dialog, which) ->
                    deleteAllConfirmed(this, dialog, which));
            builder.setNegativeButton("Cancel", TextActivity::onDeleteAllCancel);
            builder.create()
                    .show();
        }
    }

    /**
     * Same pattern as confirmDelete, but clears every text through the view model.
     */
    private static void deleteAllConfirmed(TextActivity activity, DialogInterface dialog, int which) {
        activity.textViewModel.deleteAll();
        activity.lastAction = "action_remove";
        activity.dataChanged = true;
    }

    private static void onDeleteAllCancel(DialogInterface dialog, int which) {
    }

    private void showSnackbar(final String message) {
        Snackbar.make(binding.coordinatorLayout, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Creates the adapter and a vertical LinearLayoutManager only on the first call; later calls
     * hand the new rows and sort to the existing adapter, so the RecyclerView keeps its setup.
     */
    private void showList(final ArrayList updated, final String sortOrder) {
        if (adapter == null) {
            adapter = new TextListAdapter(this, this, sortOrder, updated);
            LinearLayoutManager layoutManager = new LinearLayoutManager(binding.recyclerView.getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            binding.recyclerView.setLayoutManager(layoutManager);
            binding.recyclerView.setAdapter(adapter);
        } else {
            adapter.update(updated, sortOrder);
        }
    }

    private void updateSubtitle(final String subtitle) {
        binding.toolbar.setSubtitle(subtitle);
    }

    private void setDefaultTitle() {
        setTitle("My Texts");
    }

    /**
     * Only the stored value "awake_yes" keeps the screen on; any other value, or null, clears the
     * flag so an earlier setting does not linger.
     */
    private void applyKeepAwake() {
        final String awake = PreferenceStore
                .INSTANCE
                .getString(this, "pref_awake",
                        "awake_no");

        if ((awake != null ? awake : "awake_no").equals("awake_yes")) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Falls back to "By name: A to Z" both when the key is missing and when the store returns
     * null.
     */
    private String getSortOrder() {
        final String defaultSortOrder = "By name: A to Z";
        final String storedSort = PreferenceStore
                .INSTANCE
                .getString(this, "pref_text_sort", defaultSortOrder);

        return storedSort != null ? storedSort : defaultSortOrder;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Sends toolbar up through the same dispatcher as the back key, so both produce the same
        // result intent.
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }

    /**
     * Has a private constructor and no members; its only instance is the static field at the top
     * of the class.
     */
    public static final class Companion {
        private Companion() {
        }
    }

}
