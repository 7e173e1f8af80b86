package com.torterio.cpux.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.torterio.cpux.MainActivity;
import com.torterio.cpux.R;
import com.torterio.cpux.ui.MarketUtils;

import java.util.HashMap;

import kotlin.NotImplementedError;

/**
 * Views are looked up by id without ButterKnife, so each may be null and every use is guarded.
 */
public final class AboutFragment extends BaseFragment implements View.OnClickListener {
    private TextView tvCall;
    private TextView tvWebsite;
    private ImageView ivMenu;
    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvVersion;
    private RatingBar ratingBar;
    private HashMap viewCache;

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
            TextView titleView = this.tvTitle;
            String title = resources.getString(R.string.about_us);
            titleView.setText((CharSequence) title);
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

    @TargetApi(21)
    private void setupListeners() {
        TextView clickableView = this.tvCall;
        if (clickableView != null) {
            clickableView.setOnClickListener((View.OnClickListener) this);
        }

        clickableView = this.tvWebsite;
        if (clickableView != null) {
            clickableView.setOnClickListener((View.OnClickListener) this);
        }

        RatingBar bar = this.ratingBar;
        if (bar != null) {
            // A change by the user pins the bar at five stars and opens the store listing. Changes
            // from code, such as that pinning, are ignored.
            bar.setOnRatingBarChangeListener((RatingBar.OnRatingBarChangeListener) (new RatingBar.OnRatingBarChangeListener() {
                public final void onRatingChanged(RatingBar changedBar, float myRating, boolean isFromUser) {
                    if (!isFromUser) {
                        return;
                    }
                    RatingBar currentBar = AboutFragment.this.getRatingBar();
                    if (currentBar != null) {
                        currentBar.setRating(5.0F);
                    }

                    MarketUtils.Opener opener = MarketUtils.INSTANCE;
                    MainActivity hostActivity = AboutFragment.this.activity;
                    opener.openStore(hostActivity);
                }
            }));
        }

    }

    private void dialCompanyPhone() {
        // ACTION_CALL dials without user confirmation and needs CALL_PHONE. On API 23+
        // onCallClicked requests that permission first.
        Intent i = new Intent("android.intent.action.CALL", Uri.parse("tel:" + this.resources.getString(R.string.company_phone)));
        this.startActivity(i);
    }

    private void openWebsite() {
        Intent i = new Intent("android.intent.action.VIEW", Uri.parse("http://www.appmaker.example"));
        this.startActivity(i);
    }

    /**
     * Below API 23 the permission is granted at install, so dialing goes straight through.
     */
    private void onCallClicked() {
        if (Build.VERSION.SDK_INT >= 23) {
            // Always true here; the else branch is never taken
            if (Build.VERSION.SDK_INT >= 23) {
                if (this.activity.checkSelfPermission("android.permission.CALL_PHONE") != 0) {
                    String[] permissionsReq = new String[]{"android.permission.CALL_PHONE"};
                    // Request code 102 must match the case in onRequestPermissionsResult that
                    // resumes the call once the permission is granted.
                    this.requestPermissions((String[]) permissionsReq, 102);
                } else {
                    this.dialCompanyPhone();
                }

            } else {
                throw new NotImplementedError("An operation is not implemented: " + "VERSION.SDK_INT < M");
            }
        } else {
            this.dialCompanyPhone();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_us, container, false);
        this.ivMenu = (ImageView) view.findViewById(R.id.iv_menu);
        this.ivBack = (ImageView) view.findViewById(R.id.iv_back);
        this.tvTitle = (TextView) view.findViewById(R.id.tv_title);
        this.tvVersion = (TextView) view.findViewById(R.id.tv_version);
        this.tvCall = (TextView) view.findViewById(R.id.tv_call);
        this.tvWebsite = (TextView) view.findViewById(R.id.tv_website);
        this.ratingBar = (RatingBar) view.findViewById(R.id.rb_rating);
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch(requestCode) {
        case 102:
            // An empty result means the request was interrupted; nothing is done then.
            if (!(permissions.length == 0 ? true : false)) {
                TextView callButton;
                // 0 and -1 are the granted and denied results. A grant re-enables the call button
                // and dials at once.
                if (grantResults[0] == 0) {
                    callButton = this.tvCall;
                    if (callButton != null) {
                        callButton.setClickable(true);
                    }

                    this.dialCompanyPhone();
                } else if (grantResults[0] == -1) {
                    callButton = this.tvCall;
                    if (callButton != null) {
                        callButton.setClickable(false);
                    }

                    if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale((Activity) this.activity, "android.permission.CALL_PHONE")) {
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
        super.onHiddenChanged(hidden);
        // Title and menu are applied again only when hidden is false and the fragment is added.
        if (!hidden && this.isAdded()) {
            this.setupAboutToolbar();
        }

    }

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
            // The version number is fixed text, e.g. "Version: 7" when the label resource is
            // "Version".
            String versionText = builder.append(versionLabel).append(": ").append("7").toString();
            versionView.setText((CharSequence) versionText);
        }

        this.setupListeners();
    }

    @Override
    @TargetApi(21)
    public void onClick(View v) {
    if (v == this.tvCall) {
        this.onCallClicked();
    } else if (v == this.tvWebsite) {
        this.openWebsite();
    }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }
}
