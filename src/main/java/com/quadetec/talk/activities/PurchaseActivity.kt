/*
 * Donation screen. onCreate inflates the binding, sets up the toolbar, reads the purchase type
 * from the intent and wires the donate button, then registers the back handling and applies the
 * keep-awake preference. A tap calls StoreBilling.purchase and keeps its result in purchased, and
 * the back callback reads that flag to choose the activity result. Both the toolbar up arrow and
 * system back end in that callback.
 */
package com.quadetec.talk.activities

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import billing.StoreBilling
import com.quadetec.talk.components.PreferenceStore
import ui.binding.ActivityPurchaseBinding

/**
 * The donation screen, opened from the editor's drawer with the purchase type in
 * "arg_type_purchase". The purchase goes through the store's billing service; on back it finishes
 * with RESULT_OK when it was paid, otherwise with RESULT_CANCELED.
 */
class PurchaseActivity : AppCompatActivity() {

    private lateinit var binding: ActivityPurchaseBinding
    /**
     * Result of the last donate call; it stays false until a purchase returns true, and it decides
     * between RESULT_OK and RESULT_CANCELED on back.
     */
    private var purchased = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPurchaseBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = "Donate"

        // A missing extra becomes an empty type, which is still passed to StoreBilling.purchase.
        val purchaseType = intent.getStringExtra("arg_type_purchase") ?: ""
        binding.textViewStatus.text = "Support the app with a donation."
        binding.buttonDonate.setOnClickListener { donate(purchaseType) }

        registerBackCallback()
        applyKeepAwake()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up goes through the dispatcher so it reaches the same callback as system back.
        onBackPressedDispatcher.onBackPressed()
        return true
    }

    private fun donate(purchaseType: String) {
        // Each tap replaces the previous result.
        purchased = StoreBilling.purchase(purchaseType)
        binding.textViewStatus.text = if (purchased) {
            "Thank you for your donation!"
        } else {
            "Donation not completed: no payment was made."
        }
    }

    private fun registerBackCallback() {
        // The callback is tied to this activity's lifecycle and enabled from the start, so it
        // receives every back press.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val intent = Intent()
                // The result intent carries arg_activity_code whether or not a payment was made.
                intent.putExtra("arg_activity_code", 115)
                setResult(if (purchased) RESULT_OK else RESULT_CANCELED, intent)
                finish()
                ActivityCompat.finishAfterTransition(this@PurchaseActivity)
            }
        })
    }

    private fun applyKeepAwake() {
        // An unset preference counts as "awake_no", which clears the flag.
        val awake = PreferenceStore.getString(this, "pref_awake", "awake_no")
        if (awake == "awake_yes") window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        else window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
