package com.torterio.cpux.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.torterio.cpux.MainActivity;
import com.torterio.cpux.R;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The app's shared helpers: formatting, styled text, links, network and storage lookups. The
 * members that take no Context use the activity kept by the constructor and by refresh.
 */
public class DateFormatter {

    private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=com.torterio.cpux";

    private static Activity activity;

    public DateFormatter(Activity activity) {
        refresh(activity);
    }

    public static void refresh(Activity current) {
        activity = current;
    }

    /** Sends the app's store link through the system share sheet. */
    public static void share(Activity from) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, from.getString(R.string.app_name));
        send.putExtra(Intent.EXTRA_TEXT, STORE_LINK);
        from.startActivity(Intent.createChooser(send, from.getString(R.string.app_name)));
    }

    public static String formatTime(long millis) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(millis));
    }

    /** A short fade out and back, as feedback for a tapped row. */
    public static void animateClick(View view) {
        AlphaAnimation fade = new AlphaAnimation(1f, 0.5f);
        fade.setDuration(100);
        fade.setRepeatCount(1);
        fade.setRepeatMode(AlphaAnimation.REVERSE);
        view.startAnimation(fade);
    }

    public static Bitmap drawableToBitmap(Context context, Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /** The share of total that value is, in whole percent. */
    public static int percentage(double value, double total) {
        return (int) calculatePercentage(value, total);
    }

    public static double calculatePercentage(double value, double total) {
        return value * 100 / total;
    }

    /** The label in bold, then the value. */
    public static CharSequence format(Context context, String label, String value) {
        return styled(label + " " + value, label.length());
    }

    public static CharSequence toStyledText(MainActivity activity, String text) {
        return styled(text, text.length());
    }

    private static CharSequence styled(String text, int boldEnd) {
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new StyledTypefaceSpan("sans-serif", Typeface.DEFAULT_BOLD), 0, boldEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** R.string.wifi, R.string.network for mobile data, else R.string.unavailable. */
    public static String getConnectionType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
            return context.getString(R.string.wifi);
        } else if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return context.getString(R.string.network);
        }
        return context.getString(R.string.unavailable);
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** The first address of a non-loopback interface, of the asked family; "" when there is none. */
    public static String getIpAddress(boolean useIPv4) {
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                    if (addr.isLoopbackAddress()) {
                        continue;
                    }
                    String host = addr.getHostAddress();
                    boolean isIPv4 = host.indexOf(':') < 0;
                    if (useIPv4 && isIPv4) {
                        return host;
                    } else if (!useIPv4 && !isIPv4) {
                        // Drops the zone suffix, such as %wlan0.
                        int zone = host.indexOf('%');
                        return (zone < 0 ? host : host.substring(0, zone)).toUpperCase();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /** The hardware address of the named interface as AA:BB:..., "" when it has none. */
    public static String getMacAddress(String interfaceName) {
        try {
            NetworkInterface intf = NetworkInterface.getByName(interfaceName);
            byte[] mac = intf == null ? null : intf.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder builder = new StringBuilder();
            for (byte b : mac) {
                builder.append(builder.length() > 0 ? ":" : "").append(String.format("%02X", b));
            }
            return builder.toString();
        } catch (Exception ignored) {
            return "";
        }
    }

    /** The app's files folders on removable storage: those past the primary one. */
    public static List<File> getExternalStorages() {
        List<File> storages = new ArrayList<>();
        File[] dirs = ContextCompat.getExternalFilesDirs(activity, null);
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] != null) {
                storages.add(dirs[i]);
            }
        }
        return storages;
    }

    /** Grams of water per cubic metre of air at the temperature (°C) and relative humidity (%). */
    public static double absoluteHumidity(float temperature, float relativeHumidity) {
        return 216.7 * (relativeHumidity / 100.0 * 6.112 * Math.exp(17.62 * temperature / (243.12 + temperature)))
                / (273.15 + temperature);
    }

    /** The dew point (°C) by the Magnus formula. */
    public static double dewPoint(float temperature, float relativeHumidity) {
        double gamma = Math.log(relativeHumidity / 100.0) + 17.62 * temperature / (243.12 + temperature);
        return 243.12 * gamma / (17.62 - gamma);
    }
}
