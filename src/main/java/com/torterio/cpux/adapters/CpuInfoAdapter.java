/*
 * Turns a list of FeatureInfo into RecyclerView rows, one per entry, in list order. Each row is
 * built from the shared row_infomation layout with its icon hidden, and binding writes the entry's
 * label into the name text and its value into the package-name text. The list is kept by
 * reference, so getItemCount and onBindViewHolder both read whatever it holds at that moment.
 */
package com.torterio.cpux.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torterio.cpux.MainActivity;
import com.torterio.cpux.R;
import com.torterio.cpux.model.FeatureInfo;

import java.util.List;

/**
 * Shows one label and value row per FeatureInfo, in the information row without its icon.
 */
public final class CpuInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<FeatureInfo> features;
    private MainActivity activity;

    public CpuInfoAdapter(List<FeatureInfo> featureList, MainActivity mActivity) {
        this.features = featureList;
        this.activity = mActivity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed only so the row gets the RecyclerView's layout params; attachToRoot
        // is false because the RecyclerView attaches rows itself.
        View v = LayoutInflater.from(activity).inflate(R.layout.row_infomation, parent, false);
        // GONE rather than INVISIBLE, so the hidden icon also gives up its space and the texts
        // move to the row's edge.
        v.findViewById(R.id.iv_app_icon).setVisibility(View.GONE);
        // ViewHolder is abstract, hence the empty anonymous subclass; it caches no child views, so
        // binding looks them up by id each time.
        return new RecyclerView.ViewHolder(v) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FeatureInfo feature = features.get(position);
        ((TextView) holder.itemView.findViewById(R.id.tv_app_name)).setText(feature.getLabel());
        ((TextView) holder.itemView.findViewById(R.id.tv_app_package_name)).setText(feature.getValue());
    }

    @Override
    public int getItemCount() {
        return features.size();
    }
}
