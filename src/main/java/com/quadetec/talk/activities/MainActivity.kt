/*
 * Drives a single screen where the user types or dictates text, hears it spoken by the platform
 * TextToSpeech engine, and saves it either as a text record through TextViewModel or as an audio
 * file written to a path from FileUtils. Stored settings are copied from TtsPreferences into
 * PreferenceStore once both view-model counts have been observed. They then set pitch, speed, font
 * size and the keep-screen-on flag, and the first frame is held back until this has happened. One
 * UtteranceProgressListener and a set of boolean flags, shared across menus, dialogs and
 * snackbars, coordinate playback and file saving, so most actions are refused while a save is
 * running. A single activity-result launcher serves both speech recognition and the screens opened
 * from the drawer, and the result handler tells them apart by an integer extra.
 */
package com.quadetec.talk.activities

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.speech.RecognizerIntent
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.AutoCompleteTextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.GravityCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.quadetec.talk.R
import com.quadetec.talk.components.FileUtils
import com.quadetec.talk.components.PreferenceStore
import entity.TextEntity
import model.WebModel
import preferences.TtsPreferences
import viewmodel.TagViewModel
import viewmodel.TextViewModel
import ui.binding.ActivityMainBinding
import ui.binding.DialogSaveSpeechBinding
import java.io.File
import java.util.Locale
import java.util.StringTokenizer

class MainActivity : AppCompatActivity() {
    private lateinit var binding: ActivityMainBinding
    /**
     * Created in onCreate and registered as a drawer listener, so the toolbar icon follows the
     * drawer's open and closed state.
     */
    private var drawerToggle: ActionBarDrawerToggle? = null
    /**
     * Null until onCreateOptionsMenu runs, so updateMenuIcon skips it while the menu does not
     * exist yet.
     */
    private var speakMenuItem: MenuItem? = null
    private lateinit var textViewModel: TextViewModel
    private lateinit var tagViewModel: TagViewModel
    /**
     * Replaced by releaseTts followed by initTts. Most callers dereference it with !!, which
     * relies on initTts having run in onCreate.
     */
    private var tts: TextToSpeech? = null

    /**
     * True when a tap on the speak button should start playback. It is false while an utterance is
     * playing, so the next tap stops it. It is set by speakText, the utterance listener and the
     * navigation methods.
     */
    private var readyToSpeak = false
    /**
     * Set when the engine reports on the stored locale. While it is false, speakText shows a
     * message instead of speaking.
     */
    private var languageSupported = false
    /**
     * True while an audio file is being written. It blocks navigation to other screens, the back
     * action and a second save.
     */
    private var speaking = false
    private var cancelRequested = false
    /**
     * Cached by updateMenuIcon on every edit, so the toolbar action can choose between voice input
     * and clearing.
     */
    private var textEmpty = false
    private var speakState = 0
    /**
     * Read by the pre-draw listener. It stays false until applyPreferences finishes, and no frame
     * is drawn while it is false.
     */
    private var setupDone = false
    /**
     * textLoaded and tagsLoaded record that each view-model count has been delivered at least
     * once, and applyPreferences waits for both.
     */
    private var textLoaded = false
    private var tagsLoaded = false

    /**
     * The field that receives the recognized words. It is stored just before the recognizer is
     * launched because the result arrives later, in a separate callback.
     */
    private var speechTargetView: View? = null

    /**
     * Path of the audio file for the current save. onSaveDialogConfirm sets it, and the listener
     * clears it when synthesis ends normally.
     */
    private var filePath = ""
    private var cancelledFilePath = ""

    /**
     * Registered as a property initializer because result launchers must be registered before the
     * activity starts. It is shared by voice input and startActivityWithTransition, so
     * onSpeechResult must handle both kinds of result.
     */
    private val speechLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onSpeechResult(result)
        }

    /**
     * Receives the boolean grant result. A denial leads to the dialog that points to the app's
     * system settings page.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            onNotificationPermissionResult(granted)
        }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen must be installed before super.onCreate for the splash library to take
        // over the launch window.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Registered right after the content view is set, so the very first frame is already held
        // back until setupDone becomes true.
        setupPreDrawListener()
        val toolbar = binding.contentMain.toolbar
        setSupportActionBar(toolbar)
        // supportActionBar is non-null here because the toolbar was set as the action bar on the
        // line above.
        supportActionBar!!.setHomeAsUpIndicator(R.mipmap.ic_menu)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        drawerToggle = ActionBarDrawerToggle(
            this,
            binding.drawerLayout,
            toolbar,
            R.string.drawer_open,
            R.string.drawer_close
        )
        binding.drawerLayout.addDrawerListener(drawerToggle!!)
        drawerToggle!!.syncState()
        binding.contentMain.speakButton.setOnClickListener { onSpeakClicked(it) }
        // Every edit re-evaluates emptiness, so the toolbar action switches between Speak with a
        // microphone and Clear.
        binding.contentMain.editText.addTextChangedListener(
            object : TextWatcher {
                override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    updateMenuIcon()
                }

                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun afterTextChanged(s: Editable) {}
            })
        filePath = ""
        readyToSpeak = false
        languageSupported = false
        speaking = false
        cancelRequested = false
        textEmpty = false
        setupDone = false
        textLoaded = false
        tagsLoaded = false
        // Both view models come from the activity's own ViewModelProvider with the application
        // factory, so they survive configuration changes together with the activity.
        textViewModel = ViewModelProvider(
            this,
            AndroidViewModelFactory.getInstance(this@MainActivity.application)
        )[TextViewModel::class.java]
        tagViewModel = ViewModelProvider(
            this,
            AndroidViewModelFactory.getInstance(this@MainActivity.application)
        )[TagViewModel::class.java]
        // The calls below depend on their order. Observers are attached only after the view models
        // exist, and initTts must run before applyTtsSettings because the latter calls tts!! to
        // set pitch and speed.
        observeViewModels()
        registerBackCallback()
        initTts()
        setupNavigation()
        setupToolbarMenu()
        // The shared text or the last saved text is put into the field, which also fires the text
        // watcher and updates textEmpty.
        loadIncomingText()
        requestNotificationPermission()
        applyTtsSettings()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        // Kept so that updateMenuIcon can change its icon and title later. Calling updateMenuIcon
        // here catches up with text that was set before the menu existed.
        speakMenuItem = menu.findItem(R.id.action_speak)
        updateMenuIcon()
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar speak action either starts voice input or clears the text, depending on
        // textEmpty.
        if (item.itemId == R.id.action_speak) {
            onSpeakButtonClicked()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Stops any speech and shuts the engine down before the activity goes away, which releases
        // the engine's resources.
        releaseTts()
        super.onDestroy()
    }

    private fun onSpeakClicked(view: View) {
        speakText()
    }

    /**
     * Handles the bottom app bar. Returning false for any other id leaves the item to the default
     * handling.
     */
    private fun onToolbarMenuItem(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_share_text -> {
                shareText()
                true
            }

            R.id.action_save_text -> {
                saveText()
                true
            }

            R.id.action_save_speech -> {
                saveSpeech()
                true
            }

            else -> false
        }
    }

    /**
     * The item is checked and the drawer is closed first. The action runs 250 ms later through the
     * drawer's handler, so the drawer starts closing before a new screen or an external app takes
     * over.
     */
    private fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        menuItem.isChecked = true
        binding.drawerLayout.closeDrawer(GravityCompat.START)
        binding.drawerLayout.postDelayed({ handleNavigationItem(menuItem) }, 250)
        return true
    }

    /**
     * An empty field starts voice input into the main editor. A non-empty field is cleared and
     * offered an undo.
     */
    private fun onSpeakButtonClicked() {
        if (textEmpty) {
            startVoiceInput(binding.contentMain.editText)
        } else {
            val text = binding.contentMain.editText.text.toString().trim()
            if (text.isEmpty()) {
                showSnackbarMessage("Empty!")
            } else {
                clearText(text)
            }
        }
    }

    /**
     * Validates the title, then either inserts a text record or writes speech to a file. An empty
     * trimmed title fails with the required message, and a 51-character title fails with the
     * length message. On any error the field gets the message and focus, and the dialog stays
     * open.
     */
    private fun onSaveDialogConfirm(
        dialogBinding: DialogSaveSpeechBinding,
        isText: Boolean,
        dialog: AlertDialog,
        view: View?
    ) {
        dialogBinding.autoCompleteText.error = null
        var error: String
        var focusView: AutoCompleteTextView? = null
        val title = dialogBinding.autoCompleteText.text.toString().trim()
        if (title.isEmpty()) {
            error = "This field is required"
            focusView = dialogBinding.autoCompleteText
        } else if (title.length > 50) {
            error = "Max. 50 characters"
            focusView = dialogBinding.autoCompleteText
        } else {
            error = ""
        }
        // focusView is set in both error branches, so the !! below holds whenever error is
        // non-empty.
        if (error.isNotEmpty()) {
            focusView!!.error = error
            focusView.requestFocus()
            return
        }
        var message: String
        if (isText) {
            val content = binding.contentMain.editText.text.toString().trim()
            // The record stores the trimmed editor text together with the current time in
            // milliseconds.
            val textItem = TextEntity(title, content, System.currentTimeMillis())
            textViewModel.insert(textItem)
            message = "Saved Successfully!"
        } else {
            // filePath is set before the existence check, so the utterance listener can find the
            // file to delete if the save fails or is cancelled.
            filePath = FileUtils.getRecordingPath(this@MainActivity, title)
            val file = File(filePath)
            if (file.exists()) {
                message = "Speech already exists!"
            } else {
                val text = binding.contentMain.editText.text.toString().trim()
                // synthesizeToFile only queues the work, and SUCCESS here means it was accepted.
                // Start, completion or failure arrive later through the listener under
                // utterance_id_speech, which also sets speaking.
                val result = tts!!.synthesizeToFile(
                    text,
                    null,
                    file,
                    "utterance_id_speech"
                )
                message = if (result == TextToSpeech.SUCCESS) {
                    "Save Successfully!"
                } else {
                    "Oops! speech not created"
                }
            }
        }
        showSnackbarMessage(message)
        dialog.dismiss()
    }

    private fun onSaveDialogCancel(
        dialogBinding: DialogSaveSpeechBinding,
        dialog: AlertDialog,
        view: View?
    ) {
        dialogBinding.autoCompleteText.error = null
        dialog.dismiss()
    }

    /**
     * The one control beside the title works as both clear and dictate. With text present it
     * empties the field; otherwise it starts voice input whose result goes into this title field
     * rather than the main editor.
     */
    private fun clearDialogText(dialogBinding: DialogSaveSpeechBinding, view: View?) {
        val edtTitle = dialogBinding.autoCompleteText
        if (edtTitle.text.toString().length > 0) {
            edtTitle.setText("")
        } else {
            startVoiceInput(edtTitle)
        }
    }

    /**
     * When canRequest is true, the system may still show its prompt, so Proceed launches the
     * permission request. When it is false, as after a denial, Proceed sends the user to the app's
     * settings page instead.
     */
    private fun showNotificationPermissionDialog(canRequest: Boolean) {
        val message =
            getString(if (canRequest) R.string.notification_request_one else R.string.notification_request_two)
        MaterialAlertDialogBuilder(this, R.style.MaterialAlertDialog_Material3)
            .setTitle("Notification Permission!")
            .setMessage(message)
            .setPositiveButton("Proceed") { dialog, which ->
                onPermissionDialogProceed(
                    canRequest,
                    dialog,
                    which
                )
            }
            .setNegativeButton("Cancel", null).show()
    }

    private fun onPermissionDialogProceed(
        canRequest: Boolean,
        dialog: DialogInterface,
        which: Int
    ) {
        if (canRequest) {
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        } else {
            // The package: URI opens this app's own details page in system settings, where
            // notifications can be enabled by hand.
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.data = Uri.parse("package:$packageName")
            startActivity(intent)
        }
    }

    /**
     * Offers a Proceed action that asks the platform to install voice data. The attached callback
     * is empty and adds no behavior.
     */
    private fun showTtsInstallSnackbar(message: String) {
        val snackbar = Snackbar.make(binding.drawerLayout, message, Snackbar.LENGTH_LONG)
        snackbar.addCallback(object : Snackbar.Callback() {
        })
        snackbar.setAction("Proceed") { view -> openTtsInstall(view) }
        snackbar.show()
    }

    private fun openTtsInstall(view: View) {
        val intent = Intent()
        // This string is the value of the platform's TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA
        // action.
        intent.action = "android.speech.tts.engine.INSTALL_TTS_DATA"
        startActivity(intent)
    }

    private fun showSnackbarMessage(message: String) {
        val snackbar = Snackbar.make(binding.drawerLayout, message, Snackbar.LENGTH_LONG)
        snackbar.setAction("Action", null)
        snackbar.show()
    }

    /**
     * Builds the title dialog used by both kinds of save. isText is captured by the confirm
     * listener to choose between a text record and an audio file. The limit label starts at 50 and
     * counts down as the title grows.
     */
    private fun showSaveDialog(isText: Boolean) {
        val alertDialogBuilder = AlertDialog.Builder(this@MainActivity)
        val dialogBinding = DialogSaveSpeechBinding.inflate(layoutInflater)
        val titleText = if (isText) "Text Title:" else "Speech Title:"
        dialogBinding.textViewTitle.text = titleText
        dialogBinding.textViewLimit.text = "50"
        dialogBinding.autoCompleteText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            // Each change clears the error and recomputes the remaining count. A 53-character
            // title shows -3 in red, and a 12-character title shows 38 in the theme's primary text
            // color. The side icon shows clear while there is text and a microphone when the field
            // is empty.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                dialogBinding.autoCompleteText.error = null

                val length = dialogBinding.autoCompleteText.text.toString().length
                val attr = android.R.attr.textColorPrimary
                val defaultColor = getThemeColor(this@MainActivity, attr)
                val color: Int
                val limit: Int = 50 - length
                color = if (length > 50) {
                    ContextCompat.getColor(this@MainActivity, R.color.red)
                } else {
                    defaultColor
                }
                dialogBinding.textViewLimit.text = limit.toString()
                dialogBinding.textViewLimit.setTextColor(color)
                dialogBinding.imageView.setImageDrawable(
                    ContextCompat.getDrawable(
                        this@MainActivity,
                        if (length > 0) R.drawable.ic_baseline_clear_24 else R.drawable.ic_baseline_mic_24
                    )
                )
            }

            override fun afterTextChanged(s: Editable) {}
        })
        dialogBinding.viewClick.setOnClickListener { view -> clearDialogText(dialogBinding, view) }
        alertDialogBuilder.setView(dialogBinding.root)
        // The back action can close the dialog without going through onSaveDialogCancel.
        alertDialogBuilder.setCancelable(true)
        // The dialog is created before the button listeners are attached because both listeners
        // need it in order to dismiss it.
        val alertDialog = alertDialogBuilder.create()
        dialogBinding.buttonYes.setOnClickListener { view ->
            onSaveDialogConfirm(
                dialogBinding,
                isText,
                alertDialog,
                view
            )
        }
        dialogBinding.buttonNo.setOnClickListener { view ->
            onSaveDialogCancel(dialogBinding, alertDialog, view)
        }
        alertDialog.show()
    }

    /**
     * Handles every result from speechLauncher, using only RESULT_OK with data. The
     * arg_activity_code extra picks the case: 113 rebuilds the engine and reapplies settings, 111
     * reloads the incoming or last text, and 112 does nothing. Results without that extra default
     * to 0 and are treated as speech recognition.
     */
    private fun onSpeechResult(result: ActivityResult) {
        if (result.resultCode != RESULT_OK) return
        val data = result.data ?: return
        val code = data.getIntExtra("arg_activity_code", 0)
        when {
            code == 112 -> {}
            code == 113 -> {
                // shutdown leaves the old engine unusable, so a new instance is created and pitch
                // and speed are set on it. The language is set again in onTtsInit.
                releaseTts()
                initTts()
                applyTtsSettings()
            }

            code == 111 -> loadIncomingText()
            else -> {
                val matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                if (matches.isNullOrEmpty()) return
                // Only the first candidate is used as the recognized text.
                val spokenText = matches[0]
                val target = speechTargetView
                // AutoCompleteTextView is itself an EditText, so both branches write the text into
                // whichever field started voice input.
                when (target) {
                    is android.widget.AutoCompleteTextView -> target.setText(spokenText)
                    is android.widget.EditText -> target.setText(spokenText)
                }
            }
        }
    }

    /**
     * Asks for free-form recognition in the device's default locale.
     */
    private fun startVoiceInput(view: View) {
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault())
            .putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak now!")

        try {
            // The target is stored before launching so onSpeechResult knows which field to fill.
            // launch throws ActivityNotFoundException when no recognizer is available, and the
            // snackbar is shown instead.
            speechTargetView = view
            speechLauncher.launch(intent)
        } catch (e: ActivityNotFoundException) {
            showSnackbarMessage("OOPS!!! Your device does not support STT.")
        }
    }

    private fun handleNavigationItem(item: MenuItem) {
        when (item.itemId) {
            R.id.texts -> openTexts()
            R.id.speeches -> openSpeeches()
            R.id.settings -> openSettings()
            R.id.donate_us -> donate()
            R.id.more_apps -> openMoreApps()
            R.id.share_app -> shareApp()
            R.id.rate_app -> rateApp()
            R.id.version -> openAbout()
            R.id.policy -> openPrivacyPolicy()
        }
    }

    /**
     * Empty URLs are skipped. NEW_DOCUMENT together with NEW_TASK opens the page outside this
     * activity's task.
     */
    private fun openUrl(url: String) {
        if (!TextUtils.isEmpty(url)) {
            val webIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            webIntent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                        Intent.FLAG_ACTIVITY_NEW_TASK
            )
            startActivity(webIntent)
        }
    }

    /**
     * Does nothing when no engine exists. After shutdown, the instance must be replaced through
     * initTts before speaking again.
     */
    private fun releaseTts() {
        tts?.apply {
            stop()
            shutdown()
        }
    }

    /**
     * Stores the trimmed text, so that a later launch without shared text restores it in
     * loadIncomingText.
     */
    private fun saveLastText() {
        val text = binding.contentMain.editText.text.toString().trim()
        PreferenceStore.putString(this@MainActivity, "pref_last_text", text)
    }

    /**
     * Reads the stored settings and applies them to the window, the engine and the editor. Font
     * sizes of 10 or less fall back to 19: a stored 8 gives 19sp, while a stored 22 gives 22sp.
     */
    private fun applyTtsSettings() {
        val awake = PreferenceStore.getString(
            this@MainActivity,
            "pref_awake",
            "awake_no"
        )
        val fontSize = PreferenceStore.getInt(this@MainActivity, "pref_font_size", 19)
        val pitch = PreferenceStore.getFloat(this@MainActivity, "pref_pitch", 1.0f)
        val speed = PreferenceStore.getFloat(this@MainActivity, "pref_speed", 1.0f)
        if (awake == "awake_yes") {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        // The engine's return codes for setting pitch and speed are kept in TtsPreferences.
        TtsPreferences.pitchResult = tts!!.setPitch(pitch)
        TtsPreferences.speedResult = tts!!.setSpeechRate(speed)
        binding.contentMain.editText.textSize = if (fontSize > 10) fontSize.toFloat() else 19f
    }

    /**
     * POST_NOTIFICATIONS only exists from API 33 (TIRAMISU), so older devices skip the request.
     * When a rationale should be shown, the dialog explains first and launches the request on
     * Proceed. Otherwise the system prompt is launched directly.
     */
    private fun requestNotificationPermission() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.POST_NOTIFICATIONS
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                        showNotificationPermissionDialog(true)
                    } else {
                        permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                    }
                }
            }
        } catch (e: IllegalStateException) {
        }
    }

    private fun onNotificationPermissionResult(granted: Boolean) {
        if (!granted) {
            showNotificationPermissionDialog(false)
        }
    }

    /**
     * The new screen grows from the center of the given view, starting at zero size. For example,
     * a 1080 by 1920 view scales up from the point 540, 960. Launching through speechLauncher
     * means results from these screens reach onSpeechResult.
     */
    private fun startActivityWithTransition(intent: Intent, view: View) {
        val options = ActivityOptionsCompat.makeScaleUpAnimation(
            view,
            view.width / 2, view.height / 2, 0, 0
        )
        speechLauncher.launch(intent, options)
    }

    /**
     * Resolves a theme attribute, following references, into a TypedValue for getThemeColor.
     */
    private fun resolveThemeAttribute(context: Context, attr: Int): TypedValue {
        val theme = context.theme
        val typedValue = TypedValue()
        theme.resolveAttribute(attr, typedValue, true)
        return typedValue
    }

    private fun setupPreDrawListener() {
        val content = findViewById<View>(android.R.id.content)
        // Holds back drawing until the stored preferences have been applied
        content.viewTreeObserver.addOnPreDrawListener(object :
            ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                return if (setupDone) {
                    content.viewTreeObserver.removeOnPreDrawListener(this)
                    true
                } else {
                    false
                }
            }
        })
    }

    /**
     * Whitespace-only text counts as empty because the text is trimmed first. The toolbar action
     * becomes Speak with a microphone when the text is empty and Clear otherwise, and the menu
     * item is changed only once it exists.
     */
    private fun updateMenuIcon() {
        textEmpty = binding.contentMain.editText.text.toString().trim().isEmpty()
        val title: String
        val iconRes: Int
        if (!textEmpty) {
            title = "Clear"
            iconRes = R.mipmap.ic_clear_white_48dp
        } else {
            title = "Speak"
            iconRes = R.mipmap.ic_mic_white_48dp
        }
        speakMenuItem?.let {
            it.icon = ContextCompat.getDrawable(this, iconRes)
            it.title = title
        }
    }

    /**
     * Each observer marks its source as loaded and calls applyPreferences while textLoaded is set.
     * applyPreferences returns early until tagsLoaded is also set. Later count changes call it
     * again, which reapplies the stored settings.
     */
    private fun observeViewModels() {
        textViewModel.textCount.observe(this) { count ->
            if ((count ?: 0) >= 0) {
                textLoaded = true
            }
            if (textLoaded) {
                applyPreferences()
            }
        }
        tagViewModel.tagCount.observe(this) { count ->
            if ((count ?: 0) >= 0) {
                tagsLoaded = true
            }
            if (textLoaded) {
                applyPreferences()
            }
        }
    }

    /**
     * Runs only after both counts have arrived. Pending settings in TtsPreferences are copied into
     * PreferenceStore with fallbacks: a font size of 0 becomes 19, a pitch of 0 becomes 1.0 and an
     * empty language becomes en-US. The pending flag is then cleared so the copy happens once.
     */
    private fun applyPreferences() {
        if (!textLoaded || !tagsLoaded) return
        if (TtsPreferences.hasSavedSettings) {
            val fontSize = TtsPreferences.fontSize
            PreferenceStore.putInt(
                this,
                "pref_font_size",
                if (fontSize > 0) fontSize else 19
            )
            val pitch = TtsPreferences.pitch
            PreferenceStore.putFloat(
                this,
                "pref_pitch",
                if (pitch > 0.0) pitch else 1.0f
            )
            val speed = TtsPreferences.speed
            PreferenceStore.putFloat(
                this,
                "pref_speed",
                if (speed > 0) speed else 1.0f
            )
            val language = TtsPreferences.language
            PreferenceStore.putString(
                this,
                "pref_language",
                language.ifEmpty { "en-US" })
            val lastText = TtsPreferences.lastText
            PreferenceStore.putString(this, "pref_last_text", lastText)
            val awake = TtsPreferences.awake
            PreferenceStore.putString(this, "pref_awake", awake.ifEmpty { "awake_no" })
            TtsPreferences.hasSavedSettings = false
        }


        // Stored settings are applied before setupDone is set, so the first drawn frame already
        // has the right font size and screen flag.
        applyTtsSettings()
        setupDone = true
    }

    /**
     * Back first closes an open drawer. While a file is being saved, it is refused with the
     * progress snackbar. Otherwise it stores the text and finishes this activity together with
     * every activity below it in the task.
     */
    private fun registerBackCallback() {
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (binding.drawerLayout.isDrawerOpen(binding.navigationView)) {
                    binding.drawerLayout.closeDrawers()
                    return
                }
                if (speaking) {
                    showSaveInProgressSnackbar()
                    return
                }
                saveLastText()
                finish()
                ActivityCompat.finishAffinity(this@MainActivity)
            }
        })
    }

    private fun setupToolbarMenu() {
        binding.contentMain.bottomAppBar.setOnMenuItemClickListener { item ->
            onToolbarMenuItem(item)
        }
    }

    private fun setupNavigation() {
        binding.navigationView.setNavigationItemSelectedListener { item ->
            onNavigationItemSelected(item)
        }
    }

    /**
     * Two utterance ids share one listener, which the engine calls on its own thread, so each call
     * runs on the main thread. "utterance_id_speech" tracks saving to a file through speaking,
     * cancelRequested, filePath and cancelledFilePath. "utterance_id_speak" tracks playback and the
     * play/pause icon.
     */
    private fun initTts() {
        // The constructor returns at once and reports readiness later through onTtsInit.
        tts = TextToSpeech(this) { status -> onTtsInit(status) }
        tts!!.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
            override fun onStart(utteranceId: String) = runOnUiThread {
                // A start while speaking is already true shows the progress snackbar; otherwise
                // the start marks a save as running.
                if (utteranceId == "utterance_id_speech") {
                    if (speaking) {
                        showSaveInProgressSnackbar()
                    } else {
                        speaking = true
                    }
                } else if (utteranceId == "utterance_id_speak") {
                    // When playback starts, the button flips to pause so the next tap stops the
                    // speech.
                    readyToSpeak = false
                    binding.contentMain.speakButton.setImageDrawable(
                        ContextCompat.getDrawable(
                            this@MainActivity,
                            R.mipmap.ic_pause_white_48dp
                        )
                    )
                }
            }

            override fun onDone(utteranceId: String) = runOnUiThread {
                if (utteranceId == "utterance_id_speech") {
                    speaking = false
                    // A cancelled save still runs to its end, and the finished file is then
                    // removed by its name without extension. A normal finish clears filePath.
                    if (cancelRequested) {
                        cancelRequested = false
                        FileUtils.deleteRecording(this@MainActivity, File(cancelledFilePath).nameWithoutExtension)
                    } else {
                        filePath = ""
                    }
                } else if (utteranceId == "utterance_id_speak") {
                    speakState = 0
                    // When playback ends, the play icon comes back and the next tap speaks again.
                    readyToSpeak = true
                    binding.contentMain.speakButton.setImageDrawable(
                        ContextCompat.getDrawable(
                            this@MainActivity,
                            R.mipmap.ic_play_arrow_white_48dp
                        )
                    )
                }
            }

            override fun onError(utteranceId: String) = runOnUiThread {
                if (utteranceId == "utterance_id_speech") {
                    speaking = false
                    // The file to remove is the cancelled one if a cancel was requested, otherwise
                    // the current one. The failure message is shown only when the user did not
                    // cancel.
                    val failedPath = if (cancelRequested) cancelledFilePath else filePath
                    if (cancelRequested) {
                        cancelRequested = false
                    } else {
                        showSnackbarMessage("Oops! speech not created")
                    }
                    FileUtils.deleteRecording(this@MainActivity, File(failedPath).nameWithoutExtension)
                } else if (utteranceId == "utterance_id_speak") {
                    readyToSpeak = true
                    binding.contentMain.speakButton.setImageDrawable(
                        ContextCompat.getDrawable(
                            this@MainActivity,
                            R.mipmap.ic_play_arrow_white_48dp
                        )
                    )
                }
                // The install prompt appears after any error, for either utterance id.
                showTtsInstallSnackbar("Please install TTS data first!")
            }
        })
    }

    /**
     * Splits the stored tag at the dash into a language and a country. For example, en-US gives
     * the locale en with country US, and fr gives fr with an empty country. readyToSpeak becomes
     * true even when the language is missing or unsupported, so speakText checks languageSupported
     * first.
     */
    private fun onTtsInit(status: Int) {
        if (status == TextToSpeech.SUCCESS) {
            val savedLanguage = PreferenceStore.getString(
                this@MainActivity,
                "pref_language",
                "en-US"
            )
            val tokens = StringTokenizer((savedLanguage ?: "en-US"), "-")
            val language = tokens.nextToken()
            val country = if (tokens.hasMoreTokens()) tokens.nextToken() else ""
            val locale = Locale(language, country)
            val check = tts!!.setLanguage(locale)
            languageSupported = check != TextToSpeech.LANG_MISSING_DATA &&
                    check != TextToSpeech.LANG_NOT_SUPPORTED
            readyToSpeak = true
        } else {
            showTtsInstallSnackbar("Please install TTS data first!")
        }
    }

    /**
     * Hides the progress bar, shows the content and then fills the editor. Text shared through
     * ACTION_SEND with type text/plain takes priority; in every other case, including an empty
     * shared string, the text stored under pref_last_text is restored.
     */
    private fun loadIncomingText() {
        binding.contentMain.progressBar.visibility = View.GONE
        binding.contentMain.contentView.visibility = View.VISIBLE
        val action = intent.action
        var content: CharSequence = ""
        val incomingText = intent.getStringExtra(Intent.EXTRA_TEXT)
        if ((action != null) &&
            TextUtils.equals(Intent.ACTION_SEND, intent.action) &&
            (intent.type != null) &&
            TextUtils.equals(intent.type, "text/plain") &&
            (incomingText != null)
        ) {
            content = incomingText
        }
        if (content.isNotEmpty()) {
            binding.contentMain.editText.setText(content)
        } else {
            val savedText = PreferenceStore.getString(
                this@MainActivity,
                "pref_last_text",
                ""
            )
            binding.contentMain.editText.setText(savedText)
        }
    }

    private fun openMoreApps() {
        openUrl("https://play.google.com/store/apps/dev?id=DEVELOPER_ID")
    }

    /**
     * getPackageInfo throws when com.android.vending is not installed. The market: link is
     * therefore used only when that package is present, and the web link otherwise.
     */
    private fun rateApp() {
        val mUrl = try {
            packageManager.getPackageInfo("com.android.vending", 0)
            "market://details?id=" + packageName
        } catch (e: Exception) {
            "http://play.google.com/store/apps/details?id=" + packageName
        }
        openUrl(mUrl)
    }

    /**
     * trimIndent removes the common leading spaces, which leaves a three-line message with the app
     * name and the store link.
     */
    private fun shareApp() {
        val appName = resources.getString(R.string.app_name)
        val content = """
     '$appName' an Android App!
     Please visit it on Play Store
     http://play.google.com/store/apps/details?id=$packageName 
     """.trimIndent()
        val sendIntent = Intent(Intent.ACTION_SEND)
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_TEXT, content)
        startActivity(Intent.createChooser(sendIntent, "Share with"))
    }

    private fun openAbout() {
        val intent = Intent(this, AboutActivity::class.java)
        startActivityWithTransition(intent, binding.contentMain.mainContent)
    }

    /**
     * The page description is passed as a serializable WebModel under the key agr_web_model.
     */
    private fun openPrivacyPolicy() {
        val intent = Intent(this, WebPageActivity::class.java)
        val data = Bundle()
        val webModel = WebModel(
            1,
            getString(R.string.imran_apps_privacy_policy),
            getString(R.string.url_privacy_policy)
        )
        data.putSerializable("agr_web_model", webModel)
        intent.putExtras(data)
        startActivityWithTransition(intent, binding.contentMain.mainContent)
    }

    /**
     * The donation screen opens only when com.android.vending is installed. Otherwise, or on any
     * other exception, a connection message is shown.
     */
    private fun donate() {
        try {
            packageManager.getPackageInfo("com.android.vending", 0)
            val intent = Intent(this, PurchaseActivity::class.java)
            intent.putExtra("arg_type_purchase", "purchase_donation")
            startActivityWithTransition(intent, binding.contentMain.mainContent)
        } catch (e: Exception) {
            showSnackbarMessage("Could not connect to server")
        }
    }

    /**
     * Opening texts, speeches or settings is refused during a save. Otherwise playback is stopped
     * and the button is reset to play before leaving, so the flags match a silent engine when the
     * user returns.
     */
    private fun openTexts() {
        if (speaking) {
            showSaveInProgressSnackbar()
        } else {
            if (tts!!.stop() == TextToSpeech.SUCCESS) {
                readyToSpeak = true
                binding.contentMain.speakButton.setImageDrawable(
                    ContextCompat.getDrawable(
                        this@MainActivity,
                        R.mipmap.ic_play_arrow_white_48dp
                    )
                )
            }
            val intent = Intent(this, TextActivity::class.java)
            startActivityWithTransition(intent, binding.contentMain.mainContent)
        }
    }

    private fun openSpeeches() {
        if (speaking) {
            showSaveInProgressSnackbar()
        } else {
            if (tts!!.stop() == TextToSpeech.SUCCESS) {
                readyToSpeak = true
                binding.contentMain.speakButton.setImageDrawable(
                    ContextCompat.getDrawable(
                        this@MainActivity,
                        R.mipmap.ic_play_arrow_white_48dp
                    )
                )
            }
            val intent = Intent(this, SpeechActivity::class.java)
            startActivityWithTransition(intent, binding.contentMain.mainContent)
        }
    }

    private fun openSettings() {
        if (speaking) {
            showSaveInProgressSnackbar()
        } else {
            if (tts!!.stop() == TextToSpeech.SUCCESS) {
                readyToSpeak = true
                binding.contentMain.speakButton.setImageDrawable(
                    ContextCompat.getDrawable(
                        this@MainActivity,
                        R.mipmap.ic_play_arrow_white_48dp
                    )
                )
            }
            val intent = Intent(this, SettingsActivity::class.java)
            startActivityWithTransition(intent, binding.contentMain.mainContent)
        }
    }

    /**
     * This method and the other text actions share one validation: an empty trimmed text, or one
     * longer than 4000 characters, is rejected. A text of 4000 characters passes, and one of 4001
     * does not.
     */
    private fun saveText() {
        val text = binding.contentMain.editText.text.toString().trim()
        val message: String
        if (text.isEmpty()) {
            message = "Please write something!"
        } else if (text.length > 4000) {
            message = "Text must not be greater than 4000 characters."
        } else {
            showSaveDialog(true)
            return
        }
        showSnackbarMessage(message)
    }

    /**
     * Shown whenever an action is blocked by a running save. Its Cancel action marks that save as
     * cancelled.
     */
    private fun showSaveInProgressSnackbar() {
        val snackbar = Snackbar.make(
            binding.drawerLayout, "Please wait, the speech is being saved on SD Card.",
            Snackbar.LENGTH_LONG
        )
        snackbar.addCallback(object : Snackbar.Callback() {
            override fun onDismissed(snackbar: Snackbar, event: Int) {
                // A cancel request only survives when the snackbar was closed by its action
                if (event == DISMISS_EVENT_ACTION || event == DISMISS_EVENT_MANUAL) {
                    return
                }
                // A timeout, a swipe or replacement by another snackbar drops any pending cancel
                // request.
                cancelRequested = false
            }
        })
        snackbar.setAction("Cancel") { view -> onCancelSaveClicked(view) }
        snackbar.show()
    }

    /**
     * speaking is cleared right away, so other actions are no longer blocked, before the synthesis
     * callbacks arrive. The file to delete is kept apart, as a new save may set filePath meanwhile.
     */
    private fun onCancelSaveClicked(view: View?) {
        speaking = false
        cancelRequested = true
        cancelledFilePath = filePath
    }

    /**
     * Toggles playback. When readyToSpeak is true, the text is spoken with QUEUE_FLUSH, which
     * replaces anything queued; otherwise stop is called. The icon and the flag change only when
     * the engine call returns SUCCESS, and the utterance listener sets them again when playback
     * starts or ends.
     */
    private fun speakText() {
        val text = binding.contentMain.editText.text.toString().trim()
        val message: String
        if (text.isEmpty()) {
            message = "Please write something!"
        } else if (text.length > 4000) {
            message = "Text must not be greater than 4000 characters."
        } else {
            if (languageSupported) {
                if (readyToSpeak) {
                    val result = tts!!.speak(text, TextToSpeech.QUEUE_FLUSH, null, "utterance_id_speak")
                    if (result == TextToSpeech.SUCCESS) {
                        binding.contentMain.speakButton.setImageDrawable(
                            ContextCompat.getDrawable(
                                this@MainActivity,
                                R.mipmap.ic_pause_white_48dp
                            )
                        )
                        readyToSpeak = false
                    }
                } else {
                    val result = tts!!.stop()
                    if (result == TextToSpeech.SUCCESS) {
                        binding.contentMain.speakButton.setImageDrawable(
                            ContextCompat.getDrawable(
                                this@MainActivity,
                                R.mipmap.ic_play_arrow_white_48dp
                            )
                        )
                        readyToSpeak = true
                    }
                }
                return
            } else {
                message = "This language is not supported!"
            }
        }
        showSnackbarMessage(message)
    }

    /**
     * Opens the speech title dialog only when FileUtils reports external storage as mounted. The
     * save itself starts from the dialog's confirm button.
     */
    private fun saveSpeechFile() {
        val text = binding.contentMain.editText.text.toString().trim()
        val message: String
        if (text.isEmpty()) {
            message = "Please write something!"
        } else if (text.length > 4000) {
            message = "Text must not be greater than 4000 characters."
        } else {
            if (FileUtils.isExternalStorageMounted()) {
                showSaveDialog(false)
                return
            } else {
                message = "SD card has not enough space to save the speech."
            }
        }
        showSnackbarMessage(message)
    }

    /**
     * A new audio save is refused while another one is running.
     */
    private fun saveSpeech() {
        if (speaking) {
            showSaveInProgressSnackbar()
        } else {
            saveSpeechFile()
        }
    }

    /**
     * The cleared text is captured by the Undo action. Undo puts that text back, replacing
     * anything typed since.
     */
    private fun clearText(text: String) {
        binding.contentMain.editText.setText("")
        Snackbar.make(binding.drawerLayout, "Text cleared!", Snackbar.LENGTH_LONG)
            .addCallback(object : Snackbar.Callback() {})
            .setAction("Undo") { v -> undoClearText(text, v) }
            .show()
    }

    private fun undoClearText(text: String, view: View?) {
        binding.contentMain.editText.setText(text)
    }

    private fun shareText() {
        val text = binding.contentMain.editText.text.toString().trim()
        val message: String
        if (text.isEmpty()) {
            message = "Please write something!"
        } else if (text.length > 4000) {
            message = "Text must not be greater than 4000 characters."
        } else {
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.type = "text/plain"
            sendIntent.putExtra(Intent.EXTRA_TEXT, text)
            startActivity(Intent.createChooser(sendIntent, "Share via"))
            return
        }
        showSnackbarMessage(message)
    }

    /**
     * Used by the title dialog to color the remaining-count label while the title is within 50
     * characters.
     */
    fun getThemeColor(context: Context, attr: Int): Int {
        val typedValue = resolveThemeAttribute(context, attr)
        val colorRes = typedValue.resourceId
        return ContextCompat.getColor(
            context,
            if (colorRes == 0) typedValue.data else colorRes
        )
    }
    companion object {
        private val TAG: String = MainActivity::class.java.simpleName
    }
}
