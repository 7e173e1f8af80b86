/*
 * Shows a one-time snapshot of the device's network state: connection status, IP address,
 * connection type, SSID, MAC address and link speed. onCreateView inflates the layout and caches
 * the views in nullable fields. onActivityCreated then sets up the header and fills every field
 * through updateNetworkInfo, which gets status, type, IP and MAC from DateFormatter helpers and
 * Wi-Fi details from WifiManager. Nothing shown refreshes these values later; setUserVisibleHint
 * only re-applies the header.
 */
package com.torterio.cpux.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.net.wifi.WifiManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.torterio.cpux.R
import com.torterio.cpux.ui.DateFormatter

class NetworkFragment : BaseFragment() {

    // View references
    private var menuIcon: ImageView? = null
    private var backIcon: ImageView? = null
    private var titleText: TextView? = null
    private var connectionStatusText: TextView? = null
    private var dataTypeText: TextView? = null
    private var networkTypeText: TextView? = null
    private var ipAddressText: TextView? = null
    private var macAddressText: TextView? = null
    private var ssidText: TextView? = null
    private var linkSpeedText: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Passing false inflates without attaching to container, because the fragment's returned
        // view is attached by the fragment manager.
        val view = inflater.inflate(R.layout.fragment_network, container, false)

        // Initialize views
        menuIcon = view.findViewById(R.id.iv_menu)
        backIcon = view.findViewById(R.id.iv_back)
        titleText = view.findViewById(R.id.tv_title)
        connectionStatusText = view.findViewById(R.id.tv_connection_status)
        dataTypeText = view.findViewById(R.id.tv_data_type)
        networkTypeText = view.findViewById(R.id.tv_network_type)
        ipAddressText = view.findViewById(R.id.tv_ip_address)
        macAddressText = view.findViewById(R.id.tv_mac_address)
        ssidText = view.findViewById(R.id.tv_ssid)
        linkSpeedText = view.findViewById(R.id.tv_link_speed)

        return view
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (!isVisibleToUser && isAdded) {
            setupHeader()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setupHeader()
        updateNetworkInfo()
    }

    /**
     * Only sets visibility and text and replaces the click listener, so the repeated calls from
     * setUserVisibleHint always leave the same header state.
     */
    private fun setupHeader() {
        menuIcon?.setVisibility(View.VISIBLE)
        backIcon?.setVisibility(View.GONE)
        titleText?.setText(mResources.getString(R.string.network))

        menuIcon?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                mActivity.openMenu()
            }
        })
    }

    @SuppressLint("SetTextI18n")
    private fun updateNetworkInfo() {
        // Check connection status
        val isConnected: Boolean = DateFormatter.isConnected(mActivity)

        // The IP text depends only on isConnected, not on which connection-type branch is taken
        // below.
        if (isConnected) {
            connectionStatusText?.setText(mResources.getString(R.string.connect))
            ipAddressText?.setText(DateFormatter.getIpAddress(true))
        } else {
            connectionStatusText?.setText(mResources.getString(R.string.disconnect))
            ipAddressText?.setText(mResources.getString(R.string.unavailable))
        }

        // Get connection type
        if (DateFormatter.getConnectionType(mActivity) == mResources.getString(R.string.wifi)) {
            val wifiManager: WifiManager = mActivity.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiInfo = wifiManager.connectionInfo

            dataTypeText?.setText(mResources.getString(R.string.wifi))
            networkTypeText?.setText(mResources.getString(R.string.wifi))
            ssidText?.setText(wifiInfo.ssid)
            macAddressText?.setText(DateFormatter.getMacAddress("wlan0"))
            // linkSpeed is in Mbps, so a value of 72 shows as "72" followed by the mbps string.
            linkSpeedText?.setText(wifiInfo.linkSpeed.toString() + mResources.getString(R.string.mbps))
        } else if (DateFormatter.getConnectionType(mActivity) == mResources.getString(R.string.network)) {
            dataTypeText?.setText(mResources.getString(R.string.network))
            networkTypeText?.setText(mResources.getString(R.string.network))
            ssidText?.setText(mResources.getString(R.string.unavailable))
            // On the network branch the MAC is read from the eth0 interface instead of wlan0.
            macAddressText?.setText(DateFormatter.getMacAddress("eth0"))
            linkSpeedText?.setText(mResources.getString(R.string.unavailable))
        } else {
            // SSID, MAC and link speed are not written here, so they keep whatever text they
            // already showed.
            dataTypeText?.setText(mResources.getString(R.string.unavailable))
            networkTypeText?.setText(mResources.getString(R.string.unavailable))
        }
    }
}
