/*
 * Shows a screen that reports, for a fixed list of device capabilities, whether the device has
 * each one. onCreateView inflates the layout, binds the header views and one label per capability
 * to fields, and caches the activity's PackageManager. onActivityCreated then sets up the header
 * and writes "available" or "not supported" into each capability label. The header is set up again
 * whenever the fragment becomes visible after being hidden. The capability checks depend on
 * onCreateView having run first, because they dereference the cached PackageManager with !!.
 */
package com.torterio.cpux.fragments

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.torterio.cpux.R

/**
 * mActivity and res are used throughout but are not declared in this class, so they come from
 * BaseFragment.
 */
class PhoneFeaturesFragment : BaseFragment()
{
    /**
     * Header views are null until onCreateView binds them, and the ?. calls in setupHeader do
     * nothing while they are still null.
     */
    private var titleText: TextView? = null
    private var backIcon: ImageView? = null
    private var menuIcon: ImageView? = null
    /**
     * Cached in onCreateView from the hosting activity. updateSupportStatus reads it with !!, so
     * calling that method before onCreateView throws a NullPointerException.
     */
    private var packageManager: PackageManager? = null
    /**
     * Each label from here down is written exactly once per updateSupportStatus call, with one of
     * two strings.
     */
    private var wifiText: TextView? = null
    private var wifiDirectText: TextView? = null
    private var bluetoothText: TextView? = null
    private var bluetoothLeText: TextView? = null
    private var gpsText: TextView? = null
    private var cameraFlashText: TextView? = null
    private var frontCameraText: TextView? = null
    private var microphoneText: TextView? = null
    private var nfcText: TextView? = null
    private var usbHostText: TextView? = null
    private var usbAccessoryText: TextView? = null
    private var multitouchText: TextView? = null
    private var lowLatencyAudioText: TextView? = null
    private var audioOutputText: TextView? = null
    private var proAudioText: TextView? = null
    private var consumerIrText: TextView? = null
    private var gamepadText: TextView? = null
    private var hifiSensorText: TextView? = null
    private var printingText: TextView? = null
    private var cdmaText: TextView? = null
    private var gsmText: TextView? = null
    private var fingerprintText: TextView? = null
    private var appWidgetsText: TextView? = null
    private var sipText: TextView? = null
    private var sipVoipText: TextView? = null

    /**
     * Binds every view once per view creation; the statuses are filled in later by
     * onActivityCreated, not here.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View?
    {
        // The last two arguments ensure LayoutParams are inflated
        // properly.
        val rootView = inflater.inflate(
                R.layout.fragment_phone_features, container, false)

        // findViewById returns null for an id missing from the layout, and later ?. writes to that
        // field then silently skip.
        this.menuIcon = rootView.findViewById(R.id.iv_menu)
        this.backIcon = rootView.findViewById(R.id.iv_back)
        this.titleText = rootView.findViewById(R.id.tv_title)
        wifiText = rootView.findViewById(R.id.tv_wifi)
        wifiDirectText = rootView.findViewById(R.id.tv_wifi_direct)
        bluetoothText = rootView.findViewById(R.id.tv_bluetooth)
        bluetoothLeText = rootView.findViewById(R.id.tv_bluetooth_le)
        gpsText = rootView.findViewById(R.id.tv_gps)
        cameraFlashText = rootView.findViewById(R.id.tv_camera_flash)
        frontCameraText = rootView.findViewById(R.id.tv_camera_front)
        microphoneText = rootView.findViewById(R.id.tv_microphone)
        nfcText = rootView.findViewById(R.id.tv_nfc)
        usbHostText = rootView.findViewById(R.id.tv_usb_host)
        usbAccessoryText = rootView.findViewById(R.id.tv_usb_accessory)
        multitouchText = rootView.findViewById(R.id.tv_multitouch)
        lowLatencyAudioText = rootView.findViewById(R.id.tv_audio_low_latency)
        audioOutputText = rootView.findViewById(R.id.tv_audio_output)
        proAudioText = rootView.findViewById(R.id.tv_professional_audio)
        consumerIrText = rootView.findViewById(R.id.tv_consumer_ir)
        gamepadText = rootView.findViewById(R.id.tv_gamepad_support)
        hifiSensorText = rootView.findViewById(R.id.tv_hifi_sensor)
        printingText = rootView.findViewById(R.id.tv_printing)
        cdmaText = rootView.findViewById(R.id.tv_cdma)
        gsmText = rootView.findViewById(R.id.tv_gsm)
        fingerprintText = rootView.findViewById(R.id.tv_fingerprint)
        appWidgetsText = rootView.findViewById(R.id.tv_app_widgets)
        sipText = rootView.findViewById(R.id.tv_sip)
        sipVoipText = rootView.findViewById(R.id.tv_sip_based_voip)
        // Setting this here guarantees it is non-null by the time onActivityCreated calls
        // updateSupportStatus.
        packageManager = mActivity.packageManager
        return rootView
    }

    /**
     * The header is rebuilt only when hidden is false and the fragment is added; in every other case
     * only the base behaviour runs.
     */
    override fun onHiddenChanged(hidden: Boolean)
    {
        // The base behaviour runs first, for both shown and hidden transitions.
        super.onHiddenChanged(hidden)

        // isAdded guards against touching the activity or views when the fragment is not attached
        // to an activity.
        if (!hidden && this.isAdded)
        {
            this.setupHeader()
        }
    }

    /**
     * Puts the shared header into this screen's state: menu icon shown, back icon removed from
     * layout, and the features title. It is called both on activity creation and on being shown
     * again.
     */
    private fun setupHeader()
    {
        this.menuIcon?.visibility = View.VISIBLE
        this.backIcon?.visibility = View.GONE
        this.titleText?.text = res.getString(R.string.features);

        // setOnClickListener replaces any earlier listener, so repeated setupHeader calls do not
        // stack handlers.
        this.menuIcon?.setOnClickListener {
            this.mActivity.openMenu()
        }
    }

    /**
     * Runs after onCreateView, so all view fields and packageManager are already assigned when the
     * two setup steps below execute.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?)
    {
        super.onActivityCreated(savedInstanceState)

        // Only setupHeader is repeated in onHiddenChanged, so the statuses stay as computed here
        // until the activity is created again.
        this.setupHeader()
        updateSupportStatus()
    }

    /**
     * Each capability is decided by PackageManager.hasSystemFeature, which reports what the system
     * declares rather than whether the feature is currently switched on. Only the Wi-Fi row also
     * consults live network state.
     */
    private fun updateSupportStatus()
    {
        // Wi-Fi is available when its network is, or when the system declares the feature, so a
        // switched-off Wi-Fi or a missing network info still shows the hardware.
        val cm = mActivity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // getNetworkInfo can return null, and the ?.isAvailable == true test below treats null the
        // same as false.
        val ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)

        // Example: Wi-Fi turned off gives isAvailable false, but with FEATURE_WIFI declared the
        // second operand is true and the label reads available. If both are false it reads not
        // supported.
        if (ni?.isAvailable == true || packageManager!!.hasSystemFeature(PackageManager.FEATURE_WIFI))
            wifiText?.text = res.getString(R.string.available)
        else
            wifiText?.text = res.getString(R.string.not_supported)
        // From here on each row uses the declared feature alone. A device with Bluetooth switched
        // off, for instance, still shows Bluetooth as available.
        if (packageManager!!
                        .hasSystemFeature(
                                PackageManager.FEATURE_WIFI_DIRECT))
            wifiDirectText?.text = res.getString(R.string.available)
        else
            wifiDirectText?.text = res.getString(R.string.not_supported)
        if (packageManager!!
                        .hasSystemFeature(
                                PackageManager.FEATURE_BLUETOOTH))
            bluetoothText?.text = res.getString(R.string.available)
        else
            bluetoothText?.text = res.getString(R.string.not_supported)
        // Bluetooth LE is checked separately from classic Bluetooth, so the two rows can differ on
        // the same device.
        if (packageManager!!
                        .hasSystemFeature(
                                PackageManager.FEATURE_BLUETOOTH_LE))
            bluetoothLeText?.text = res.getString(R.string.available)
        else
            bluetoothLeText?.text = res.getString(R.string.not_supported)
        if (packageManager!!
                        .hasSystemFeature(
                                PackageManager.FEATURE_LOCATION_GPS))
            gpsText?.text = res.getString(R.string.available)
        else
            gpsText?.text = res.getString(R.string.not_supported)
        // The flash and front camera are separate feature flags; a device with only a rear camera
        // without a flash shows both as not supported.
        if (packageManager!!
                        .hasSystemFeature(
                                PackageManager.FEATURE_CAMERA_FLASH))
            cameraFlashText?.text = res.getString(R.string.available)
        else
            cameraFlashText?.text = res.getString(R.string.not_supported)
        if (packageManager!!
                        .hasSystemFeature(
                                PackageManager.FEATURE_CAMERA_FRONT))
            frontCameraText?.text = res.getString(R.string.available)
        else
            frontCameraText?.text = res.getString(R.string.not_supported)
        if (packageManager!!
                        .hasSystemFeature(
                                PackageManager.FEATURE_MICROPHONE))
            microphoneText?.text = res.getString(R.string.available)
        else
            microphoneText?.text = res.getString(R.string.not_supported)
        if (packageManager!!.hasSystemFeature(PackageManager.FEATURE_NFC))
            nfcText?.text = res.getString(R.string.available)
        else
            nfcText?.text = res.getString(R.string.not_supported)
        if (packageManager!!
                        .hasSystemFeature(
                                PackageManager.FEATURE_USB_HOST))
            usbHostText?.text = res.getString(R.string.available)
        else
            usbHostText?.text = res.getString(R.string.not_supported)
        if (packageManager!!
                        .hasSystemFeature(
                                PackageManager.FEATURE_USB_ACCESSORY))
            usbAccessoryText?.text = res.getString(R.string.available)
        else
            usbAccessoryText?.text = res.getString(R.string.not_supported)
        if (packageManager!!
                        .hasSystemFeature(
                                PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH))
            multitouchText?.text = res.getString(R.string.available)
        else
            multitouchText?.text = res.getString(R.string.not_supported)
        // Low latency, plain output and pro audio are three independent flags, so any combination
        // of available and not supported can appear across these rows.
        if (packageManager!!
                        .hasSystemFeature(
                                PackageManager.FEATURE_AUDIO_LOW_LATENCY))
            lowLatencyAudioText?.text = res.getString(R.string.available)
        else
            lowLatencyAudioText?.text = res.getString(R.string.not_supported)
        if (packageManager!!
                        .hasSystemFeature(
                                PackageManager.FEATURE_AUDIO_OUTPUT))
            audioOutputText?.text = res.getString(R.string.available)
        else
            audioOutputText?.text = res.getString(R.string.not_supported)
        if (packageManager!!
                        .hasSystemFeature(
                                PackageManager.FEATURE_AUDIO_PRO))
            proAudioText?.text = res.getString(R.string.available)
        else
            proAudioText?.text = res.getString(R.string.not_supported)
        if (packageManager!!
                        .hasSystemFeature(
                                PackageManager.FEATURE_CONSUMER_IR))
            consumerIrText?.text = res.getString(R.string.available)
        else
            consumerIrText?.text = res.getString(R.string.not_supported)
        if (packageManager!!
                        .hasSystemFeature(
                                PackageManager.FEATURE_GAMEPAD))
            gamepadText?.text = res.getString(R.string.available)
        else
            gamepadText?.text = res.getString(R.string.not_supported)
        if (packageManager!!
                        .hasSystemFeature(
                                PackageManager.FEATURE_HIFI_SENSORS))
            hifiSensorText?.text = res.getString(R.string.available)
        else
            hifiSensorText?.text = res.getString(R.string.not_supported)
        if (packageManager!!
                        .hasSystemFeature(
                                PackageManager.FEATURE_PRINTING))
            printingText?.text = res.getString(R.string.available)
        else
            printingText?.text = res.getString(R.string.not_supported)
        // CDMA and GSM are queried independently; a device declaring both shows both as available,
        // and a device without telephony shows neither.
        if (packageManager!!
                        .hasSystemFeature(
                                PackageManager.FEATURE_TELEPHONY_CDMA))
            cdmaText?.text = res.getString(R.string.available)
        else
            cdmaText?.text = res.getString(R.string.not_supported)
        if (packageManager!!
                        .hasSystemFeature(
                                PackageManager.FEATURE_TELEPHONY_GSM))
            gsmText?.text = res.getString(R.string.available)
        else
            gsmText?.text = res.getString(R.string.not_supported)
        if (packageManager!!
                        .hasSystemFeature(
                                PackageManager.FEATURE_FINGERPRINT))
            fingerprintText?.text = res.getString(R.string.available)
        else
            fingerprintText?.text = res.getString(R.string.not_supported)
        if (packageManager!!
                        .hasSystemFeature(
                                PackageManager.FEATURE_APP_WIDGETS))
            appWidgetsText?.text = res.getString(R.string.available)
        else
            appWidgetsText?.text = res.getString(R.string.not_supported)
        // SIP and SIP-based VoIP are separate flags and are reported in separate rows, so either
        // can be available without the other.
        if (packageManager!!
                        .hasSystemFeature(
                                PackageManager.FEATURE_SIP))
            sipText?.text = res.getString(R.string.available)
        else
            sipText?.text = res.getString(R.string.not_supported)
        if (packageManager!!
                        .hasSystemFeature(
                                PackageManager.FEATURE_SIP_VOIP))
            sipVoipText?.text = res.getString(R.string.available)
        else
            sipVoipText?.text = res.getString(R.string.not_supported)
    }

    /**
     * Only defers to the base class. The view fields are not cleared here, so they keep referring
     * to the old views until the next onCreateView reassigns them.
     */
    override fun onDestroyView()
    {
        super.onDestroyView()
    }
}
