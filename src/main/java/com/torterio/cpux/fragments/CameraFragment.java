/*
 * Lists each camera the camera service reports as one row, labelled with the camera string and the
 * camera's id, whose value describe builds from facing, flash and pixel-array size. A
 * CameraAccessException ends the loop but keeps any rows already added. When no row results, a
 * single None row is shown instead. Both methods use camera2, hence the Lollipop target.
 */
package com.torterio.cpux.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.util.Size;

import com.torterio.cpux.R;
import com.torterio.cpux.model.FeatureInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The camera screen: each camera the camera service reports, with its facing, flash and
 * resolution.
 */
public class CameraFragment extends FactsFragment {

    @Override
    int titleRes() {
        return R.string.camera;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    List<FeatureInfo> readFacts() {
        List<FeatureInfo> facts = new ArrayList<>();
        CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : manager.getCameraIdList()) {
                CameraCharacteristics camera = manager.getCameraCharacteristics(id);
                facts.add(new FeatureInfo(resources.getString(R.string.camera) + " " + id, describe(camera)));
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        // Catches both a device with no cameras and an access failure before the first row.
        if (facts.isEmpty()) {
            facts.add(new FeatureInfo(resources.getString(R.string.camera), "None"));
        }
        return facts;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static String describe(CameraCharacteristics camera) {
        Integer facing = camera.get(CameraCharacteristics.LENS_FACING);
        // Null means the characteristic is not reported; any facing other than front or back reads
        // as External.
        String text = facing == null ? "Unknown"
                : facing == CameraCharacteristics.LENS_FACING_FRONT ? "Front"
                : facing == CameraCharacteristics.LENS_FACING_BACK ? "Back" : "External";
        // Boolean.TRUE.equals reads a missing value as no flash, with no unboxing of null.
        text += ", flash: " + (Boolean.TRUE.equals(camera.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)) ? "yes" : "no");
        Size size = camera.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE);
        if (size != null) {
            // Locale.US keeps the decimal point a dot. The double cast keeps the product from int
            // overflow: 4032x3024 is 12,192,768 pixels, shown as 12.2 MP.
            text += String.format(Locale.US, ", %dx%d (%.1f MP)", size.getWidth(), size.getHeight(),
                    size.getWidth() * (double) size.getHeight() / 1000000);
        }
        return text;
    }
}
