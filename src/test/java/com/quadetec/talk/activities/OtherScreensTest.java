/*
 * Robolectric tests for the About, privacy policy and Donate screens. Each screen is built from
 * the intent the editor's drawer would start, so a fresh editor is launched for every open.
 * assertResult backs out of a screen and checks the result code and activity code it returns.
 * network replaces the active network's capabilities, which decides whether the policy page loads
 * online. tearDown closes the database and sets the billing store back to answer false for every
 * product, undoing the paid store that one test installs.
 */
package com.quadetec.talk.activities;

import static com.quadetec.talk.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.appcompat.widget.Toolbar;

import com.quadetec.talk.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import billing.StoreBilling;

/** About, the privacy policy page and Donate, each opened from the editor's drawer. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    @After
    public void tearDown() {
        closeDatabase();
        StoreBilling.INSTANCE.setStore(productId -> false);
    }

    /**
     * Fails early if the drawer item targets a different class than the one the test expects.
     */
    private static <T extends Activity> T open(Class<T> type, int itemId) {
        Intent intent = openFromDrawer(startMain(null), itemId);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The activity code defaults to 0 when the extra is missing, so a result without it fails the
     * check.
     */
    private static void assertResult(ComponentActivity activity, int resultCode, int activityCode) {
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(resultCode, shadowOf(activity).getResultCode());
        assertEquals(activityCode, shadowOf(activity).getResultIntent().getIntExtra("arg_activity_code", 0));
    }

    /**
     * Called with no transports, the capabilities carry none, which the policy page treats as
     * offline.
     */
    private static void network(int... transports) {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        for (int transport : transports) shadowOf(capabilities).addTransportType(transport);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    @Test
    public void aboutShowsVersionAndReturnsCanceled() {
        AboutActivity about = open(AboutActivity.class, R.id.version);
        assertEquals("About", about.getTitle());
        assertEquals("Version: 2.1", ((TextView) about.findViewById(R.id.textViewVersion)).getText().toString());
        // About reports activity code 117 and RESULT_CANCELED when backed out of.
        assertResult(about, Activity.RESULT_CANCELED, 117);
    }

    @Test
    public void privacyPolicyLoadsOnlineAndShowsOfflinePageWithoutNetwork() {
        // A cellular transport is enough for the page to load its policy URL.
        network(NetworkCapabilities.TRANSPORT_CELLULAR);
        WebPageActivity page = open(WebPageActivity.class, R.id.policy);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Privacy Policy", ((Toolbar) page.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(page.getString(R.string.url_privacy_policy),
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        network();
        page = open(WebPageActivity.class, R.id.policy);
        assertEquals("No Internet Connection!", snackbarText(page));
        WebView webView = page.findViewById(R.id.webView);
        // Offline, no URL is loaded; an inline page carrying the same message as the snackbar is
        // shown instead.
        assertNull(shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getLastLoadData().data.contains("No Internet Connection!"));
    }

    @Test
    public void donationThroughTheStoreEndsUnpaid() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        // The store package must be installed, or the donate item never leads to the purchase
        // screen.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        PurchaseActivity purchase = open(PurchaseActivity.class, R.id.donate_us);
        TextView status = purchase.findViewById(R.id.textViewStatus);
        purchase.findViewById(R.id.buttonDonate).performClick();
        // With the default store, which answers false, the donation ends with RESULT_CANCELED.
        assertEquals("Donation not completed: no payment was made.", status.getText().toString());
        assertResult(purchase, Activity.RESULT_CANCELED, 115);

        // The store answers paid only here, in the tests.
        StoreBilling.INSTANCE.setStore(productId -> productId.equals("purchase_donation"));
        purchase = open(PurchaseActivity.class, R.id.donate_us);
        purchase.findViewById(R.id.buttonDonate).performClick();
        assertEquals("Thank you for your donation!",
                ((TextView) purchase.findViewById(R.id.textViewStatus)).getText().toString());
        assertResult(purchase, Activity.RESULT_OK, 115);
    }
}
