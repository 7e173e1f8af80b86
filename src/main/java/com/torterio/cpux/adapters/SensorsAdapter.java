/*
 * Binds a list of SensorInfo to RecyclerView rows. onCreateViewHolder inflates one row layout for
 * every view type, and onBindViewHolder passes each holder to bindHolder, which calls the holder's
 * bind with the sensor at that position. bind writes the name, picks a drawable by comparing the
 * type against Sensor constants, and installs a click listener. On a tap the listener reads back
 * the drawable the icon view holds, turns it into PNG bytes and hands them, with name and type, to
 * the activity's fragmentNavigator. The list is held by reference, so getItemCount reads its
 * current size on every call.
 */
package com.torterio.cpux.adapters;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torterio.cpux.MainActivity;
import com.torterio.cpux.R;
import com.torterio.cpux.fragments.SensorDetailFragment;
import com.torterio.cpux.model.SensorInfo;
import com.torterio.cpux.ui.DateFormatter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Shows one row per SensorInfo with an icon chosen from its type. Tapping a row opens
 * SensorDetailFragment with the name, the type and the row's icon as PNG bytes.
 */
public final class SensorsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private MainActivity activity;
    private ArrayList<SensorInfo> sensors;

    /**
     * Keeps the caller's list itself. The activity is both the inflation context and the object
     * passed to each holder's bind.
     */
    public SensorsAdapter(MainActivity c, ArrayList<SensorInfo> sensorList){

        this.activity = c;
        sensors = sensorList;

    }

    @Override
    public SensorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public void bindHolder(SensorViewHolder holder, int position) {
        if(holder != null){
            holder.bind(sensors.get(position), activity);

        }
    }

    public SensorViewHolder inflateViewHolder(final ViewGroup parent, int viewType) {

        // Passing false uses parent only for layout parameters and leaves attaching the row to
        // RecyclerView.
        View v = LayoutInflater.from(activity).inflate(R.layout.row_sensors, parent, false);

        return new SensorViewHolder(v);
    }
    /**
     * Being static, the holder cannot reach adapter fields, so bind receives the activity as c and
     * uses it for the bitmap conversion and for navigation.
     */
    public static final class SensorViewHolder extends RecyclerView.ViewHolder {

        public SensorViewHolder(View itemView) {
            super(itemView);

        }

        public void bind(final SensorInfo sensorInfo, final MainActivity c){

            TextView sensorRowName = itemView.findViewById(R.id.tv_sensor_name_row);
            // Final so the click listener below can read this view when the row is tapped.
            final ImageView iconView = itemView.findViewById(R.id.iv_sensor_image);

            if(sensorRowName != null)
                sensorRowName.setText(sensorInfo.getName());
            // Pick an icon by sensor type
            if((sensorInfo.getType() == Sensor.TYPE_ACCELEROMETER) || (sensorInfo.getType() == Sensor.TYPE_ACCELEROMETER_UNCALIBRATED) || (sensorInfo.getType() == Sensor.TYPE_LINEAR_ACCELERATION)){
                // Related types share one icon. A TYPE_LINEAR_ACCELERATION sensor, for example,
                // fails the first two comparisons, matches the third and gets the same picture as
                // the plain accelerometer.
                if(iconView != null)
                    iconView.setImageResource(R.drawable.ic_if_speedometer_172557);
            }else if(sensorInfo.getType() == Sensor.TYPE_LIGHT){
                if(iconView != null)
                    iconView.setImageResource(R.drawable.ic_if_vector_icons_81_1041639);
            }else if((sensorInfo.getType() == Sensor.TYPE_STEP_COUNTER) || (sensorInfo.getType() == Sensor.TYPE_STEP_DETECTOR)){
                if(iconView != null)
                    iconView.setImageResource(R.drawable.ic_if_running_172541);
            }else if((sensorInfo.getType() == Sensor.TYPE_ROTATION_VECTOR) || (sensorInfo.getType() == Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR) || (sensorInfo.getType() == Sensor.TYPE_GAME_ROTATION_VECTOR)){
                if(iconView != null)
                    iconView.setImageResource(R.drawable.ic_if_screen_rotation_326583);
            }else if(sensorInfo.getType() == Sensor.TYPE_GRAVITY){
                if(iconView != null)
                    iconView.setImageResource(R.drawable.ic_if_earth1_216620);
            }else if(sensorInfo.getType() == Sensor.TYPE_MAGNETIC_FIELD){
                if(iconView != null)
                    iconView.setImageResource(R.drawable.ic_inclined_magnet);
            }else if(sensorInfo.getType() == Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED){
                // The uncalibrated magnetic field gets its own icon, unlike the uncalibrated
                // accelerometer and gyroscope, which share their calibrated counterparts' icons.
                if(iconView != null)
                    iconView.setImageResource(R.drawable.ic_magnet_with_bolt);
            }else if(sensorInfo.getType() == Sensor.TYPE_PROXIMITY){
                if(iconView != null)
                    iconView.setImageResource(R.drawable.ic_if_ibeacon_proximity_1613770);
            }else if(sensorInfo.getType() == Sensor.TYPE_ORIENTATION){
                if(iconView != null)
                    iconView.setImageResource(R.drawable.ic_if_camping_nature_10_808486);
            }else if((sensorInfo.getType() == Sensor.TYPE_GYROSCOPE) || (sensorInfo.getType() == Sensor.TYPE_GYROSCOPE_UNCALIBRATED)){
                if(iconView != null)
                    iconView.setImageResource(R.drawable.ic_worldwide_communications);
            }else if(sensorInfo.getType() == Sensor.TYPE_PRESSURE){
                if(iconView != null)
                    iconView.setImageResource(R.drawable.ic_if_pressure);
            }else if(sensorInfo.getType() == Sensor.TYPE_RELATIVE_HUMIDITY){
                if(iconView != null)
                    iconView.setImageResource(R.drawable.ic_humidity);
            }else if(sensorInfo.getType() == Sensor.TYPE_AMBIENT_TEMPERATURE){
                if(iconView != null)
                    iconView.setImageResource(R.drawable.ic_temperature);
            }else if((sensorInfo.getType() == Sensor.TYPE_HEART_BEAT) || (sensorInfo.getType() == Sensor.TYPE_HEART_RATE)){
                if(iconView != null)
                    iconView.setImageResource(R.drawable.ic_cardiogram);
            }else{
                // Any type not listed above falls back to this icon. Because every path sets an
                // icon, a recycled row never keeps the previous sensor's picture.
                if(iconView != null)
                    iconView.setImageResource(R.drawable.ic_speedometer);
            }

            // Set again on every bind, so a recycled row opens the sensor it now shows.
            itemView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    DateFormatter.animateClick(itemView);
                    SensorDetailFragment detailFragment = new SensorDetailFragment();
                    Drawable drawable = null;
                    if (iconView != null) {
                        // The image is read from the view at tap time, which is the icon chosen
                        // above for this sensor.
                        drawable = iconView.getDrawable();
                    }

                    Bitmap bitmap = DateFormatter.drawableToBitmap(c, drawable);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    if (bitmap != null) {
                        // PNG is lossless, so the quality value 100 does not change the output.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    }
                    // When the bitmap is null nothing was written, and the fragment receives a
                    // zero-length array.
                    byte[] byteArray = stream.toByteArray();

                    // newInstance is called on the freshly built detailFragment, and its return
                    // value, not detailFragment itself, is what gets shown.
                    c.fragmentNavigator.showFragment(
                            detailFragment.newInstance(sensorInfo.getName(), sensorInfo.getType(), byteArray),
                            true,
                            true);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return sensors.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates SensorViewHolder.
        bindHolder((SensorsAdapter.SensorViewHolder) holder, position);
    }
}
