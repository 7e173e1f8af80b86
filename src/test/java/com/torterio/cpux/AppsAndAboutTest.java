/*
 * Robolectric tests for the user and system app lists and the about screen, each starting
 * MainActivity and moving between screens by picking drawer entries. Apps are faked in the shadow
 * package manager with install, and one launcher entry lets a row tap resolve to an activity.
 * Started intents are taken one at a time with nextStarted, so each check uses up the intent it
 * reads, and a later null shows that nothing more was started. The call test answers the runtime
 * permission prompt as an activity result.
 */
package com.torterio.cpux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.torterio.cpux.fragments.AboutFragment;

import org.junit.Test;

import java.util.List;

/** The user and system apps lists, and the about screen. */
public class AppsAndAboutTest extends AppHost {

    /**
     * Only the package name, label and flags are set; the tests expect FLAG_SYSTEM to decide which
     * of the two lists an app appears in.
     */
    private void install(String packageName, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /**
     * The snackbar is looked up inside the shown screen's coordinator layout, so it must be
     * showing on the current fragment.
     */
    private String snackbarText() {
        CoordinatorLayout coordinator = (CoordinatorLayout) view(R.id.coordinatorLayout);
        return ((TextView) coordinator.findViewById(R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void appListsSplitUserAndSystemAppsAndATapLaunches() {
        start();
        install("com.example.notes", "Notes", 0);
        install("com.example.settings", "Settings", ApplicationInfo.FLAG_SYSTEM);
        install("com.example.phone", "Phone", ApplicationInfo.FLAG_SYSTEM);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.notes";
        launcher.activityInfo.name = "com.example.notes.Main";
        // The launcher intent is narrowed to the notes package, so a tap on Notes resolves to
        // com.example.notes.Main, which is checked after the tap.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.notes"),
                launcher);

        pick(R.id.nav_user_apps);
        assertEquals("User apps", text(R.id.tv_title));
        List<String> userApps = rows(R.id.rv_apps_list);
        assertTrue(userApps.contains("Notes = com.example.notes"));
        assertFalse(userApps.contains("Settings = com.example.settings"));
        // Compared with the size of the list rather than a fixed number, so any other user apps
        // present do not break the count.
        assertEquals(userApps.size() + " User apps", snackbarText());

        RecyclerView list = (RecyclerView) view(R.id.rv_apps_list);
        // Only rows laid out as children can be clicked, so this relies on the Notes row being on
        // screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if ("Notes".equals(((TextView) row.findViewById(R.id.tv_app_name)).getText().toString())) {
                row.performClick();
            }
        }
        assertEquals("com.example.notes.Main", nextStarted().getComponent().getClassName());

        pick(R.id.nav_system_apps);
        assertEquals("System and apps", text(R.id.tv_title));
        // An exact list: the system screen must show only the two system apps, in the order they
        // were installed.
        assertEquals(List.of("Settings = com.example.settings", "Phone = com.example.phone"), rows(R.id.rv_apps_list));
        assertEquals("2 system apps", snackbarText());
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheWebsiteAndTheStore() {
        start();
        pick(R.id.nav_about_us);
        assertTrue(shown() instanceof AboutFragment);
        assertEquals("About us", text(R.id.tv_title));
        assertEquals("Version: 7", text(R.id.tv_version));

        view(R.id.tv_website).performClick();
        assertEquals("http://www.appmaker.example", nextStarted().getDataString());

        // The user raises the rating by a step; the bar is pinned at five and the listing opens once.
        RatingBar rating = (RatingBar) view(R.id.rb_rating);
        rating.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(5f, rating.getRating(), 0f);
        assertEquals("market://details?id=com.torterio.cpux", nextStarted().getDataString());
        assertNull(nextStarted());
    }

    /** Answers the system's permission prompt that the last tap opened. */
    private void answerCallPermission(int result) {
        // The prompt must be the first intent started after the tap; any other start in between
        // would fail the action check.
        Intent prompt = nextStarted();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, prompt.getAction());
        // The extras name the permission and its grant result, in the form the system's prompt
        // returns them.
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {Manifest.permission.CALL_PHONE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {result}));
    }

    @Test
    public void callAsksForThePermissionAndDialsOnlyWhenGranted() {
        start();
        pick(R.id.nav_about_us);
        TextView call = (TextView) view(R.id.tv_call);

        call.performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        answerCallPermission(PackageManager.PERMISSION_DENIED);
        // A denial leaves the call text unclickable and starts nothing; the later grant makes it
        // clickable again and places the call.
        assertFalse(call.isClickable());
        assertNull(nextStarted());

        call.performClick();
        answerCallPermission(PackageManager.PERMISSION_GRANTED);
        assertTrue(call.isClickable());
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:5550100", dial.getDataString());

        // Once granted, a tap dials at once.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        call.performClick();
        assertEquals("tel:5550100", nextStarted().getDataString());
    }
}
