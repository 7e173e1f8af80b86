package com.torterio.cpux.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torterio.cpux.R;
import com.torterio.cpux.adapters.CpuInfoAdapter;
import com.torterio.cpux.model.FeatureInfo;

import java.util.List;

/**
 * A screen that lists facts of the device as label and value rows under the shared header: the
 * menu icon shares the app, the back icon is hidden.
 */
public abstract class FactsFragment extends BaseFragment {

    private ImageView ivMenu;
    private ImageView ivBack;
    private TextView tvTitle;
    private RecyclerView rvFacts;

    /** The string resource of the screen's title. */
    abstract int titleRes();

    /** The facts, read from the device each time the screen is created. */
    abstract List<FeatureInfo> readFacts();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_facts, container, false);
        ivMenu = view.findViewById(R.id.iv_menu);
        ivBack = view.findViewById(R.id.iv_back);
        tvTitle = view.findViewById(R.id.tv_title);
        rvFacts = view.findViewById(R.id.rv_facts);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ivMenu.setVisibility(View.VISIBLE);
        ivBack.setVisibility(View.GONE);
        tvTitle.setText(resources.getString(titleRes()));
        ivMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.shareApp();
            }
        });
        rvFacts.setLayoutManager(new LinearLayoutManager(activity));
        rvFacts.setAdapter(new CpuInfoAdapter(readFacts(), activity));
    }
}
