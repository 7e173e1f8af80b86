/*
 * Shows a list of installed apps filtered by a numeric mode passed in the fragment arguments, with
 * a header and a snackbar giving the count. newInstance stores the mode in the Bundle.
 * onViewCreated reads it back through loadMode before updateHeader and loadAppList, which both
 * branch on it, so that order matters. Mode 2 selects the user-apps title and snackbar text, and
 * every other value selects the system wording.
 */
package com.torterio.cpux.fragments

import android.graphics.Color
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
import com.torterio.cpux.adapters.AppsAdapter
import com.torterio.cpux.model.AppInfo

class AppsFragment : BaseFragment() {

    private var menuIcon: ImageView? = null

    private var backButton: ImageView? = null

    private var titleView: TextView? = null

    private var appsList: RecyclerView? = null

    private var coordinatorLayout: CoordinatorLayout? = null

    /**
     * Stays 0 when the arguments lack the key, so the fragment then uses the system wording and
     * lists apps whose appType is 0.
     */
    private var mode: Int? = 0

    companion object {

        /**
         * The framework restores fragment arguments when it recreates the fragment, so loadMode
         * can read the mode again after recreation.
         */
        fun newInstance(type: Int): AppsFragment {
            val fragment = AppsFragment()
            val args = Bundle()
            args.putInt("key_mode", type)
            fragment.arguments = args
            return fragment
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_apps, container, false)
        menuIcon = root.findViewById(R.id.iv_menu)
        backButton = root.findViewById(R.id.iv_back)
        titleView = root.findViewById(R.id.tv_title)
        appsList = root.findViewById(R.id.rv_apps_list)
        coordinatorLayout = root.findViewById(R.id.coordinatorLayout)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadMode()
        updateHeader()
        appsList?.layoutManager = LinearLayoutManager(mActivity)
        appsList?.hasFixedSize()
        loadAppList()
    }

    private fun loadMode() {
        val bundle = arguments
        if (bundle != null && bundle.containsKey("key_mode")) {
            mode = bundle.getInt("key_mode")
        }
    }

    /**
     * Also runs from onHiddenChanged, so it resets the header views each time this fragment is
     * shown again. The menu icon's click shares the app through the activity.
     */
    private fun updateHeader() {
        menuIcon?.visibility = android.view.View.VISIBLE
        backButton?.visibility = android.view.View.GONE
        if (mode?.equals(2)!!) {
            titleView?.text = mResources.getString(R.string.user_apps)
        } else {
            titleView?.text = mResources.getString(R.string.system_and_apps)
        }
        menuIcon?.setOnClickListener {
            mActivity.shareApp()
        }
    }

    private fun loadAppList() {
        val appInfoList = ArrayList<AppInfo>()
        for (app in mActivity.getInstalledApps()) {
            val appType = app.appType
            // Only apps whose appType equals the mode value are listed, so the mode number must
            // match the appType values used by getInstalledApps.
            if (appType == mode) {
                appInfoList.add(app)
            }
        }
        val adapter = AppsAdapter(mode, appInfoList, mActivity)
        // The count is the size of the filtered list. For example, 12 matching apps in any mode
        // other than 2 gives "12 " followed by the system apps string.
        if (mode != 2) {
            showSnackbar(coordinatorLayout!!, appInfoList.size.toString() + " " + mResources.getString(R.string.system_apps))
        } else {
            showSnackbar(coordinatorLayout!!, appInfoList.size.toString() + " " + mResources.getString(R.string.user_apps))
        }
        appsList?.adapter = adapter
    }

    /**
     * Styles the snackbar's own message view, found by the design library id snackbar_text, with
     * white centred text on the accent colour before showing it for the long duration.
     */
    private fun showSnackbar(root: View, text: String) {
        val snackbar = Snackbar.make(root, text, Snackbar.LENGTH_LONG)
        val view = snackbar.view
        val textView = snackbar.view.findViewById(R.id.snackbar_text) as TextView
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textView.textAlignment = android.view.View.TEXT_ALIGNMENT_CENTER
        } else {
            textView.gravity = Gravity.CENTER_HORIZONTAL
        }
        textView.gravity = Gravity.CENTER_HORIZONTAL
        textView.setTextColor(Color.WHITE)
        view?.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorAccent))
        snackbar.show()
    }

    /**
     * Runs only when the fragment is shown again and is still attached, since updateHeader reads
     * resources and the activity.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden && isAdded) {
            updateHeader()
        }
    }

}
