/*
 * Shows RAM, internal storage and, when a second external volume exists, that volume, each as
 * used, free and total text plus a donut percentage. RAM figures come from
 * ActivityManager.MemoryInfo; storage figures come from StatFs block counts multiplied by block
 * size. formatSize turns each byte count into a 1024-based string. onActivityCreated starts a
 * self-reposting Handler runnable that refreshes RAM once a second, and fills in the storage
 * figures once. onDestroyView removes every pending Handler callback, which ends that loop.
 */
package com.torterio.cpux.fragments

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.StatFs
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.github.lzyzsd.circleprogress.DonutProgress
import com.torterio.cpux.R
import com.torterio.cpux.ui.DateFormatter
import java.io.File
import java.text.DecimalFormat
import java.util.HashMap

class StorageFragment : BaseFragment() {

  private var menuIcon: ImageView? = null
  private var backIcon: ImageView? = null
  private var titleText: TextView? = null
  private var ramDonut: DonutProgress? = null
  private var internalDonut: DonutProgress? = null
  private var externalDonut: DonutProgress? = null
  private var ramUsedText: TextView? = null
  private var ramFreeText: TextView? = null
  private var ramTotalText: TextView? = null
  private var internalUsedText: TextView? = null
  private var internalFreeText: TextView? = null
  private var internalTotalText: TextView? = null
  private var externalUsedText: TextView? = null
  private var externalFreeText: TextView? = null
  private var externalTotalText: TextView? = null
  private var externalContainer: LinearLayout? = null

  private val decimalFormat = DecimalFormat("#")

  /**
   * Bound to the Looper of the thread that constructs the fragment; the RAM runnable runs on that
   * thread and writes to views.
   */
  private val handler = Handler()

  private var cache: HashMap<Any, Any>? = null

  /**
   * Measures the second entry of getExternalFilesDirs, because index 0 is the primary external
   * storage; with fewer than two entries the total is 0.
   */
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
  private fun getExternalTotal(dirs: Array<File?>): Long {
    var total: Long = 0
    if (dirs.size > 1) {
      val statFs = StatFs(dirs[1]!!.path)
      val totalBlocks = statFs.blockCountLong
      val blockSize = statFs.blockSizeLong
      total = totalBlocks * blockSize
    }
    return total
  }

  /**
   * Picks the unit from the integer part of log base 1024 and keeps at most one decimal. For
   * example, 1536 gives a log ratio of about 1.06, so unit index 1, and 1536/1024 = 1.5 gives "1.5
   * KB". A zero or negative size returns "0" with no unit.
   */
  private fun formatSize(size: Long): String {
    var sizeFormatted = "0"
    if (size <= 0)
      return sizeFormatted
    val units = arrayOf("B", "KB", "MB", "GB", "TB")
    val digitGroups = (Math.log10(size.toDouble()) / Math.log10(1024.toDouble())).toInt()
    val numberFormat = DecimalFormat("#,##0.#")
    val sizeForm = size / Math.pow(1024.toDouble(), digitGroups.toDouble())
    sizeFormatted = numberFormat.format(sizeForm) + " " + units[digitGroups]
    return sizeFormatted
  }

  private fun setupHeader() {
    menuIcon?.visibility = View.VISIBLE
    backIcon?.visibility = View.GONE
    titleText?.text = mResources.getString(R.string.storage)

    menuIcon?.setOnClickListener {
      mActivity.shareApp()
    }

  }

  @SuppressLint("SetTextI18n")
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
  private fun updateStorageInfo() {
    val internalTot = getTotalInternal()
    val internalFree = getAvailableInternal()

    val internalUsed = internalTot - internalFree
    internalUsedText?.text = "${mResources.getString(R.string.used_memory)}\t${formatSize(internalUsed)}"
    internalFreeText?.text = "${mResources.getString(R.string.free)}\t${formatSize(internalFree)}"
    internalTotalText?.text = "${mResources.getString(R.string.total)}\t${formatSize(internalTot)}"
    internalDonut?.progress = DateFormatter.calculatePercentage(internalUsed.toDouble(), internalTot.toDouble()).toInt()

    // When getExternalStorages reports nothing, the external section is hidden and no StatFs call
    // is made for it; with a single files dir, the figures shown are all "0".
    if (DateFormatter.getExternalStorages().size > 0) {
      val dirs = ContextCompat.getExternalFilesDirs(mActivity, null)
      externalContainer?.visibility = View.VISIBLE
      val externalTot = getExternalTotal(dirs)
      val externalFree = getExternalFree(dirs)
      val externalUsed = externalTot - externalFree
      externalUsedText?.text = "${mResources.getString(R.string.used_memory)}\t${formatSize(externalUsed)}"
      externalFreeText?.text = "${mResources.getString(R.string.free)}\t${formatSize(externalFree)}"
      externalTotalText?.text = "${mResources.getString(R.string.total)}\t${formatSize(externalTot)}"

      // The "#" pattern rounds the percentage to a whole number before it is parsed back to an
      // int, e.g. 42.7 becomes "43", which becomes 43.
      externalDonut?.progress = decimalFormat.format(DateFormatter.calculatePercentage(externalUsed.toDouble(), externalTot.toDouble())).toInt()
    } else {
      externalContainer?.visibility = View.GONE
    }
  }

  @SuppressLint("SetTextI18n")
  private fun updateRamInfo() {
    val ramTot = getTotalRam()
    val ramFree = getAvailableRam()
    // Free and total come from two separate getMemoryInfo calls, so used is the difference between
    // two snapshots taken moments apart.
    val ramUsed = ramTot - ramFree

    ramUsedText?.text = "${mResources.getString(R.string.used_memory)}\t${formatSize(ramUsed)}"
    ramFreeText?.text = "${mResources.getString(R.string.free)}\t${formatSize(ramFree)}"
    ramTotalText?.text = "${mResources.getString(R.string.total)}\t${formatSize(ramTot)}"

    ramDonut?.progress = DateFormatter.calculatePercentage(ramUsed.toDouble(), ramTot.toDouble()).toInt()
  }

  private fun getAvailableRam(): Long {
    val memoryInfo = ActivityManager.MemoryInfo()
    val activityManager = mActivity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    activityManager.getMemoryInfo(memoryInfo)
    return memoryInfo.availMem
  }

  private fun getTotalRam(): Long {
    val memoryInfo = ActivityManager.MemoryInfo()
    val activityManager = mActivity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    activityManager.getMemoryInfo(memoryInfo)
    return memoryInfo.totalMem
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
  private fun getAvailableInternal(): Long {
    // Free counts only blocks available to apps, which can be fewer than the filesystem's free
    // blocks.
    val path = Environment.getDataDirectory()
    val stat = StatFs(path.path)
    val blockSize = stat.blockSizeLong
    val availableBlocks = stat.availableBlocksLong
    return availableBlocks * blockSize
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
  private fun getTotalInternal(): Long {
    val path = Environment.getDataDirectory()
    val stat = StatFs(path.path)
    val blockSize = stat.blockSizeLong
    val totalBlocks = stat.blockCountLong
    return totalBlocks * blockSize
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
  private fun getExternalFree(dirs: Array<File?>): Long {
    var free: Long = 0
    if (dirs.size > 1) {
      // Reads the same volume as getExternalTotal, so free and total describe one partition.
      val statFs = StatFs(dirs[1]!!.path)
      val blockSize = statFs.blockSizeLong
      val availableBlocks = statFs.availableBlocksLong
      free = availableBlocks * blockSize
    }
    return free
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                            savedInstanceState: Bundle?
  ): View {
    val view = inflater.inflate(R.layout.fragment_storage, container, false)

    menuIcon = view.findViewById(R.id.iv_menu)
    backIcon = view.findViewById(R.id.iv_back)
    titleText = view.findViewById(R.id.tv_title)
    ramDonut = view.findViewById(R.id.donut_ram_usage)
    internalDonut = view.findViewById(R.id.donut_internal_storage)
    externalDonut = view.findViewById(R.id.donut_external_storage)

    ramUsedText = view.findViewById(R.id.tv_used_memory)
    ramFreeText = view.findViewById(R.id.tv_free_memory)
    ramTotalText = view.findViewById(R.id.tv_total_memory)
    internalUsedText = view.findViewById(R.id.tv_used_intmemory)
    internalFreeText = view.findViewById(R.id.tv_free_intmemory)
    internalTotalText = view.findViewById(R.id.tv_total_intmemory)
    externalUsedText = view.findViewById(R.id.tv_used_extmemory)
    externalFreeText = view.findViewById(R.id.tv_free_extmemory)
    externalTotalText = view.findViewById(R.id.tv_total_extmemory)
    externalContainer = view.findViewById(R.id.ll_ext_memory)

    return view
  }

  override fun onHiddenChanged(hidden: Boolean) {
    super.onHiddenChanged(hidden)
    // Only the header is reapplied here; the RAM loop keeps running while the fragment is hidden,
    // since it is stopped only in onDestroyView.
    if (!hidden && isAdded) {
      setupHeader()
    }
  }

  fun clearCache() {
    if (cache != null) {
      cache!!.clear()
    }
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    setupHeader()

    // Refresh the RAM usage once a second, until the view is destroyed
    val delay = 1000L
    // A delay of 0 runs the first RAM update on the next Looper pass; each run reposts this same
    // Runnable object, which the null-token removal cancels.
    handler.postDelayed(object : Runnable {
      @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
      override fun run() {
        updateRamInfo()
        handler.postDelayed(this, delay)
      }
    }, 0)

    updateStorageInfo()
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // A null token clears every callback and message on this handler, so the RAM loop stops
    // writing to views of a destroyed layout.
    handler.removeCallbacksAndMessages(null)
    clearCache()
  }

}
