/*
 * Lists applications in a RecyclerView, one row per AppInfo, and launches the app whose row is
 * tapped. onCreateViewHolder inflates the same row layout whatever the view type. onBindViewHolder
 * hands each holder and position to bindHolder, which fills the label, package name and icon from
 * the AppInfo at that index. The list is held by reference, so getItemCount reads its current size
 * on every call. The MainActivity serves both as the inflation context and as the activity that
 * starts the chosen app.
 */
package com.torterio.cpux.adapters;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torterio.cpux.MainActivity;
import com.torterio.cpux.R;
import com.torterio.cpux.model.AppInfo;
import com.torterio.cpux.ui.DateFormatter;

import java.util.ArrayList;

public final class AppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<AppInfo> apps;
    private Integer tag;
    private MainActivity activity;

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show up in
     * getItemCount and in binding.
     */
    public AppsAdapter(Integer tag, ArrayList<AppInfo> appslist, MainActivity mActivity){
        this.tag = tag;
        this.apps = appslist;
        this.activity = mActivity;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public void bindHolder(AppViewHolder holder, int position) {
        if(holder != null){
            holder.bind(apps.get(position), activity);

        }
    }

    public AppViewHolder inflateViewHolder(final ViewGroup parent, int viewType) {

        // Passing false uses parent only for layout parameters and leaves attaching the row to
        // RecyclerView, which would fail if the row were already attached here.
        View v = LayoutInflater.from(activity).inflate(R.layout.row_infomation, parent, false);
        return new AppViewHolder(v);
    }
    public final class AppViewHolder extends RecyclerView.ViewHolder {

        public AppViewHolder(View itemView) {
            super(itemView);

        }

        public void bind(final AppInfo appInfo, final MainActivity c){

            ImageView iconView = itemView.findViewById(R.id.iv_app_icon);
            TextView nameView = itemView.findViewById(R.id.tv_app_name);
            TextView packageNameView = itemView.findViewById(R.id.tv_app_package_name);

            // Each view is null-checked, so a layout lacking one of these ids still fills the
            // others.
            if(nameView != null)
                nameView.setText(appInfo.getAppLabel());
            if(packageNameView != null)
                packageNameView.setText(appInfo.getPackageName());
            if(iconView != null)
                iconView.setImageDrawable(appInfo.getAppLogo());

            // A new listener replaces the one from the previous binding, so a recycled row
            // launches the app it now shows.
            itemView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    DateFormatter.animateClick(itemView);
                    // getLaunchIntentForPackage returns null for a package without a launchable
                    // activity, and then nothing is started. This inner class reaches the
                    // adapter's activity field through the enclosing instance, not the parameter
                    // c.
                    Intent i = activity.getPackageManager().getLaunchIntentForPackage(appInfo.getPackageName());
                    if (i != null)
                        activity.startActivity(i);
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates AppViewHolder.
        bindHolder((AppViewHolder)holder, position);
    }

    public MainActivity getActivity() {
        return activity;
    }
}
