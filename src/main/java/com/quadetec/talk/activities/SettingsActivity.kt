/*
 * Shows a settings screen as a vertical list of `SettingModel` rows and routes each row tap, by
 * its numeric id, to a handler. Handlers toggle a switch, open dialogs that write to
 * `PreferenceStore`, or launch system settings screens. Every save, reset or cache clear sets
 * `settingsChanged`, and the back callback turns it into `RESULT_OK` or `RESULT_CANCELED` for the
 * caller. A `TextToSpeech` engine created in `onCreate` fills `localeList` asynchronously for the
 * language dialog and is shut down in `onDestroy`. `localeList` must be assigned before
 * `initTextToSpeech` runs, because that method clears it.
 */
package com.quadetec.talk.activities

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
import android.provider.Settings.ACTION_SOUND_SETTINGS
import android.speech.tts.TextToSpeech
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.snackbar.Snackbar
import com.quadetec.talk.R
import adapters.SettingsAdapter
import listeners.SettingsItemListener
import com.quadetec.talk.components.FileUtils
import com.quadetec.talk.components.PreferenceStore
import model.InfoModel
import model.SettingModel
import preferences.TtsPreferences
import ui.binding.ActivityListSimpleBinding
import ui.binding.DialogPitchSpeedBinding

import java.util.Locale

/**
 * Receives row and info taps from `SettingsAdapter`, which is given this activity as its
 * `SettingsItemListener`.
 */
class SettingsActivity : AppCompatActivity(), SettingsItemListener {

    companion object {
        private val TAG = SettingsActivity::class.java.simpleName
    }

    private lateinit var binding: ActivityListSimpleBinding
    private lateinit var localeList: ArrayList<Locale>

    private var textToSpeech: TextToSpeech? = null
    private var settingsAdapter: SettingsAdapter? = null
    /**
     * Only ever set to true after `onCreate` resets it. It is read just once, when back is
     * pressed, so any single change during the visit makes the result `RESULT_OK`.
     */
    private var settingsChanged: Boolean = false
    /**
     * Shared between the language dialog's choice listener and its Save button, so Save acts on
     * the last row tapped.
     */
    private var selectedLocaleIndex: Int = 0
    /**
     * Holds seekbar progress rather than a text size; 10 is added when the preview is updated.
     */
    private var previewTextSize = 0

    override fun onSettingClicked(view: View, settingModel: SettingModel, aSwitch: SwitchCompat) {
        handleSettingClick(view, settingModel, aSwitch)
    }

    override fun onInfoClicked(view: View, infoModel: InfoModel) {
        showSnackbar(infoModel.subtitle)
    }

    private fun handleSettingClick(
        view: View, settingModel: SettingModel,
        aSwitch: SwitchCompat
    ) {
        // These ids must match the ones given to the rows in `buildSettingsList`; an id with no
        // branch is ignored.
        when (settingModel.id) {
            1 -> toggleKeepAwake(aSwitch)
            2 -> showTextSizeDialog()
            3 -> showLanguageDialog()
            4 -> openPitchSettings()
            5 -> openSpeedSettings()
            6 -> showCacheUsage(view)
            7 -> openTtsSettings()
            8 -> openSoundSettings(view)
            9 -> openAppSettings()
        }
    }

    private fun openAppSettings() {
        val intent = Intent(ACTION_APPLICATION_DETAILS_SETTINGS)
        // The `package:` URI points the details screen at this app rather than at a chooser.
        intent.data = Uri.fromParts("package", packageName, null)
        startActivity(intent)
    }

    private fun openSoundSettings(view: View) {
        startActivity(Intent(ACTION_SOUND_SETTINGS))
    }

    private fun showCacheUsage(view: View) {
        // `showMessageDialog` also offers a CLEAR button, so this dialog doubles as the
        // cache-clearing entry point.
        showMessageDialog(
            "Cache Usage!", "Size: ${
                FileUtils.getCacheSize(this)
            }"
        )
    }

    private fun toggleKeepAwake(aSwitch: SwitchCompat) {
        // The new state is the inverse of the switch's current state; the switch is flipped here
        // so the row and the stored preference stay in step.
        val result = !aSwitch.isChecked
        aSwitch.isChecked = result
        PreferenceStore.putString(this, "pref_awake", if (result) "awake_yes" else "awake_no")
        settingsChanged = true
        // Applies the flag at once so the screen-on behaviour changes without reopening the
        // activity.
        applyKeepAwake()
    }

    private fun openPitchSettings() {
        // The in-app slider is used only when `TtsPreferences.pitchResult` is 0; any other value
        // sends the user to the system TTS settings instead.
        if (TtsPreferences.pitchResult == 0) {
            showPitchSpeedDialog("Pitch")
        } else openTtsSettings()
    }

    private fun showLanguageDialog() {
        // Stored tags have the form language or language-COUNTRY, for example "en-US", and are
        // compared with tags built the same way from each locale.
        val currentLocale =
            PreferenceStore.getString(this, "pref_language", "en-US") ?: "en-US"
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle("Select language!")
        builder.setCancelable(true)
        val languageList: MutableList<String> = mutableListOf()
        // Stays -1 when no locale matches the stored tag, so no row is checked. Pressing Save
        // without picking a row then shows the invalid-selection toast.
        var selectedIndex = -1
        // `localeList` is empty until the TTS engine reports success, so a dialog opened earlier
        // has no rows.
        for (index in localeList.indices) {
            val locale = localeList[index]
            var language = locale.language
            val country = locale.country
            var displayName = locale.displayLanguage
            val displayCountry = locale.displayCountry
            // For example, en/US gives the display name "English (United States)" and the tag
            // "en-US".
            if (displayCountry.isNotEmpty()) displayName += " ($displayCountry)"
            if (country.isNotEmpty()) language += "-$country"
            if (currentLocale == language) selectedIndex = index
            languageList.add(displayName)
        }
        // Start from the item shown as checked, not from an earlier dialog's choice
        selectedLocaleIndex = selectedIndex
        builder.setSingleChoiceItems(languageList.toTypedArray(), selectedIndex) { _, which ->
            selectedLocaleIndex = which
        }
        builder.setPositiveButton("Save") { dialog, _ ->
            if (selectedLocaleIndex > -1) {
                // Guards against an index outside the list that was current when the dialog was
                // built.
                if (selectedLocaleIndex < localeList.size) {
                    val locale = localeList[selectedLocaleIndex]
                    var loc = locale.language
                    val country = locale.country
                    if (country.isNotEmpty()) loc = "$loc-$country"
                    PreferenceStore.putString(this, "pref_language", loc)
                    settingsChanged = true
                } else showToast("Invalid Selection!")
            } else showToast("Invalid Selection!")
            dialog.dismiss()
        }
        builder.setNegativeButton("Cancel") { dialog, _ -> dialog.dismiss() }
        // Writes the default tag without checking whether it is in `localeList`.
        builder.setNeutralButton("Default") { _, _ ->
            PreferenceStore.putString(this, "pref_language", "en-US")
            settingsChanged = true
        }
        val dialog: AlertDialog = builder.create()
        dialog.show()
    }

    private fun openSpeedSettings() {
        if (TtsPreferences.speedResult == 0) {
            showPitchSpeedDialog("Speed")
        } else openTtsSettings()
    }

    private fun showTextSizeDialog() {
        // 19 is the default size when nothing is stored, and the Default button restores it.
        val fontSize = PreferenceStore.getInt(this, "pref_font_size", 19)
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_size, null)
        val layout = dialogView.findViewById<LinearLayout>(R.id.linearLayoutPitchSpeedDialog)
        layout.setPadding(25, 20, 25, 20)
        val seekBar = dialogView.findViewById<SeekBar>(R.id.seekBarPitchSpeed)
        val previewText = dialogView.findViewById<TextView>(R.id.textViewPreview)
        // Progress 0..30 maps to text sizes 10..40 through an offset of 10. For example, a stored
        // size of 19 starts the bar at 9.
        seekBar.max = 30
        builder.setTitle("Text Size!")
        builder.setCancelable(true)
        previewText.textSize = fontSize.toFloat()
        val progress = fontSize - 10
        seekBar.progress = progress
        previewTextSize = progress
        // The listener records each change, but the preview is resized only when the thumb is
        // released.
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, i: Int, fromUser: Boolean) {
                previewTextSize = i
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                previewText.textSize = (previewTextSize + 10).toFloat()
            }

        })
        builder.setView(dialogView)
        builder.setPositiveButton("SAVE") { _, _ ->
            if (seekBar.progress != progress) {
                val result = seekBar.progress + 10
                PreferenceStore.putInt(this, "pref_font_size", result)
                settingsChanged = true
            }
        }
        builder.setNegativeButton("Cancel") { dialog, _ -> dialog.dismiss() }
        builder.setNeutralButton("Default") { _, _ ->
            PreferenceStore.putInt(this, "pref_font_size", 19)
            settingsChanged = true
        }
        builder.create().show()
    }

    private fun openTtsSettings() {
        val intent = Intent()
        // Opens the system text-to-speech settings screen by its action string.
        intent.action = "com.android.settings.TTS_SETTINGS"
        startActivity(intent)
    }

    private fun applyKeepAwake() {
        // Reads the stored preference rather than the switch, so it also works in `onCreate`
        // before any toggle.
        val awake = PreferenceStore.getString(this, "pref_awake", "awake_no")
        if (awake == "awake_yes") window.addFlags(FLAG_KEEP_SCREEN_ON)
        else window.clearFlags(FLAG_KEEP_SCREEN_ON)
    }

    private fun registerBackCallback() {
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    val intent = Intent()
                    // 113 identifies this screen to the caller in the result data; the result code
                    // tells it whether anything changed.
                    intent.putExtra("arg_activity_code", 113)
                    setResult(
                        if (settingsChanged) RESULT_OK else RESULT_CANCELED, intent
                    )
                    finish()
                    ActivityCompat.finishAfterTransition(this@SettingsActivity)
                }
            }
        )
    }

    /**
     * Copies the engine's `availableLanguages` set into a new list and relies on `textToSpeech`
     * being non-null when it is called.
     */
    private fun loadAvailableLocales(): ArrayList<Locale> {
        val localeList: ArrayList<Locale> = arrayListOf()
        val supportedLocales = textToSpeech!!.availableLanguages
        for (locale in supportedLocales) {
            localeList.add(locale)
        }
        return localeList
    }

    private fun initTextToSpeech() {
        localeList.clear()
        // Initialisation is asynchronous: on success `localeList` is replaced by a new sorted
        // list, and on failure the user is sent to install TTS data.
        textToSpeech = TextToSpeech(this) { status ->
            if (status == TextToSpeech.SUCCESS) {
                localeList = loadAvailableLocales()
                if (localeList.isNotEmpty()) {
                    // Sorted by display language, ignoring case, so the dialog lists languages
                    // alphabetically.
                    localeList.sortWith(LocaleNameComparator())
                }
            } else {
                showToast("Please install TTS data first!")
                val ttsIntent = Intent()
                ttsIntent.action = TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA
                startActivity(ttsIntent)
            }
        }
    }

    private fun buildSettingsList() {
        // Typed as `Any` because the adapter accepts both `SettingModel` and `InfoModel` rows.
        val settingList: MutableList<Any> = mutableListOf()
        val awake = PreferenceStore.getString(this, "pref_awake", "awake_no")
        // The last constructor argument sets the initial switch state; only Keep Awake reads it
        // from a preference.
        settingList.add(SettingModel(1, "Keep Awake",
            "Prevent Phone/Tablet from sleeping", awake == "awake_yes"))
        settingList.add(SettingModel(2, "Text Size",
            "Change the size of text to display.", false))
        settingList.add(SettingModel(3, "Language",
            "Select the language to listen.", false))
        settingList.add(SettingModel(4, "Pitch",
            "Change the pitch of the Speech.", false))
        settingList.add(SettingModel(5, "Speed",
            "Change the speed of the Speech.", false))
        settingList.add(SettingModel(6, "Cache Usage",
            "Check for locally cached content size.", false))
        settingList.add(SettingModel(7, "TTS Settings",
            "View system settings related to the Text-To-Speech engine.", false))
        settingList.add(SettingModel(8, "Audio Settings",
            "View Audio Settings of your Android device.", false))
        settingList.add(SettingModel(9, "System Settings",
            "View system settings of ${getString(R.string.app_name)} app.", false))
        if (settingList.isEmpty()) {
            settingList.add(
                InfoModel(
                    1,
                    "Found no data!", "", R.drawable.ic_baseline_crop_din_24
                )
            )
        }
        setupSettingsList(settingList)
    }

    /**
     * Besides OK, offers CLEAR, which empties the app cache through `FileUtils` and marks the
     * settings as changed.
     */
    private fun showMessageDialog(title: String?, info: String) {
        val dialog: AlertDialog.Builder = AlertDialog.Builder(this)
        dialog.setTitle(title)
        dialog.setMessage(info)
        dialog.setCancelable(true)
        dialog.setPositiveButton("OK") { diag, _ ->
            diag.dismiss()
        }
        dialog.setNeutralButton("CLEAR") { diag, _ ->
            FileUtils.clearCache(this)
            showSnackbar("Cleared Successfully!")
            settingsChanged = true
            diag.dismiss()
        }
        dialog.create().show()
    }

    /**
     * Compares only the display language, so locales that share a language keep the order they had
     * in the engine's set after the stable `sortWith`.
     */
    private class LocaleNameComparator : Comparator<Locale> {
        override fun compare(locale1: Locale, locale2: Locale): Int {
            return compareDisplayLanguages(locale1, locale2)
        }

        private fun compareDisplayLanguages(locale1: Locale, locale2: Locale): Int {
            val locale1Name = locale1.displayLanguage
            val locale2Name = locale2.displayLanguage
            return locale1Name.compareTo(locale2Name, true)
        }
    }

    private fun showPitchSpeedDialog(type: String) {
        val alert: AlertDialog.Builder = AlertDialog.Builder(this)
        val dialogBinding = DialogPitchSpeedBinding.inflate(layoutInflater)
        val seekBar = dialogBinding.seekBar
        // Max 8 with steps of 0.25 gives rates from 0.25 to 2.0, with progress 0 handled
        // specially.
        seekBar.max = 8
        val value: Float
        if (type == "Pitch") {
            value = PreferenceStore.getFloat(this, "pref_pitch", 1.0f)
            alert.setTitle("Pitch!")
            dialogBinding.textViewMinPitchSpeed.text = getString(R.string.low)
            dialogBinding.textViewNormalPitchSpeed.text = getString(R.string.normal)
            dialogBinding.textViewMaxPitchSpeed.text = getString(R.string.high)
        } else {
            value = PreferenceStore.getFloat(this, "pref_speed", 1.0f)
            alert.setTitle("Speed!")
            dialogBinding.textViewMinPitchSpeed.text = getString(R.string.slow)
            dialogBinding.textViewNormalPitchSpeed.text = getString(R.string.normal)
            dialogBinding.textViewMaxPitchSpeed.text = getString(R.string.fast)
        }
        // A stored 1.0 gives progress 4, the middle of the bar.
        val progress = pitchToProgress(value)
        seekBar.progress = progress
        alert.setCancelable(true)
        alert.setView(dialogBinding.root)
        alert.setPositiveButton("Save") { _, _ ->
            if (seekBar.progress != progress) {
                val result = progressToPitch(seekBar.progress)
                val key = if (type == "Pitch") "pref_pitch" else "pref_speed"
                PreferenceStore.putFloat(this, key, result)
                settingsChanged = true
            }
        }
        alert.setNegativeButton("Cancel") { dialog, _ -> dialog.dismiss() }
        // Resets the matching key to 1.0, the normal rate.
        alert.setNeutralButton("Default") { _, _ ->
            PreferenceStore.putFloat(
                this, if (type == "Pitch") "pref_pitch" else "pref_speed",
                1.0f
            )
            settingsChanged = true
        }
        val dialog: AlertDialog = alert.create()
        dialog.show()
    }

    private fun showSnackbar(message: String) {
        Snackbar.make(binding.coordinatorLayout, message, Snackbar.LENGTH_LONG).show()
    }

    private fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Multiplies by 4 and truncates, so 1.0 gives 4 and 1.3 gives 5. Values at or below 0.06 give
     * 0.
     */
    private fun pitchToProgress(value: Float): Int {
        return if (value > 0.06f) {
            (value * 4).toInt()
        } else 0
    }

    /**
     * Inverse of `pitchToProgress`: 3 gives 0.75, while 0 gives 0.06 instead of 0, so the stored
     * rate stays positive.
     */
    private fun progressToPitch(progress: Int): Float {
        return if (progress > 0) (progress * 0.25f) else 0.06f
    }

    private fun setupSettingsList(mutableList: MutableList<Any>) {
        // The first call builds the adapter and layout manager; later calls only replace the
        // adapter's items.
        if (settingsAdapter == null) {
            settingsAdapter = SettingsAdapter(this, this, mutableList)
            val context: Context = binding.recyclerView.context
            val linearLayoutManager = LinearLayoutManager(context)
            linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
            binding.recyclerView.layoutManager = linearLayoutManager
            binding.recyclerView.adapter = settingsAdapter
        } else settingsAdapter?.setItems(mutableList)
    }

    override fun onSupportNavigateUp(): Boolean {
        // Sends the toolbar Up button through the back dispatcher, so the same result and finish
        // logic runs.
        onBackPressedDispatcher.onBackPressed()
        return true
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returns true without inflating a menu, so the toolbar has no menu items.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return super.onOptionsItemSelected(item)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflate the layout and get a reference to its binding
        binding = ActivityListSimpleBinding.inflate(layoutInflater)

        // Set the content view to the root view of the layout file
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        // `setSupportActionBar` on the line above ensures the action bar exists for this non-null
        // assertion.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        title = "Settings"

        settingsChanged = false
        // Must be assigned before `initTextToSpeech`, which calls `clear()` on it; a `lateinit`
        // read before assignment would throw.
        localeList = arrayListOf()

        initTextToSpeech()
        registerBackCallback()
        buildSettingsList()
        // Applies the stored keep-awake state when the screen opens.
        applyKeepAwake()
    }

    override fun onDestroy() {
        // Releases the TTS engine created in `initTextToSpeech`.
        textToSpeech?.shutdown()
        super.onDestroy()
    }
}
