/*
 * Fills the OS screen from the platform's Build constants. onCreateView binds every annotated view
 * through ButterKnife and keeps the Unbinder. onActivityCreated sets the toolbar, writes API
 * level, release, build id, build time and fingerprint, finds the name of the VERSION_CODES
 * constant equal to the running level, and picks a version name, release date and icon for that
 * level. onDestroyView releases the bindings, so the views are usable only between onCreateView
 * and onDestroyView.
 */
package com.torterio.cpux.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.torterio.cpux.R;
import com.torterio.cpux.ui.DateFormatter;

/**
 * Shows build and release facts for the running device; views are bound in onCreateView and filled
 * in onActivityCreated.
 */
public class OSFragment extends BaseFragment {

    /**
     * ButterKnife assigns these inside bind(), so they stay null until onCreateView runs, and the
     * annotated fields cannot be private.
     */
    @BindView(R.id.tv_title) TextView tvTitle;
    @BindView(R.id.iv_back) ImageView ivBack;
    @BindView(R.id.iv_menu) ImageView ivMenu;
    @BindView(R.id.toolbar) Toolbar toolbar;

    @BindView(R.id.tv_api_level) TextView tvApiLevel;
    @BindView(R.id.tv_build_id) TextView tvBuildId;
    @BindView(R.id.tv_build_time) TextView tvBuildTime;
    @BindView(R.id.tv_fingerprint) TextView tvFingerprint;
    @BindView(R.id.tv_version) TextView tvVersion;

    /**
     * Field names and view ids differ: the constant name goes into tv_version_code and the version
     * name into tv_os_version.
     */
    @BindView(R.id.tv_version_code) TextView tvSdkName;
    @BindView(R.id.tv_os_version) TextView tvVersionName;
    @BindView(R.id.tv_os_release_date) TextView tvReleaseDate;
    @BindView(R.id.iv_os_ic) ImageView ivOSVerIC;

    /**
     * Assigned by onCreateView and used once by onDestroyView.
     */
    Unbinder unbinder;

    /**
     * No null checks are needed because a missing view would already have made bind throw in
     * onCreateView. The menu listener is set once here and not again when the fragment is shown.
     */
    private void setupMenuAndTitle() {
        ivMenu.setVisibility(View.VISIBLE);
        ivBack.setVisibility(View.GONE);

        tvTitle.setText(resources.getString(R.string.os));

        ivMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.shareApp();
            }
        });
    }

    private void populateBuildInfo() {
        // Read once and used as the switch key; it is the same value written to tvApiLevel.
        int currentOSVersion = Build.VERSION.SDK_INT;

        // Concatenating onto an empty string yields the text to show; the level is first turned
        // into a string, so 23 becomes "23".
        tvApiLevel.setText("".concat(String.valueOf(Build.VERSION.SDK_INT)));
        tvVersion.setText("".concat(Build.VERSION.RELEASE));
        tvBuildId.setText("".concat(Build.ID));
        // Build.TIME is the build time in milliseconds since the epoch, passed to DateFormatter's
        // static formatTime.
        tvBuildTime.setText("".concat(DateFormatter.formatTime(Build.TIME)));
        tvFingerprint.setText("".concat(Build.FINGERPRINT));

        // getFields gives no fixed order, so the name is the constant whose value is the API level.
        for (java.lang.reflect.Field field : Build.VERSION_CODES.class.getFields()) {
            try {
                // Only static fields whose int value equals the running level update the text.
                // When none match, the label keeps its layout text, and when several match, the
                // last one visited wins.
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers())
                        && field.getInt(null) == Build.VERSION.SDK_INT)
                    tvSdkName.setText(field.getName());
            } catch (IllegalAccessException e) {
                // The fields are public, so this is not reached.
            }
        }

        // Each case writes a per-release string resource, a space and Build.VERSION.RELEASE, then
        // the release-date label directly followed by a date literal with no separator, then an
        // icon. On API 23 with release "6.0.1" the first line reads the marshmallow string, a
        // space and "6.0.1".
        switch (currentOSVersion) {
            //API 11
            case Build.VERSION_CODES.HONEYCOMB:
                // The three Honeycomb levels share the string and icon and differ only in the date
                // literal.
                tvVersionName.setText(resources.getString(R.string.honeycomb)
                        .concat(" ".concat(String.valueOf(Build.VERSION.RELEASE))));
                tvReleaseDate.setText(resources.getString(R.string.release_date)
                        .concat("February 22, 2011"));
                ivOSVerIC.setImageResource(R.drawable.ic_android_honeycomb);
                break;

            //API 12
            case Build.VERSION_CODES.HONEYCOMB_MR1:
                tvVersionName.setText(resources.getString(R.string.honeycomb)
                        .concat(" ".concat(String.valueOf(Build.VERSION.RELEASE))));
                tvReleaseDate.setText(resources.getString(R.string.release_date)
                        .concat("May 10, 2011"));
                ivOSVerIC.setImageResource(R.drawable.ic_android_honeycomb);
                break;

            //API 13
            case Build.VERSION_CODES.HONEYCOMB_MR2:
                tvVersionName.setText(resources.getString(R.string.honeycomb)
                        .concat(" ".concat(String.valueOf(Build.VERSION.RELEASE))));
                tvReleaseDate.setText(resources.getString(R.string.release_date)
                        .concat("July 15, 2011"));
                ivOSVerIC.setImageResource(R.drawable.ic_android_honeycomb);
                break;

            //API 14
            case Build.VERSION_CODES.ICE_CREAM_SANDWICH:
                tvVersionName.setText(resources.getString(R.string.ics)
                        .concat(" ".concat(String.valueOf(Build.VERSION.RELEASE))));
                tvReleaseDate.setText(resources.getString(R.string.release_date)
                        .concat("October 18, 2011"));
                ivOSVerIC.setImageResource(R.drawable.ic_ics);
                break;

            //API 15
            case Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1:
                tvVersionName.setText(resources.getString(R.string.ics)
                        .concat(" ".concat(String.valueOf(Build.VERSION.RELEASE))));
                tvReleaseDate.setText(resources.getString(R.string.release_date)
                        .concat("November 28, 2011"));
                ivOSVerIC.setImageResource(R.drawable.ic_ics);
                break;

            //API 16
            case Build.VERSION_CODES.JELLY_BEAN:
                // The three Jelly Bean levels, like the two Ice Cream Sandwich ones above, share
                // the string and icon and differ only in the date.
                tvVersionName.setText(resources.getString(R.string.jellybean)
                        .concat(" ".concat(String.valueOf(Build.VERSION.RELEASE))));
                tvReleaseDate.setText(resources.getString(R.string.release_date)
                        .concat("July 9, 2012"));
                ivOSVerIC.setImageResource(R.drawable.ic_jellybean);
                break;

            //API 17
            case Build.VERSION_CODES.JELLY_BEAN_MR1:
                tvVersionName.setText(resources.getString(R.string.jellybean)
                        .concat(" ".concat(String.valueOf(Build.VERSION.RELEASE))));
                tvReleaseDate.setText(resources.getString(R.string.release_date)
                        .concat("November 13, 2012"));
                ivOSVerIC.setImageResource(R.drawable.ic_jellybean);
                break;

            //API 18
            case Build.VERSION_CODES.JELLY_BEAN_MR2:
                tvVersionName.setText(resources.getString(R.string.jellybean)
                        .concat(" ".concat(String.valueOf(Build.VERSION.RELEASE))));
                tvReleaseDate.setText(resources.getString(R.string.release_date)
                        .concat("July 24, 2013"));
                ivOSVerIC.setImageResource(R.drawable.ic_jellybean);
                break;

            //API 19
            case Build.VERSION_CODES.KITKAT:
                // The next case is API 21, so a device at API 20 reaches default.
                tvVersionName.setText(resources.getString(R.string.kitkat)
                        .concat(" ".concat(String.valueOf(Build.VERSION.RELEASE))));
                tvReleaseDate.setText(resources.getString(R.string.release_date)
                        .concat("October 31, 2013"));
                ivOSVerIC.setImageResource(R.drawable.ic_kitkat);
                break;

            //API 21
            case Build.VERSION_CODES.LOLLIPOP:
                // Both Lollipop levels, and further down both Nougat levels, also share string and
                // icon.
                tvVersionName.setText(resources.getString(R.string.lollipop)
                        .concat(" ".concat(String.valueOf(Build.VERSION.RELEASE))));
                tvReleaseDate.setText(resources.getString(R.string.release_date)
                        .concat("November 12, 2014"));
                ivOSVerIC.setImageResource(R.drawable.ic_lollipop);
                break;

            //API 22
            case Build.VERSION_CODES.LOLLIPOP_MR1:
                tvVersionName.setText(resources.getString(R.string.lollipop)
                        .concat(" ".concat(String.valueOf(Build.VERSION.RELEASE))));
                tvReleaseDate.setText(resources.getString(R.string.release_date)
                        .concat("March 9, 2015"));
                ivOSVerIC.setImageResource(R.drawable.ic_lollipop);
                break;

            //API 23
            case Build.VERSION_CODES.M:
                tvVersionName.setText(resources.getString(R.string.marshmallow)
                        .concat(" ".concat(String.valueOf(Build.VERSION.RELEASE))));
                tvReleaseDate.setText(resources.getString(R.string.release_date)
                        .concat("October 5, 2015"));
                ivOSVerIC.setImageResource(R.drawable.ic_marshmallow);
                break;

            //API 24
            case Build.VERSION_CODES.N:
                tvVersionName.setText(resources.getString(R.string.nougat)
                        .concat(" ".concat(String.valueOf(Build.VERSION.RELEASE))));
                tvReleaseDate.setText(resources.getString(R.string.release_date)
                        .concat("August 22, 2016"));
                ivOSVerIC.setImageResource(R.drawable.ic_nougat);
                break;

            //API 25
            case Build.VERSION_CODES.N_MR1:
                tvVersionName.setText(resources.getString(R.string.nougat)
                        .concat(" ".concat(String.valueOf(Build.VERSION.RELEASE))));
                tvReleaseDate.setText(resources.getString(R.string.release_date)
                        .concat("October 4, 2016"));
                ivOSVerIC.setImageResource(R.drawable.ic_nougat);
                break;

            //API 26
            case Build.VERSION_CODES.O:
                // API 26 is the highest level with a case; any higher level, and anything below
                // 11, reaches default.
                tvVersionName.setText(resources.getString(R.string.oreo)
                        .concat(" ".concat(String.valueOf(Build.VERSION.RELEASE))));
                tvReleaseDate.setText(resources.getString(R.string.release_date)
                        .concat("August 21, 2017"));
                ivOSVerIC.setImageResource(R.drawable.ic_oreo);
                break;

            default:
                // Shows the unknown_version string without the release number, a dash for the date
                // and the generic icon.
                tvVersionName.setText(resources.getString(R.string.unknown_version));
                tvReleaseDate.setText(resources.getString(R.string.release_date)
                        .concat("-"));
                ivOSVerIC.setImageResource(R.drawable.ic_default_os_ic);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_os, container, false);
        // The Unbinder is kept so onDestroyView can release the bindings. Every @BindView id must exist in
        // fragment_os, or binding fails.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both helpers use views bound in onCreateView and resources set up by BaseFragment.
        setupMenuAndTitle();
        populateBuildInfo();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding clears the bound fields, so nothing may touch them until the next onCreateView
        // binds again. unbinder is non-null here because onCreateView always assigns it.
        unbinder.unbind();
    }
}
