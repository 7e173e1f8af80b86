/*
 * Shows CPU details read from /proc/cpuinfo as key and value pairs, and RAM usage from the system
 * ActivityManager. onCreateView binds the views. onActivityCreated then sets the header, fills the
 * feature list once, writes a one-time text summary of used, available and total memory, and
 * starts a handler loop that keeps redrawing the RAM arc. The loop and the text summary each query
 * memory on their own. onDestroyView ends the loop by clearing every pending message of the shared
 * handler.
 */
package com.torterio.cpux.fragments

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.github.lzyzsd.circleprogress.ArcProgress
import com.torterio.cpux.R
import com.torterio.cpux.adapters.CpuInfoAdapter
import com.torterio.cpux.model.FeatureInfo
import com.torterio.cpux.ui.DateFormatter
import java.io.File
import java.text.DecimalFormat
import java.util.Scanner
import kotlin.math.log10
import kotlin.math.pow

class CpuFragment : BaseFragment() {

    private var menuIcon: ImageView? = null

    private var backButton: ImageView? = null

    private var titleView: TextView? = null

    private var cpuProgress: ArcProgress? = null

    private var ramProgress: ArcProgress? = null

    private var systemAppsMemory: TextView? = null

    private var availableRamView: TextView? = null

    private var totalRamView: TextView? = null

    private var featureList: RecyclerView? = null

    private var activityManager: ActivityManager? = null

    private var memoryInfo: ActivityManager.MemoryInfo? = null

    private val buffer = ByteArray(1024)

    private var pendingText = ""

    /**
     * Created with the fragment, so it posts to the looper of the thread that constructed it,
     * normally the main thread, where view updates are allowed.
     */
    private val handler = Handler()

    /**
     * Picks the largest 1024-based unit not above the value from the base-1024 logarithm. For
     * example, 1536 gives a log ratio of about 1.06, so unit index 1, and 1536 / 1024 is formatted
     * as "1.5 KB". Zero or negative sizes return "0" with no unit.
     */
    private fun formatSize(size: Long): String {
        var dSize = size.toDouble()
        val formatter = DecimalFormat("#,##0.#")
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        var digitGroups = 0
        if (size <= 0) {
            return "0"
        } else {
            digitGroups = (log10(dSize) / log10(1024.0)).toInt()
            return formatter.format(dSize / 1024.0.pow(digitGroups.toDouble())) + " " + units[digitGroups]
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && isAdded) {
            setupHeader()
        }
    }

    /**
     * Returns null before onCreateView has bound the view, and the refresh loop's null-checked
     * call then skips the update.
     */
    fun getRamProgress(): ArcProgress? {
        return ramProgress
    }

    private fun setupHeader() {
        menuIcon?.visibility = android.view.View.VISIBLE
        backButton?.visibility = android.view.View.GONE
        titleView?.text = mResources.getString(R.string.cpu_t)
        menuIcon?.setOnClickListener {
            mActivity.shareApp()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupHeader()
        featureList?.layoutManager = LinearLayoutManager(mActivity)
        featureList?.hasFixedSize()
        loadCpuInfo()
        // ActivityManager.MemoryInfo.totalMem exists only from API 16 (JELLY_BEAN), so the text
        // summary is skipped on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            updateMemoryInfo()
        }
        // The runnable reposts itself after every run, so the RAM arc is refreshed every 500 ms on
        // the thread that created the handler, until onDestroyView removes it. Used memory is
        // total minus available. For example, 4 GB total with 1 GB available passes 3 GB against
        // 4 GB.
        handler.postDelayed(object : Runnable {
            override fun run() {
                val totalMemory = queryTotalMemory()
                val value = totalMemory - queryAvailableMemory()
                getRamProgress()?.setProgress(DateFormatter.percentage(value.toDouble(), totalMemory.toDouble()))
                handler.postDelayed(this, 500L)
            }
        }, 500L)
    }

    /**
     * Used memory is total minus available. For example, 8 GB total with 3 GB available shows "5
     * GB" for system and apps. If the service lookup yields null, the MemoryInfo fields keep their
     * zero defaults and all three lines show "0".
     */
    @SuppressLint("SetTextI18n")
    private fun updateMemoryInfo() {
        activityManager = mActivity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        memoryInfo = ActivityManager.MemoryInfo()
        activityManager?.getMemoryInfo(memoryInfo)
        val availableRam = memoryInfo?.availMem
        val totalRam = memoryInfo?.totalMem
        val usedRam = availableRam?.let { totalRam?.minus(it) }
        systemAppsMemory?.text = DateFormatter.format(mActivity, mResources.getString(R.string.system_and_apps) + ":", formatSize(usedRam!!))
        availableRamView?.text = DateFormatter.format(mActivity, mResources.getString(R.string.available_ram) + ":", formatSize(availableRam!!))
        totalRamView?.text = DateFormatter.format(mActivity, mResources.getString(R.string.total_ram_space) + ":", formatSize(totalRam!!))
    }

    /**
     * Each call creates a fresh MemoryInfo and queries the service, so every refresh tick reads
     * available and total memory in two separate snapshots.
     */
    private fun queryAvailableMemory(): Long {
        val memoryInfo = ActivityManager.MemoryInfo()
        val activityManager = mActivity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        activityManager.getMemoryInfo(memoryInfo)
        return memoryInfo.availMem
    }

    private fun queryTotalMemory(): Long {
        val memoryInfo = ActivityManager.MemoryInfo()
        val activityManager = mActivity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        activityManager.getMemoryInfo(memoryInfo)
        return memoryInfo.totalMem
    }

    /**
     * Keeps only lines containing ": ". The text before the first separator becomes the key and
     * the text after it, up to any second separator, becomes the value, both trimmed of spaces,
     * tabs and control characters. For example, "processor\t: 0" becomes ("processor", "0"). Any
     * exception is logged, and the adapter still receives the pairs read before it, possibly none.
     */
    private fun loadCpuInfo() {
        val cpuInfoList = ArrayList<FeatureInfo>()
        try {
            val file = File("/proc/cpuinfo")
            val fileScan = Scanner(file)
            while (fileScan.hasNextLine()) {
                val line = fileScan.nextLine().split(": ")
                if (line.size > 1) {
                    val key = line[0].trim { it <= ' ' }
                    val value = line[1].trim { it <= ' ' }
                    cpuInfoList.add(FeatureInfo(key, value))
                }
            }
            fileScan.close()
        } catch (e: Exception) {
            Log.e("getCpuInfoMap", Log.getStackTraceString(e))
        }

        val adapter = CpuInfoAdapter(cpuInfoList, mActivity)
        featureList?.adapter = adapter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_cpu, container, false)
        menuIcon = root.findViewById(R.id.iv_menu)
        backButton = root.findViewById(R.id.iv_back)
        titleView = root.findViewById(R.id.tv_title)
        cpuProgress = root.findViewById(R.id.arc_cpu)
        ramProgress = root.findViewById(R.id.arc_ram)
        systemAppsMemory = root.findViewById(R.id.tv_system_apps_memory)
        availableRamView = root.findViewById(R.id.tv_available_ram)
        totalRamView = root.findViewById(R.id.tv_total_ram_space)
        featureList = root.findViewById(R.id.rv_cpu_feature_list)
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        handler.removeCallbacksAndMessages(null)
    }

}
