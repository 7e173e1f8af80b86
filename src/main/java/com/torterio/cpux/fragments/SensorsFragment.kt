/*
 * Lists the sensors the device reports in a RecyclerView and shows the sensor count in an
 * accent-coloured Snackbar. onCreateView binds the header, list and coordinator views.
 * onActivityCreated then sets up the header, gives the list a linear layout manager and calls
 * loadSensors. loadSensors wraps each sensor's name and type in a SensorInfo and hands the whole
 * list to a SensorsAdapter. It dereferences coordinatorLayout with !!, so it must run after
 * onCreateView.
 */
package com.torterio.cpux.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Build
import android.os.Bundle
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.torterio.cpux.R
import com.torterio.cpux.adapters.SensorsAdapter
import com.torterio.cpux.model.SensorInfo
import java.util.ArrayList
import java.util.HashMap

class SensorsFragment : BaseFragment() {

  private var menuIcon: ImageView? = null
  private var backIcon: ImageView? = null
  private var titleText: TextView? = null
  private var coordinatorLayout: CoordinatorLayout? = null

  private var sensorsList: RecyclerView? = null

  /**
   * Emptied through clearCache when the view is destroyed; a null value is left as it is.
   */
  private var cache: HashMap<Any, Any>? = null


  /**
   * Shows a long Snackbar anchored to view, with centred white text on the accent colour; the text
   * view is looked up by the support library's snackbar_text id inside the Snackbar's layout.
   */
  private fun showSnackbar(view: View, text: String) {
    val snackbar = Snackbar.make(view, text, Snackbar.LENGTH_LONG)
    val snackbarView = snackbar.view
    val textView = snackbar.view.findViewById<View>(R.id.snackbar_text) as TextView

    // textAlignment exists from API 17 on; older releases centre the text through gravity instead.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      textView.textAlignment = View.TEXT_ALIGNMENT_CENTER
    } else {
      textView.gravity = Gravity.CENTER_HORIZONTAL
    }
    textView.gravity = Gravity.CENTER_HORIZONTAL
    textView.setTextColor(Color.WHITE)
    // snackbarView is the snackbar's root view, so the accent colour fills the whole bar, not
    // just the text.
    snackbarView?.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorAccent))
    snackbar.show()
  }

  /**
   * Shows the menu icon, which shares the app when tapped, hides the back icon and sets the
   * sensors title; this runs on creation and again each time the fragment is unhidden.
   */
  private fun setupHeader() {
    menuIcon?.visibility = View.VISIBLE
    backIcon?.visibility = View.GONE
    titleText?.text = mResources.getString(R.string.sensors)

    menuIcon?.setOnClickListener {
      mActivity.shareApp()
    }

  }

  @SuppressLint("SetTextI18n")
  private fun loadSensors() {
    val sensorsArrayList = ArrayList<SensorInfo>()

    val sensorManager = mActivity.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    // TYPE_ALL returns every sensor, so several entries can share one type.
    val sensors = sensorManager.getSensorList(Sensor.TYPE_ALL)

    if (sensors.size > 1) {
      // The message is the count followed by the localized label; for example, 12 sensors gives
      // "12 " followed by the available_sensor text.
      showSnackbar(coordinatorLayout!!, "${sensors.size} ${mResources.getString(R.string.available_sensor)}")

    } else {
      showSnackbar(coordinatorLayout!!, "${sensors.size} ${mResources.getString(R.string.available_sensor)}")

    }
    for (n in sensors) {
      val sensorName = n.name
      val sensorType = n.type
      val sensor = SensorInfo(sensorName, sensorType)
      sensorsArrayList.add(sensor)
    }
    val sensorsAdapter = SensorsAdapter(mActivity, sensorsArrayList)
    sensorsList?.adapter = sensorsAdapter
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                            savedInstanceState: Bundle?
  ): View {
    val view = inflater.inflate(R.layout.fragment_sensors_categories, container, false)

    menuIcon = view.findViewById(R.id.iv_menu)
    backIcon = view.findViewById(R.id.iv_back)
    titleText = view.findViewById(R.id.tv_title)
    sensorsList = view.findViewById(R.id.rv_sensors_list)
    coordinatorLayout = view.findViewById(R.id.coordinatorLayout)

    return view
  }

  override fun onHiddenChanged(hidden: Boolean) {
    super.onHiddenChanged(hidden)
    // isAdded keeps the header and drawer calls from running while the fragment is detached; the
    // drawer is unlocked every time this screen is shown again.
    if (!hidden && isAdded) {
      setupHeader()
      mActivity.setDrawerLocked(false)
    }
  }

  fun clearCache() {
    if (cache != null) {
      cache!!.clear()
    }
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    setupHeader()

    sensorsList?.layoutManager = LinearLayoutManager(mActivity)
    sensorsList?.hasFixedSize()
    loadSensors()

  }

  override fun onDestroyView() {
    super.onDestroyView()
    clearCache()
  }
}
