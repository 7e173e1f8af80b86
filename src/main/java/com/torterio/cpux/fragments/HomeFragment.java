/*
 * Fills the device screen with fixed fields of android.os.Build, one row each, in this order.
 * newInstance stores a mode in the fragment's arguments, but readFacts never reads it, so every
 * mode shows the same rows; the tests read the mode back through getArguments.
 */
package com.torterio.cpux.fragments;

import android.os.Build;
import android.os.Bundle;

import com.torterio.cpux.R;
import com.torterio.cpux.model.FeatureInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The device screen: names and parts of the device from android.os.Build.
 */
public class HomeFragment extends FactsFragment {

    /**
     * The value goes into the arguments under "key_mode", as AppsFragment keeps its mode.
     */
    public static HomeFragment newInstance(int mode) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        // Stored in the arguments Bundle, so the mode is still there when the fragment is
        // recreated; the tests read it back under this same key.
        args.putInt("key_mode", mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    int titleRes() {
        return R.string.device;
    }

    @Override
    List<FeatureInfo> readFacts() {
        List<FeatureInfo> facts = new ArrayList<>();
        facts.add(new FeatureInfo("Brand", Build.BRAND));
        facts.add(new FeatureInfo("Model", Build.MODEL));
        facts.add(new FeatureInfo("Manufacturer", Build.MANUFACTURER));
        facts.add(new FeatureInfo("Device", Build.DEVICE));
        facts.add(new FeatureInfo("Product", Build.PRODUCT));
        facts.add(new FeatureInfo("Board", Build.BOARD));
        facts.add(new FeatureInfo("Hardware", Build.HARDWARE));
        facts.add(new FeatureInfo("Bootloader", Build.BOOTLOADER));
        facts.add(new FeatureInfo("Host", Build.HOST));
        return facts;
    }
}
