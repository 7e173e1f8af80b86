/*
 * Shows one device sensor's static properties and its live readings. onCreateView stores the
 * layout views in fields. onActivityCreated then reads the name, type and icon that newInstance
 * put into the arguments, sets up the header, registers this fragment as listener for the default
 * sensor of that type and fills the property rows once. Each SensorEvent goes to updateValues,
 * which picks a formatting branch from the stored sensorType and writes up to three value rows.
 * Listening stops in onPause and resumes in onResume, and the ambient-temperature branch depends
 * on a relative humidity kept in Config rather than in this fragment.
 */
package com.torterio.cpux.fragments

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.graphics.BitmapFactory
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.torterio.cpux.R
import com.torterio.cpux.ui.Config
import com.torterio.cpux.ui.DateFormatter
import java.text.DecimalFormat

/**
 * The fragment is its own SensorEventListener, so registration and unregistration both pass this
 * instance.
 */
class SensorDetailFragment : BaseFragment(), SensorEventListener {
    private var menuButton: ImageView? = null
    private var backButton: ImageView? = null
    private var titleView: TextView? = null
    private var sensorIconView: ImageView? = null
    private var valueXView: TextView? = null
    private var valueYView: TextView? = null
    private var valueZView: TextView? = null
    private var sensorNameView: TextView? = null
    private var intTypeView: TextView? = null
    private var vendorView: TextView? = null
    private var versionView: TextView? = null
    private var resolutionView: TextView? = null
    private var powerView: TextView? = null
    private var maximumRangeView: TextView? = null
    private var sensorIdView: TextView? = null
    private var isDynamicSensorView: TextView? = null
    private var isWakeUpSensorView: TextView? = null
    private var reportingModeView: TextView? = null

    /**
     * Container for the live value rows; every branch of updateValues except the pressure one sets
     * it visible.
     */
    private var topLayout: LinearLayout? = null

    private var sensorManager: SensorManager? = null
    private var cache: HashMap<*, *>? = null

    /**
     * Shown both as the header title and in the name row; it keeps its empty default when the
     * argument is absent.
     */
    private var sensorName: String? = ""
    /**
     * Sensor type constant taken from the arguments, 0 if absent; it selects both the sensor that
     * is registered and the formatting branch in updateValues.
     */
    private var sensorType: Int? = 0
    private var defaultSensorType: Int? = 0

    /**
     * Each branch compares sensorType with the type of the device's default sensor for a group of
     * constants. When the device has no such sensor, the ?. chain yields null and that branch
     * cannot match, so an absent or unlisted type falls through to the final else. For example,
     * sensorType equal to Sensor.TYPE_GRAVITY matches the first branch only if
     * getDefaultSensor(Sensor.TYPE_GRAVITY) is non-null.
     */
    @SuppressLint("SetTextI18n")
    private fun updateValues(event: SensorEvent) {
        // Two fixed decimals with at least one integer digit: 9.8066 becomes "9.81" and 0.5
        // becomes "0.50".
        val df = DecimalFormat("#0.00")
        if (sensorType == sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)?.type
                || sensorType == sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER_UNCALIBRATED)?.type
                || sensorType == sensorManager?.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION)?.type
                || sensorType == sensorManager?.getDefaultSensor(Sensor.TYPE_GRAVITY)?.type) {
            topLayout?.visibility = View.VISIBLE
            // Indices 0 to 2 are read as the X, Y and Z axes of these motion sensors.
            val aX = event.values[0]
            val aY = event.values[1]
            val aZ = event.values[2]
            // Html.fromHtml turns the small and sup tags into a superscript 2 placed after the
            // R.string.ms text.
            valueXView?.text = Html.fromHtml("X: " + df.format(aX) + mContext.getString(R.string.ms) + "<small><sup>2</sup></small>")
            valueYView?.text = Html.fromHtml("Y: " + df.format(aY) + mContext.getString(R.string.ms) + "<small><sup>2</sup></small>")
            valueZView?.text = Html.fromHtml("Z: " + df.format(aZ) + mContext.getString(R.string.ms) + "<small><sup>2</sup></small>")
        } else if (sensorType == sensorManager?.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)?.type
                || sensorType == sensorManager?.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED)?.type) {
            topLayout?.visibility = View.VISIBLE
            val aX = event.values[0]
            val aY = event.values[1]
            val aZ = event.values[2]
            if (sensorType == sensorManager?.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)?.type) {
                valueXView?.text = "X: " + df.format(aX) + mContext.getString(R.string.mu_tesla)
                valueYView?.text = "Y: " + df.format(aY) + mContext.getString(R.string.mu_tesla)
                valueZView?.text = "Z: " + df.format(aZ) + mContext.getString(R.string.mu_tesla)
            } else if (sensorType == sensorManager?.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED)?.type) {
                // Only the X row carries the geomagnetic_field label, so this case differs from
                // the calibrated one by that prefix alone; values past index 2 are not shown.
                valueXView?.text = mContext.getString(R.string.geomagnetic_field) + "X: " + df.format(aX) + mContext.getString(R.string.mu_tesla)
                valueYView?.text = "Y: " + df.format(aY) + mContext.getString(R.string.mu_tesla)
                valueZView?.text = "Z: " + df.format(aZ) + mContext.getString(R.string.mu_tesla)
            }
        } else if (sensorType == sensorManager?.getDefaultSensor(Sensor.TYPE_GYROSCOPE)?.type
                || sensorType == sensorManager?.getDefaultSensor(Sensor.TYPE_GYROSCOPE_UNCALIBRATED)?.type) {
            topLayout?.visibility = View.VISIBLE
            val aX = event.values[0]
            val aY = event.values[1]
            val aZ = event.values[2]
            // Only the X row goes through DateFormatter.toStyledText with the activity; the Y and
            // Z rows are plain strings.
            valueXView?.text = DateFormatter.toStyledText(mActivity, mContext.getString(R.string.angular_speed) + "X: " + df.format(aX) + mContext.getString(R.string.rad))
            valueYView?.text = "Y: " + df.format(aY) + mContext.getString(R.string.rad)
            valueZView?.text = "Z: " + df.format(aZ) + mContext.getString(R.string.rad)
        } else if (sensorType == sensorManager?.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR)?.type
                || sensorType == sensorManager?.getDefaultSensor(Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR)?.type
                || sensorType == sensorManager?.getDefaultSensor(Sensor.TYPE_ORIENTATION)?.type
                || sensorType == sensorManager?.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)?.type) {
            topLayout?.visibility = View.VISIBLE
            val aX = event.values[0]
            val aY = event.values[1]
            val aZ = event.values[2]
            // Of these four types, only TYPE_ORIENTATION gets the degree suffix; the rotation
            // vector types print bare numbers, and any values past index 2 are not shown.
            if (sensorType == sensorManager?.getDefaultSensor(Sensor.TYPE_ORIENTATION)?.type) {
                valueXView?.text = "X: " + df.format(aX) + mContext.getString(R.string.degree_icon)
                valueYView?.text = "Y: " + df.format(aY) + mContext.getString(R.string.degree_icon)
                valueZView?.text = "Z: " + df.format(aZ) + mContext.getString(R.string.degree_icon)
            } else {
                valueXView?.text = "X: " + df.format(aX)
                valueYView?.text = "Y: " + df.format(aY)
                valueZView?.text = "Z: " + df.format(aZ)
            }
        } else if (sensorType == sensorManager?.getDefaultSensor(Sensor.TYPE_PRESSURE)?.type) {
            // The pressure value is concatenated as a raw Float rather than through df, so it
            // shows Float.toString digits; this branch leaves topLayout's visibility as it was.
            valueXView?.text = mContext.getString(R.string.pressure) + event.values[0] + mContext.getString(R.string.hpa)

        } else if (sensorType == sensorManager?.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)?.type
                || sensorType == sensorManager?.getDefaultSensor(Sensor.TYPE_PROXIMITY)?.type
                || sensorType == sensorManager?.getDefaultSensor(Sensor.TYPE_LIGHT)?.type
                || sensorType == sensorManager?.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY)?.type
                || sensorType == sensorManager?.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE)?.type) {
            // The proximity label is written first for every type in this group. The checks below
            // then overwrite valueXView for humidity, light, step counter and, when a humidity is
            // stored, temperature, so a temperature event with no stored humidity leaves the
            // proximity text in place.
            topLayout?.visibility = View.VISIBLE
            /**
             * 近接設定
             */
            if (event.sensor.type == Sensor.TYPE_PROXIMITY
                    && event.values[0] < sensorManager?.getDefaultSensor(Sensor.TYPE_PROXIMITY)?.maximumRange!!) {
                valueXView?.text = mContext.getString(R.string.proximity_sensor) + event.values[0] + mContext.getString(R.string.cm)
            } else {
                valueXView?.text = mContext.getString(R.string.proximity_sensor) + event.values[0] + mContext.getString(R.string.cm)
            }
            /**
             * 湿度計算
             */
            if (event.sensor.type == Sensor.TYPE_RELATIVE_HUMIDITY) {
                valueXView?.text = mContext.getString(R.string.humidity_sensor) + event.values[0] + mContext.getString(R.string.percentage)
                // The latest relative humidity is kept in Config.relativeHumidity so that a later
                // temperature event can derive absolute humidity and dew point from it.
                Config.relativeHumidity = event.values[0]
            }

            if (event.sensor.type == Sensor.TYPE_LIGHT) {
                valueXView?.text = mContext.getString(R.string.illuminance) + event.values[0] + mContext.getString(R.string.lx)
            }
            /**
             * 湿度計算
             */
            if (event.sensor.type == Sensor.TYPE_AMBIENT_TEMPERATURE) {
                // A zero humidity is treated as no humidity reading yet, and in that case no
                // temperature text is shown.
                if (Config.relativeHumidity != 0.0f) {
                    // Both derived values pair the current temperature with the last stored
                    // humidity, which can come from an earlier event. Because one instance listens
                    // to a single sensor type, a temperature screen never updates
                    // Config.relativeHumidity itself.
                    val temp = event.values[0]
                    /**
                     *絶対湿度の計算
                     */
                    val absoluteHumidity = DateFormatter.absoluteHumidity(temp, Config.relativeHumidity)
                    // Absolute humidity goes to the X row, formatted with df and followed by the
                    // percentage string; the dew point goes to the Y row with the degree suffix.
                    valueXView?.text = mContext.getString(R.string.absolute_humidity_temperature_sensor) + df.format(absoluteHumidity) + mContext.getString(R.string.percentage)
                    val dewPoint = DateFormatter.dewPoint(temp, Config.relativeHumidity)
                    valueYView?.text = mContext.getString(R.string.due_point_temperature) + df.format(dewPoint) + mContext.getString(R.string.degree_icon)
                }

            }
            // The step count arrives as a Float, so 42 steps print as "42.0".
            if (event.sensor.type == Sensor.TYPE_STEP_COUNTER) {
                valueXView?.text = mContext.getString(R.string.steps) + event.values[0]
            }
        } else {
            // Types outside every listed group make the rows visible but write no values, so the
            // rows keep whatever text they already held.
            topLayout?.visibility = View.VISIBLE
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    private fun showSensorInfo(sensorManager: SensorManager) {
        intTypeView?.text = sensorType?.let { sensorManager.getDefaultSensor(it)?.stringType }
        vendorView?.text = sensorType?.let { sensorManager.getDefaultSensor(it)?.vendor }
        versionView?.text = sensorType?.let { sensorManager.getDefaultSensor(it)?.version.toString() }

        val stringResolution = sensorType?.let { sensorManager.getDefaultSensor(it)?.resolution.toString() + " m/s<small><sup>2</sup></small>" }
        // Html.fromHtml renders the sup tag in the suffix as a superscript 2.
        resolutionView?.text = stringResolution?.let { Html.fromHtml(it) }

        powerView?.text = sensorType?.let { sensorManager.getDefaultSensor(it)?.power.toString() + mContext.getString(R.string.ma) }
        val stringMaxRange = sensorType?.let { sensorManager.getDefaultSensor(it)?.maximumRange.toString() + " m/s<small><sup>2</sup></small>" }
        maximumRangeView?.text = stringMaxRange?.let { Html.fromHtml(it) }

        // Sensor id and the three properties after it are read only on API 24 (N) and later; older
        // devices show "-" in those rows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sensorIdView?.text = sensorType?.let { sensorManager.getDefaultSensor(it)?.id.toString() }
            isDynamicSensorView?.text = sensorType?.let { sensorManager.getDefaultSensor(it)?.isDynamicSensor.toString() }
            isWakeUpSensorView?.text = sensorType?.let { sensorManager.getDefaultSensor(it)?.isWakeUpSensor.toString() }
            reportingModeView?.text = sensorType?.let { sensorManager.getDefaultSensor(it)?.reportingMode.toString() }
        } else {
            sensorIdView?.text = "-"
            isDynamicSensorView?.text = "-"
            isWakeUpSensorView?.text = "-"
            reportingModeView?.text = "-"
        }
    }

    /**
     * Replaces the menu icon with a back icon that calls the activity's onBackPressed and titles
     * the header with sensorName, so it must run after readArguments. onHiddenChanged calls it
     * again when the fragment is shown while resumed.
     */
    private fun bindHeader() {
        menuButton?.visibility = View.GONE
        backButton?.visibility = View.VISIBLE
        titleView?.text = sensorName
        backButton?.setOnClickListener { mActivity.onBackPressed() }
    }

    /**
     * Each key is optional, and a missing name or type leaves the field defaults. The keys match
     * the ones newInstance writes. The views already exist because onCreateView runs before
     * onActivityCreated. If BitmapFactory cannot decode the icon bytes, it returns null and the
     * layout's image stays unchanged.
     */
    private fun readArguments() {
        val args = arguments
        if (args != null) {
            if (args.containsKey("key_sensor_name")) {
                sensorName = args.getString("key_sensor_name")
                sensorNameView?.text = sensorName
            }
            if (args.containsKey("key_sensor_type")) {
                sensorType = args.getInt("key_sensor_type")
            }
            if (args.containsKey("key_sensor_icon")) {
                val byteData = args.getByteArray("key_sensor_icon")
                val bitmap = BitmapFactory.decodeByteArray(byteData, 0, byteData!!.size)
                if (bitmap != null) {
                    sensorIconView?.setImageBitmap(bitmap)
                }
            }
        }
    }

    /**
     * Only looks up views and stores them in fields; the fragment lifecycle calls
     * onActivityCreated afterwards, and that is where data is filled in.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_sensors_detail, container, false).apply {
                menuButton = findViewById(R.id.iv_menu)
                backButton = findViewById(R.id.iv_back)
                titleView = findViewById(R.id.tv_title)
                sensorIconView = findViewById(R.id.iv_sensor_ic)
                valueXView = findViewById(R.id.tv_x)
                valueYView = findViewById(R.id.tv_y)
                valueZView = findViewById(R.id.tv_z)
                sensorNameView = findViewById(R.id.tv_sensor_name)
                intTypeView = findViewById(R.id.tv_int_type)
                vendorView = findViewById(R.id.tv_vendor)
                versionView = findViewById(R.id.tv_version)
                resolutionView = findViewById(R.id.tv_resolution)
                powerView = findViewById(R.id.tv_power)
                maximumRangeView = findViewById(R.id.tv_maximum_range)
                sensorIdView = findViewById(R.id.tv_sensor_id)
                isWakeUpSensorView = findViewById(R.id.tv_is_wakeup_sensor)
                isDynamicSensorView = findViewById(R.id.tv_is_dynamic_sensor)
                reportingModeView = findViewById(R.id.tv_reporting_mode)

                topLayout = findViewById(R.id.ll_top)
            }

    /**
     * Declared as a member, so it is called on an existing instance and returns a new fragment
     * whose arguments hold the three values under the keys readArguments reads.
     */
    fun newInstance(sensorName: String, sensorType: Int, imageBytes: ByteArray): SensorDetailFragment {
        val fragment = SensorDetailFragment()
        val bundle = Bundle()
        bundle.putString("key_sensor_name", sensorName)
        bundle.putInt("key_sensor_type", sensorType)
        bundle.putByteArray("key_sensor_icon", imageBytes)
        fragment.arguments = bundle
        return fragment
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && isResumed) bindHeader()
    }

    fun clearCache() {
        cache?.clear()
    }

    /**
     * Order matters: readArguments sets sensorType and sensorName before bindHeader uses the name
     * and before registration picks the sensor. If sensorType is null or has no default sensor,
     * the let yields null and registerListener is passed a null sensor. SENSOR_DELAY_NORMAL sets
     * the requested event rate.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mActivity.setDrawerLocked(true)
        readArguments()
        bindHeader()
        sensorManager = mActivity.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        sensorManager?.registerListener(this, sensorType?.let { sensorManager?.getDefaultSensor(it) }, SensorManager.SENSOR_DELAY_NORMAL)
        showSensorInfo(sensorManager!!)
    }

    override fun onResume() {
        super.onResume()
        // Pairs with the unregister in onPause, so events stop while the fragment is paused and
        // start again when it resumes.
        sensorManager?.registerListener(this, sensorType?.let { sensorManager?.getDefaultSensor(it) }, SensorManager.SENSOR_DELAY_NORMAL)
    }

    /**
     * Accuracy changes are ignored; only value changes update the screen.
     */
    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    override fun onSensorChanged(event: SensorEvent?) {
        // Null events are dropped before any formatting.
        event?.let { updateValues(it) }
    }

    override fun onPause() {
        super.onPause()
        // unregisterListener(this) removes every sensor registered to this listener.
        sensorManager?.unregisterListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }
}
