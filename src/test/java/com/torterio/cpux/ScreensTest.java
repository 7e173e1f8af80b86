/*
 * Drives each device-fact screen of the app through the AppHost helpers. Each test starts the app
 * and fakes the device state the screen reads through Robolectric shadows: memory, the battery
 * intent, network, cameras, storage stats, display qualifiers and system features. It then picks
 * the screen's drawer entry and compares the texts, rows and progress views the screen shows.
 * Several tests call setMemory again after the screen is shown and then idle the looper, to see
 * whether the screen refreshes or, once left, stops refreshing. ShadowRemovableCard adds a second
 * external files directory only for the test that names it in its Config.
 */
package com.torterio.cpux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.util.Size;
import android.view.View;
import android.widget.ImageView;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.torterio.cpux.fragments.OSFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The screens that show facts of the device, each fed the device state it reads. */
public class ScreensTest extends AppHost {

    /**
     * Kept long so that 4 * GB and 3 * GB, which pass the int range, stay exact.
     */
    private static final long GB = 1024L * 1024 * 1024;

    /**
     * Replaces the MemoryInfo that the activity's ActivityManager shadow hands out. Total and
     * available are in bytes, and a screen already shown sees the new values only on its next
     * read, which is why tests idle after calling this.
     */
    private void setMemory(long total, long available) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = total;
        memory.availMem = available;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    @Test
    public void osScreenShowsTheBuildAndTheDefaultReleaseBranch() {
        start();
        pick(R.id.nav_os);
        assertTrue(shown() instanceof OSFragment);
        assertEquals(activity.getString(R.string.os), text(R.id.tv_title));
        // A top-level screen hides the back arrow, unlike the sensor detail screen, which shows
        // it.
        assertEquals(View.GONE, view(R.id.iv_back).getVisibility());
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), text(R.id.tv_api_level));
        assertEquals(Build.VERSION.RELEASE, text(R.id.tv_version));
        assertEquals(Build.ID, text(R.id.tv_build_id));
        assertEquals(Build.FINGERPRINT, text(R.id.tv_fingerprint));
        assertFalse(text(R.id.tv_build_time).isEmpty());
        assertEquals("VANILLA_ICE_CREAM", text(R.id.tv_version_code));
        // SDK 35 has no case of its own.
        assertEquals("Unknown version", text(R.id.tv_os_version));
        assertEquals("Release date: -", text(R.id.tv_os_release_date));
        // getCreatedFromResId tells which drawable resource the image was loaded from, so the
        // fallback icon is checked by id, not by pixels.
        assertEquals(R.drawable.ic_default_os_ic,
                shadowOf(((ImageView) view(R.id.iv_os_ic)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void osScreenNamesAReleaseThatHasACase() {
        start();
        pick(R.id.nav_os);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static final field, changed by reflection only for the rebuild below;
        // populateBuildInfo is called again on the shown screen so that it reads the changed
        // level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.O);
        try {
            ReflectionHelpers.callInstanceMethod(shown(), "populateBuildInfo");
        } finally {
            // Restored in finally so that the faked level never outlives this call, even when the
            // call throws.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Only SDK_INT was changed, so the real release string follows the Oreo name.
        assertEquals("Oreo " + Build.VERSION.RELEASE, text(R.id.tv_os_version));
        assertEquals("Release date: August 21, 2017", text(R.id.tv_os_release_date));
        assertEquals(R.drawable.ic_oreo,
                shadowOf(((ImageView) view(R.id.iv_os_ic)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void cpuScreenListsCpuinfoAndRefreshesTheRamArc() {
        start();
        // 4 GB total with 1 GB available gives 3 GB used, shown as system and apps, and an arc of
        // 3 / 4 = 75 %.
        setMemory(4 * GB, GB);
        pick(R.id.nav_cpu);
        assertEquals("CPU", text(R.id.tv_title));
        assertEquals("System and apps: 3 GB", text(R.id.tv_system_apps_memory));
        assertEquals("Available RAM: 1 GB", text(R.id.tv_available_ram));
        assertEquals("Total RAM: 4 GB", text(R.id.tv_total_ram_space));
        assertEquals(75, ((ArcProgress) view(R.id.arc_ram)).getProgress());
        // Rows are in key = value form; only the presence of a processor row is checked.
        assertTrue(rows(R.id.rv_cpu_feature_list).stream().anyMatch(row -> row.startsWith("processor = ")));

        // With 3 GB of 4 available only 1 GB is used, so after the looper runs the refreshed arc
        // reads 25 %.
        setMemory(4 * GB, 3 * GB);
        idle();
        // Held in a local so the arc can still be read after the screen is replaced.
        ArcProgress arc = (ArcProgress) view(R.id.arc_ram);
        assertEquals(25, arc.getProgress());

        // Once the screen is left, its arc is no longer refreshed.
        pick(R.id.nav_os);
        // 2 GB available would give 50 %, so an arc still at 25 shows that the refresh stopped.
        setMemory(4 * GB, 2 * GB);
        idle();
        assertEquals(25, arc.getProgress());
    }

    @Test
    public void cpuScreenShowsSizesInTheirUnits() {
        start();
        // 1536 bytes is 1.5 × 1024, so the KB unit with one decimal is checked, and an available
        // size of 0 checks the zero case.
        setMemory(1536, 0);
        pick(R.id.nav_cpu);
        assertEquals("Total RAM: 1.5 KB", text(R.id.tv_total_ram_space));
        // Nothing is shown without a unit.
        assertEquals("Available RAM: 0", text(R.id.tv_available_ram));
    }

    @Test
    public void batteryScreenReadsTheBatteryIntent() {
        start();
        // Sent sticky so the screen can read the latest battery intent when it opens, with no
        // receiver registered beforehand.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 21)
                .putExtra(BatteryManager.EXTRA_SCALE, 50)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion")
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 301)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4200));
        pick(R.id.nav_battery);
        assertEquals("Battery", text(R.id.tv_title));
        // Level is level / scale as a percentage, 21 / 50 = 42 %. Temperature arrives in tenths of
        // a degree, so 301 becomes 30.1 °C. Voltage is shown in millivolts as sent.
        assertEquals(List.of("Level = 42 %", "Status = Charging", "Health = Good", "Power source = USB",
                "Technology = Li-ion", "Temperature = 30.1 °C", "Voltage = 4200 mV"), rows(R.id.rv_facts));
    }

    @Test
    public void batteryScreenWithoutABatteryIntent() {
        start();
        pick(R.id.nav_battery);
        // With no sticky battery intent sent, the screen falls back to a single Unavailable row.
        assertEquals(List.of("Battery = Unavailable"), rows(R.id.rv_facts));
    }

    @Test
    public void networkScreenShowsTheWifiConnection() throws Exception {
        start();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active, connected Wi-Fi NetworkInfo; both the data type and the network type are
        // expected to read Wi-Fi from TYPE_WIFI.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID("HomeNet");
        shadowOf(wifiInfo).setLinkSpeed(72);
        // The link speed is in Mbps, so 72 shows as 72 Mbps. The SSID is only checked to contain
        // the name, leaving any surrounding characters open.
        shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);

        pick(R.id.nav_network);
        assertEquals("Network", text(R.id.tv_title));
        assertEquals("Connected", text(R.id.tv_connection_status));
        assertEquals("Wi-Fi", text(R.id.tv_data_type));
        assertEquals("Wi-Fi", text(R.id.tv_network_type));
        assertTrue(text(R.id.tv_ssid).contains("HomeNet"));
        assertEquals("72 Mbps", text(R.id.tv_link_speed));

        // The address is one of this machine's own, or none when it has no other than loopback.
        List<String> addresses = new ArrayList<>();
        // Collects the machine's IPv4 addresses, skipping loopback and any address text holding a
        // colon, which marks IPv6.
        for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(intf.getInetAddresses())) {
                if (!address.isLoopbackAddress() && address.getHostAddress().indexOf(':') < 0) {
                    addresses.add(address.getHostAddress());
                }
            }
        }
        String ip = text(R.id.tv_ip_address);
        // The shown address is passed as the failure message, so a mismatch prints what the screen
        // displayed.
        assertTrue(ip, addresses.isEmpty() ? ip.isEmpty() : addresses.contains(ip));
    }

    @Test
    public void networkScreenWhenDisconnected() {
        start();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network stands for no connection at all, so the IP address and the data
        // type both read Unavailable.
        shadowOf(cm).setActiveNetworkInfo(null);
        pick(R.id.nav_network);
        assertEquals("Disconnected", text(R.id.tv_connection_status));
        assertEquals("Unavailable", text(R.id.tv_ip_address));
        assertEquals("Unavailable", text(R.id.tv_data_type));
    }

    @Test
    public void cameraScreenListsEachCamera() {
        start();
        CameraManager cameras = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        // The back camera has flash and a 4000x3000 pixel array, 12,000,000 pixels or 12.0 MP. The
        // front camera has neither key set, so its row has no size part and reports no flash.
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(back).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(back).set(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE, new Size(4000, 3000));
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        // Rows are expected in id order, camera 0 before camera 1.
        shadowOf(cameras).addCamera("0", back);
        shadowOf(cameras).addCamera("1", front);

        pick(R.id.nav_camera);
        assertEquals("Camera", text(R.id.tv_title));
        assertEquals(List.of("Camera 0 = Back, flash: yes, 4000x3000 (12.0 MP)", "Camera 1 = Front, flash: no"),
                rows(R.id.rv_facts));
    }

    @Test
    public void cameraScreenWithNoCamera() {
        start();
        pick(R.id.nav_camera);
        // With no camera added, the list holds the single row Camera = None.
        assertEquals(List.of("Camera = None"), rows(R.id.rv_facts));
    }

    /** A removable card beside the primary storage, which Robolectric alone does not report. */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class ShadowRemovableCard extends ShadowContextImpl {
        /**
         * Path of the card's app files directory; the test registers StatFs figures for this same
         * File, so the screen's stats lookup for it finds them.
         */
        static final File CARD = new File("/storage/card/Android/data/com.torterio.cpux/files");

        @Implementation
        @Override
        protected File[] getExternalFilesDirs(String type) {
            // The primary directory comes first and the card second, so the card is the second
            // entry of the array.
            return new File[] {getExternalFilesDir(type), CARD};
        }
    }

    @Test
    @Config(shadows = ShadowRemovableCard.class)
    public void storageScreenShowsRamInternalAndRemovableStorage() {
        start();
        setMemory(4 * GB, GB);
        // ShadowStatFs uses 4096-byte blocks. The 1,000,000 blocks are 4,096,000,000 bytes, about
        // 3.8 GB. The 250,000 available blocks are 1,024,000,000 bytes, 976.6 MB. The rest,
        // 3,072,000,000 bytes, is 2.9 GB and 75 % of the total. The free figure follows the
        // available blocks, not the 400,000 free ones.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 400000, 250000);
        // The card has 100 blocks with 50 available: 50 × 4096 = 204,800 bytes, shown as 200 KB
        // and 50 % used.
        ShadowStatFs.registerStats(ShadowRemovableCard.CARD, 100, 50, 50);

        pick(R.id.nav_storage);
        assertEquals("Storage", text(R.id.tv_title));
        // RAM used is total minus available, 4 GB - 1 GB, giving the same 3 GB and 75 % as on the
        // CPU screen; a tab separates label and value.
        assertEquals("Used\t3 GB", text(R.id.tv_used_memory));
        DonutProgress ramDonut = (DonutProgress) view(R.id.donut_ram_usage);
        assertEquals(75, ramDonut.getProgress());
        assertEquals("Total\t3.8 GB", text(R.id.tv_total_intmemory));
        assertEquals("Free\t976.6 MB", text(R.id.tv_free_intmemory));
        assertEquals("Used\t2.9 GB", text(R.id.tv_used_intmemory));
        assertEquals(75, ((DonutProgress) view(R.id.donut_internal_storage)).getProgress());
        assertEquals(View.VISIBLE, view(R.id.ll_ext_memory).getVisibility());
        assertEquals("Free\t200 KB", text(R.id.tv_free_extmemory));
        assertEquals(50, ((DonutProgress) view(R.id.donut_external_storage)).getProgress());

        // Once the screen is left, its RAM donut is no longer refreshed.
        pick(R.id.nav_os);
        setMemory(4 * GB, 3 * GB);
        idle();
        // The donut stays at 75 rather than moving to 25, the value that 3 GB available would
        // give.
        assertEquals(75, ramDonut.getProgress());
    }

    @Test
    public void storageScreenHidesRemovableStorageWhenThereIsNone() {
        start();
        pick(R.id.nav_storage);
        // Without the card shadow only the primary directory is reported, so the removable storage
        // block is hidden.
        assertEquals(View.GONE, view(R.id.ll_ext_memory).getVisibility());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void displayScreenShowsTheWindowsDisplay() {
        start();
        pick(R.id.nav_display);
        assertEquals("Display", text(R.id.tv_title));
        List<String> rows = rows(R.id.rv_facts);
        // xxhdpi is 480 dpi, a density of 3.0, so 360 × 640 dp are 1080 × 1920 pixels. The
        // diagonal, √(1080² + 1920²) ≈ 2202.9 pixels over 480 dpi, is about 4.59 inches, shown as
        // 4.6.
        assertEquals("Resolution = 1080x1920", rows.get(0));
        assertEquals("Density = 3.0 (480 dpi)", rows.get(1));
        // Only the form of the refresh rate is checked, not its value.
        assertTrue(rows.get(2), rows.get(2).matches("Refresh rate = \\d+ Hz"));
        assertEquals("Screen size = 4.6\"", rows.get(3));
    }

    @Test
    public void featuresScreenShowsWhatTheSystemDeclares() {
        start();
        // Declared features decide the texts: NFC declared gives Available, and Bluetooth set
        // false gives Not supported.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, false);
        // Wi-Fi hardware with no Wi-Fi network info, as when Wi-Fi is switched off.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WIFI, true);
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        pick(R.id.nav_features);
        assertEquals("Phone features", text(R.id.tv_title));
        assertEquals("Available", text(R.id.tv_wifi));
        assertEquals("Available", text(R.id.tv_nfc));
        assertEquals("Not supported", text(R.id.tv_bluetooth));
        assertNull(nextStarted());
    }
}
