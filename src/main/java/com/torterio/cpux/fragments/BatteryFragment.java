/*
 * Reads the battery's state from the sticky ACTION_BATTERY_CHANGED broadcast and turns its extras
 * into label and value rows for FactsFragment to list. The status and health codes become text
 * through the STATUS and HEALTH tables via name, and the plugged code through powerSource. When
 * there is no sticky intent, a single unavailable row is returned instead.
 */
package com.torterio.cpux.fragments;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.torterio.cpux.R;
import com.torterio.cpux.model.FeatureInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The battery screen, read from the sticky ACTION_BATTERY_CHANGED intent.
 */
public class BatteryFragment extends FactsFragment {

    // Indexed by the BatteryManager BATTERY_STATUS_* and BATTERY_HEALTH_* values.
    private static final String[] STATUS = {"Unknown", "Unknown", "Charging", "Discharging", "Not charging", "Full"};
    private static final String[] HEALTH = {"Unknown", "Unknown", "Good", "Overheat", "Dead", "Over voltage",
            "Failure", "Cold"};

    @Override
    int titleRes() {
        return R.string.battery;
    }

    @Override
    List<FeatureInfo> readFacts() {
        List<FeatureInfo> facts = new ArrayList<>();
        // With a null receiver nothing is registered, so there is nothing to unregister later; the
        // call only returns the last sticky intent, or null.
        Intent battery = activity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            facts.add(new FeatureInfo(resources.getString(R.string.battery), resources.getString(R.string.unavailable)));
            return facts;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        // The level is scaled to a percent with integer division, so it truncates: level 45 of
        // scale 50 gives 45 * 100 / 50 = 90 %. The default of 100 applies only when the extra is
        // missing.
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        facts.add(new FeatureInfo("Level", level * 100 / scale + " %"));
        facts.add(new FeatureInfo("Status", name(STATUS, battery.getIntExtra(BatteryManager.EXTRA_STATUS, 0))));
        facts.add(new FeatureInfo("Health", name(HEALTH, battery.getIntExtra(BatteryManager.EXTRA_HEALTH, 0))));
        facts.add(new FeatureInfo("Power source", powerSource(battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0))));
        facts.add(new FeatureInfo("Technology", battery.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY)));
        // The extra is in tenths of a degree, and dividing by 10f keeps the decimal: 287 gives
        // 28.7 °C.
        facts.add(new FeatureInfo("Temperature", battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f + " °C"));
        facts.add(new FeatureInfo("Voltage", battery.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) + " mV"));
        return facts;
    }

    /**
     * Codes outside the table, negatives included, fall back to entry 0, so status 9 reads as
     * Unknown.
     */
    private static String name(String[] names, int value) {
        return value >= 0 && value < names.length ? names[value] : names[0];
    }

    private static String powerSource(int plugged) {
        switch (plugged) {
            case BatteryManager.BATTERY_PLUGGED_AC:
                return "AC charger";
            case BatteryManager.BATTERY_PLUGGED_USB:
                return "USB";
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                return "Wireless";
            // Covers 0, meaning not plugged in, and any code other than the three above.
            default:
                return "Battery";
        }
    }
}
