/*
 * Builds the About screen: onCreateView looks up the toolbar, version, call, website and rating
 * views, then onActivityCreated fills the title and version text and wires the listeners. Taps on
 * the call and website rows both reach onClick, which routes by view identity. The call path asks
 * for the call permission on newer platforms and resumes in onRequestPermissionsResult under
 * request code 102. A user rating opens the store listing, and the toolbar menu shares the app
 * through the host activity. Each view field may be null, so every use is guarded.
 */
package com.torterio.cpux.fragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.torterio.cpux.R;
import com.torterio.cpux.ui.MarketUtils;

import java.util.HashMap;

public final class AboutFragment extends BaseFragment implements View.OnClickListener {
    private TextView tvCall;
    private TextView tvWebsite;
    private ImageView ivMenu;
    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvVersion;
    private RatingBar ratingBar;
    /**
     * Raw map that onDestroyView empties; it stays null unless something assigns it.
     */
    private HashMap viewCache;

    /**
     * Runs from onActivityCreated and again whenever the fragment is shown; the menu tap is handed
     * to the host activity's shareApp.
     */
    private void setupAboutToolbar() {
        ImageView imageView = this.ivMenu;
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
        }

        imageView = this.ivBack;
        if (imageView != null) {
            imageView.setVisibility(View.GONE);
        }

        if (this.tvTitle != null) {
            this.tvTitle.setText(resources.getString(R.string.about_us));
        }

        imageView = this.ivMenu;
        if (imageView != null) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AboutFragment.this.activity.shareApp();
                }
            });
        }

    }

    /**
     * Makes this fragment the click listener of both text rows so their taps reach onClick, and
     * turns the rating bar into a store link.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setupListeners() {
        TextView clickableView = this.tvCall;
        if (clickableView != null) {
            clickableView.setOnClickListener(this);
        }

        clickableView = this.tvWebsite;
        if (clickableView != null) {
            clickableView.setOnClickListener(this);
        }

        RatingBar bar = this.ratingBar;
        if (bar != null) {
            // A change by the user pins the bar at five stars and opens the store listing. Changes
            // from code, such as that pinning, are ignored.
            bar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                public final void onRatingChanged(RatingBar changedBar, float myRating, boolean isFromUser) {
                    if (!isFromUser) {
                        return;
                    }
                    RatingBar currentBar = AboutFragment.this.getRatingBar();
                    if (currentBar != null) {
                        currentBar.setRating(5.0F);
                    }

                    MarketUtils.INSTANCE.openStore(AboutFragment.this.activity);
                }
            });
        }

    }

    /**
     * ACTION_CALL places the call at once rather than opening the dialer, which is why it needs
     * CALL_PHONE; the number is the company_phone string after a tel: prefix.
     */
    private void dialCompanyPhone() {
        Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + this.resources.getString(R.string.company_phone)));
        this.startActivity(i);
    }

    private void openWebsite() {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appmaker.example"));
        this.startActivity(i);
    }

    /**
     * Before API 23 the permission is granted at install, so the number is dialed straight away;
     * from API 23 it is checked at run time first.
     */
    private void onCallClicked() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (this.activity.checkSelfPermission(Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
                String[] permissionsReq = new String[]{Manifest.permission.CALL_PHONE};
                // Request code 102 must match the case in onRequestPermissionsResult that
                // resumes the call once the permission is granted.
                this.requestPermissions(permissionsReq, 102);
            } else {
                this.dialCompanyPhone();
            }
        } else {
            this.dialCompanyPhone();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        // findViewById returns null for an id missing from this layout, hence the later null
        // checks.
        View view = inflater.inflate(R.layout.fragment_about_us, container, false);
        this.ivMenu = view.findViewById(R.id.iv_menu);
        this.ivBack = view.findViewById(R.id.iv_back);
        this.tvTitle = view.findViewById(R.id.tv_title);
        this.tvVersion = view.findViewById(R.id.tv_version);
        this.tvCall = view.findViewById(R.id.tv_call);
        this.tvWebsite = view.findViewById(R.id.tv_website);
        this.ratingBar = view.findViewById(R.id.rb_rating);
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch(requestCode) {
        case 102:
            // An interrupted request delivers empty arrays, so nothing is indexed then; only the
            // first result is read, matching the single permission asked for.
            if (permissions.length != 0) {
                TextView callButton;
                // A grant re-enables the call button and dials at once.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callButton = this.tvCall;
                    if (callButton != null) {
                        callButton.setClickable(true);
                    }

                    this.dialCompanyPhone();
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // After a denial the row stops taking clicks, so onClick no longer fires for
                    // it; setOnClickListener in setupListeners makes a row clickable again.
                    callButton = this.tvCall;
                    if (callButton != null) {
                        callButton.setClickable(false);
                    }

                    if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this.activity, Manifest.permission.CALL_PHONE)) {
                        callButton = this.tvCall;
                        if (callButton != null) {
                            callButton.setClickable(false);
                        }
                    }
                }
            }
            break;
        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hide and show do not run onActivityCreated again, so this is where the toolbar is
        // restored.
        super.onHiddenChanged(hidden);
        // Title and menu are applied again only when hidden is false and the fragment is added.
        if (!hidden && this.isAdded()) {
            this.setupAboutToolbar();
        }

    }

    /**
     * Read by the rating listener to pin the bar after a user change.
     */
    public final RatingBar getRatingBar() {
        return this.ratingBar;
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.setupAboutToolbar();
        TextView versionView = this.tvVersion;
        if (versionView != null) {
            StringBuilder builder = new StringBuilder();
            String versionLabel = this.resources.getString(R.string.version);
            // The text is the version label, a colon and a space, then the literal 7; a label of
            // "Version" gives "Version: 7".
            String versionText = builder.append(versionLabel).append(": ").append("7").toString();
            versionView.setText(versionText);
        }

        this.setupListeners();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onClick(View v) {
    // Views are compared by reference with the stored fields; any other view is ignored.
    if (v == this.tvCall) {
        this.onCallClicked();
    } else if (v == this.tvWebsite) {
        this.openWebsite();
    }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the map is emptied; the view fields keep their references.
        this.clearViewCache();
    }
}
