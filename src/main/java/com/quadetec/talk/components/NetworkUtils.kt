/*
 * Reports whether the active network uses Wi-Fi or cellular transport. WebPageActivity uses this
 * to choose between loading a page and showing its offline message.
 */
package com.quadetec.talk.components

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

abstract class NetworkUtils {

    companion object{

        fun isNetworkAvailable(context: Context): Boolean {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // With no active network, the capabilities lookup yields null and the result is false.
            return hasInternetTransport(connectivityManager, connectivityManager.activeNetwork)
        }

        private fun hasInternetTransport(connectivityManager: ConnectivityManager, network: Network?): Boolean {
            val networkCapabilities = connectivityManager.getNetworkCapabilities(network)
            // Only Wi-Fi and cellular count, so other transports return false. The check is on
            // transport type only, not on whether internet access has been confirmed.
            if (networkCapabilities != null) {
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    return true
                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    return true
                }
            }
            return false
        }
    }
}
