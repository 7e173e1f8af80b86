/*
 * Checks the sensors list, the detail screen a tapped row opens, and the icon each sensor type
 * gets. Sensors are added to the SensorManager shadow before the list screen is picked, and
 * readings are pushed to the registered listeners through send. Rows are tapped by name through
 * tapRow, which idles the looper so that the screen change completes. Going back from a detail, by
 * the back arrow or onBackPressed, returns to the list, and the icon test binds the adapter
 * directly without opening any screen.
 */
package com.torterio.cpux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torterio.cpux.adapters.SensorsAdapter;
import com.torterio.cpux.fragments.SensorDetailFragment;
import com.torterio.cpux.fragments.SensorsFragment;
import com.torterio.cpux.model.SensorInfo;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.List;

/** The sensors list, its icons, and the detail screen of a tapped sensor. */
public class SensorsTest extends AppHost {

    /**
     * Shadow of the activity's SensorManager, looked up on each call; every helper here works
     * through it.
     */
    private ShadowSensorManager sensorManager() {
        return shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
    }

    /**
     * Creates a shadow sensor of the given type with a display name and registers it, then returns
     * it so tests can pass it to send.
     */
    private Sensor addSensor(int type, String name) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(sensor).setName(name);
        sensorManager().addSensor(sensor);
        return sensor;
    }

    /**
     * Delivers one event with the given values to the listeners registered with the manager; the
     * timestamp is fixed at 1.
     */
    private void send(Sensor sensor, float... values) {
        sensorManager().sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(1).build());
    }

    /** Taps the row of the named sensor in the shown list. */
    private void tapRow(String name) {
        // Only rows laid out as children are searched, so the named sensor must be among the
        // laid-out rows to be found.
        RecyclerView list = (RecyclerView) view(R.id.rv_sensors_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_sensor_name_row)).getText().toString())) {
                row.performClick();
                // Idled so that the fragment transaction started by the click runs before the
                // caller checks the screen.
                idle();
                return;
            }
        }
        // Reached when no laid-out row carries the name, which fails the test.
        throw new AssertionError("No row for " + name);
    }

    @Test
    public void sensorsListShowsEachSensorAndTheCount() {
        start();
        // Both sensors are added before the list screen is picked, and the rows are expected in
        // the order added.
        addSensor(Sensor.TYPE_ACCELEROMETER, "Accel");
        addSensor(Sensor.TYPE_PRESSURE, "Baro");
        pick(R.id.nav_sensor);

        assertEquals("Sensors", text(R.id.tv_title));
        assertEquals(List.of("Accel", "Baro"), rows(R.id.rv_sensors_list));
        CoordinatorLayout coordinator = (CoordinatorLayout) view(R.id.coordinatorLayout);
        // The count is shown in a snackbar inside the coordinator, so its text view is looked up
        // there.
        assertEquals("2 sensors available",
                ((TextView) coordinator.findViewById(R.id.snackbar_text)).getText().toString());
    }

    @Test
    public void tappedSensorShowsItsDetailUntilBack() {
        start();
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER, "Accel");
        pick(R.id.nav_sensor);
        Fragment list = shown();
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);

        tapRow("Accel");
        Fragment detail = shown();
        assertTrue(detail instanceof SensorDetailFragment);
        // FragmentNavigator hides the list and adds the detail on the back stack.
        assertTrue(list.isHidden());
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        // While the detail is shown the drawer is locked closed; it unlocks once the back stack is
        // empty again.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));
        assertEquals("Accel", text(R.id.tv_title));
        assertEquals(View.VISIBLE, view(R.id.iv_back).getVisibility());
        assertNotNull(((ImageView) view(R.id.iv_sensor_ic)).getDrawable());
        // The type line shows the platform's string type for the sensor.
        assertEquals(Sensor.STRING_TYPE_ACCELEROMETER, text(R.id.tv_int_type));

        send(accelerometer, 9.806f, 0.5f, -1f);
        // Values are rounded to two decimals, so 9.806 becomes 9.81 and 0.5 becomes 0.50.
        assertEquals("X: 9.81 m/s2", text(R.id.tv_x));
        assertEquals("Y: 0.50 m/s2", text(R.id.tv_y));
        assertEquals("Z: -1.00 m/s2", text(R.id.tv_z));

        view(R.id.iv_back).performClick();
        idle();
        assertTrue(shown() instanceof SensorsFragment);
        assertFalse(list.isHidden());
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.START));
        // Leaving the detail must unregister it as a sensor listener, so that later events no
        // longer reach it.
        assertFalse(sensorManager().hasListener((SensorDetailFragment) detail));
    }

    @Test
    public void detailShowsPressureAndHumidityThenTemperature() {
        start();
        Sensor pressure = addSensor(Sensor.TYPE_PRESSURE, "Baro");
        Sensor humidity = addSensor(Sensor.TYPE_RELATIVE_HUMIDITY, "Hygro");
        Sensor temperature = addSensor(Sensor.TYPE_AMBIENT_TEMPERATURE, "Thermo");
        pick(R.id.nav_sensor);

        tapRow("Baro");
        // The pressure screen shows the first value in hPa with two decimals.
        send(pressure, 1013.25f);
        assertEquals("Pressure: 1013.25 hPa", text(R.id.tv_x));
        activity.onBackPressed();
        idle();

        // No proximity sensor: the humidity reading needs none.
        tapRow("Hygro");
        send(humidity, 50f);
        // Humidity shows one decimal, and this 50 % is the value the temperature screen uses next.
        assertEquals("Humidity: 50.0 %", text(R.id.tv_x));
        activity.onBackPressed();
        idle();

        // The temperature screen uses the humidity kept from the other screen.
        tapRow("Thermo");
        send(temperature, 20f);
        // 20 °C with the kept 50 % gives 8.62 and 9.26, the figures DateFormatter yields for these
        // inputs.
        assertEquals("Absolute humidity: 8.62 %", text(R.id.tv_x));
        assertEquals("Dew point: 9.26°", text(R.id.tv_y));
    }

    @Test
    public void eachSensorTypeGetsItsIcon() {
        start();
        // Each pair is a sensor type and the drawable its row must show; accelerometer and linear
        // acceleration share one icon.
        int[][] icons = {
                {Sensor.TYPE_ACCELEROMETER, R.drawable.ic_if_speedometer_172557},
                {Sensor.TYPE_LINEAR_ACCELERATION, R.drawable.ic_if_speedometer_172557},
                {Sensor.TYPE_LIGHT, R.drawable.ic_if_vector_icons_81_1041639},
                {Sensor.TYPE_STEP_COUNTER, R.drawable.ic_if_running_172541},
                {Sensor.TYPE_ROTATION_VECTOR, R.drawable.ic_if_screen_rotation_326583},
                {Sensor.TYPE_GRAVITY, R.drawable.ic_if_earth1_216620},
                {Sensor.TYPE_MAGNETIC_FIELD, R.drawable.ic_inclined_magnet},
                {Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED, R.drawable.ic_magnet_with_bolt},
                {Sensor.TYPE_PROXIMITY, R.drawable.ic_if_ibeacon_proximity_1613770},
                {Sensor.TYPE_ORIENTATION, R.drawable.ic_if_camping_nature_10_808486},
                {Sensor.TYPE_GYROSCOPE, R.drawable.ic_worldwide_communications},
                {Sensor.TYPE_PRESSURE, R.drawable.ic_if_pressure},
                {Sensor.TYPE_RELATIVE_HUMIDITY, R.drawable.ic_humidity},
                {Sensor.TYPE_AMBIENT_TEMPERATURE, R.drawable.ic_temperature},
                {Sensor.TYPE_HEART_RATE, R.drawable.ic_cardiogram},
                {Sensor.TYPE_TEMPERATURE, R.drawable.ic_speedometer},
        };
        ArrayList<SensorInfo> sensors = new ArrayList<>();
        for (int[] icon : icons) {
            // The name carries the type, so a failing assertion names the type it concerns.
            sensors.add(new SensorInfo("type " + icon[0], icon[0]));
        }
        SensorsAdapter adapter = new SensorsAdapter(activity, sensors);
        RecyclerView parent = new RecyclerView(activity);
        parent.setLayoutManager(new LinearLayoutManager(activity));
        for (int i = 0; i < icons.length; i++) {
            // A fresh holder is created and bound for each position, so no layout pass or screen
            // is needed.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, 0);
            adapter.bindViewHolder(holder, i);
            ImageView icon = holder.itemView.findViewById(R.id.iv_sensor_image);
            // Compares the resource id the drawable was created from, with the type in the failure
            // message.
            assertEquals("type " + icons[i][0], icons[i][1], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }
}
