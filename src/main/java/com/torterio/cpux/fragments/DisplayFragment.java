package com.torterio.cpux.fragments;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

import com.torterio.cpux.R;
import com.torterio.cpux.model.FeatureInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The display screen: resolution, density, refresh rate and size of the window's display.
 */
public class DisplayFragment extends FactsFragment {

    @Override
    int titleRes() {
        return R.string.display;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    List<FeatureInfo> readFacts() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        // The diagonal in inches, from the pixels and the physical pixels per inch of each axis.
        double inches = Math.hypot(metrics.widthPixels / metrics.xdpi, metrics.heightPixels / metrics.ydpi);

        List<FeatureInfo> facts = new ArrayList<>();
        facts.add(new FeatureInfo("Resolution", metrics.widthPixels + "x" + metrics.heightPixels));
        facts.add(new FeatureInfo("Density", metrics.density + " (" + metrics.densityDpi + " dpi)"));
        facts.add(new FeatureInfo("Refresh rate", String.format(Locale.US, "%.0f Hz", display.getRefreshRate())));
        facts.add(new FeatureInfo("Screen size", String.format(Locale.US, "%.1f\"", inches)));
        return facts;
    }
}
