/*
 * Robolectric tests for MainActivity's shell: the drawer header, which drawer entries replace the
 * screen and which only start an intent or a popup, what the header's menu icon does on each
 * screen, and back. Each test starts the activity, picks entries through the drawer menu, then
 * checks the shown fragment, its rows or the next started intent. openDrawer idles after opening,
 * so the slide has finished before the check.
 */
package com.torterio.cpux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.torterio.cpux.fragments.HomeFragment;
import com.torterio.cpux.fragments.NetworkFragment;
import com.torterio.cpux.fragments.OSFragment;
import com.torterio.cpux.fragments.PhoneFeaturesFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

/** The drawer, its header, the entries that only act, the popups and back. */
public class MainActivityTest extends AppHost {

    private DrawerLayout drawer() {
        return activity.findViewById(R.id.drawerLayout);
    }

    private void openDrawer() {
        drawer().openDrawer(Gravity.START);
        idle();
        assertTrue(drawer().isDrawerOpen(Gravity.START));
    }

    @Test
    public void startShowsHeaderAndDeviceScreen() {
        // Set before start, because the header and the device rows read Build when they are
        // created.
        ShadowBuild.setBrand("Acme");
        ShadowBuild.setModel("Phone 9");
        start();

        View header = activity.headerView;
        assertEquals("Acme", ((TextView) header.findViewById(R.id.tv_device_name)).getText().toString());
        assertEquals("Phone 9", ((TextView) header.findViewById(R.id.tv_model_number)).getText().toString());
        // The header's background animation is expected to be running as soon as the activity
        // starts.
        AnimationDrawable background = (AnimationDrawable) header.findViewById(R.id.ll_nav_header_parent).getBackground();
        assertTrue(background.isRunning());
        assertTrue(activity.navigationView.getMenu().findItem(R.id.nav_device).isChecked());
        assertTrue(shown() instanceof HomeFragment);
        assertTrue(rows(R.id.rv_facts).contains("Model = Phone 9"));
    }

    @Test
    public void deviceFeedbackAndConnectEntriesShowTheDeviceScreen() {
        start();
        pick(R.id.nav_os);
        pick(R.id.nav_device);
        assertTrue(shown() instanceof HomeFragment);
        // The device entry stores mode 0, while feedback and connect both store 7 and still show
        // the device screen.
        assertEquals(0, shown().getArguments().getInt("key_mode"));
        assertEquals(activity.getString(R.string.device), text(R.id.tv_title));
        assertTrue(rows(R.id.rv_facts).contains("Manufacturer = " + Build.MANUFACTURER));

        pick(R.id.nav_feedback);
        assertEquals(7, shown().getArguments().getInt("key_mode"));
        pick(R.id.nav_connect_us);
        assertTrue(shown() instanceof HomeFragment);
        assertEquals(7, shown().getArguments().getInt("key_mode"));
        // Only one fragment is held after several picks, so each pick replaces the screen rather
        // than adding to it.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void shareEntrySharesTheStoreLinkAndKeepsTheScreen() {
        start();
        pick(R.id.nav_os);
        Fragment os = shown();

        // Share starts a chooser that wraps ACTION_SEND and leaves the same fragment instance on
        // screen.
        pick(R.id.nav_share);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertSame(os, shown());
    }

    @Test
    public void menuIconSharesTheStoreLinkAndClosesTheDrawer() {
        start();
        pick(R.id.nav_os);
        openDrawer();

        // On the OS screen the menu icon shares the app, and the drawer is expected to close.
        view(R.id.iv_menu).performClick();
        idle();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.torterio.cpux"));
        assertFalse(drawer().isDrawerOpen(Gravity.START));
    }

    @Test
    public void networkAndFeaturesMenuIconsOpenTheDrawer() {
        start();
        pick(R.id.nav_network);
        assertTrue(shown() instanceof NetworkFragment);
        // On the network and features screens the same icon opens the drawer instead, and nothing
        // is started.
        view(R.id.iv_menu).performClick();
        idle();
        assertTrue(drawer().isDrawerOpen(Gravity.START));

        pick(R.id.nav_features);
        assertTrue(shown() instanceof PhoneFeaturesFragment);
        // Picking an entry that swaps the screen also closes the drawer.
        assertFalse(drawer().isDrawerOpen(Gravity.START));
        view(R.id.iv_menu).performClick();
        idle();
        assertTrue(drawer().isDrawerOpen(Gravity.START));
        assertNull(nextStarted());
    }

    @Test
    public void rateEntryOpensTheStoreAndKeepsTheScreen() {
        start();
        pick(R.id.nav_os);
        Fragment os = shown();

        pick(R.id.nav_rate_us);
        Intent intent = nextStarted();
        assertEquals("market://details?id=com.torterio.cpux", intent.getDataString());
        // FLAG_ACTIVITY_NO_HISTORY must be set on the store intent.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
        assertSame(os, shown());
    }

    @Test
    public void bothPopupsFollowToTheListingAndClose() {
        start();
        // Both entries are expected to open the same popup, with a follow button and an X to
        // close.
        for (int entry : new int[] {R.id.nav_activityview, R.id.nav_floatingwindow}) {
            pick(entry);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            TextView close = dialog.findViewById(R.id.txtclose);
            assertEquals("X", close.getText().toString());

            dialog.findViewById(R.id.btnfollow).performClick();
            // Follow opens the listing, and close dismisses the popup.
            assertEquals("market://details?id=com.example.deviceinfo.pro", nextStarted().getDataString());
            close.performClick();
            assertFalse(dialog.isShowing());
        }
        // The popups keep the screen that was shown.
        assertTrue(shown() instanceof HomeFragment);
    }

    @Test
    public void backClosesAnOpenDrawer() {
        start();
        openDrawer();
        // With the drawer open, back only closes it: the screen stays and the activity does not
        // finish.
        activity.onBackPressed();
        idle();
        assertFalse(drawer().isDrawerOpen(Gravity.START));
        assertTrue(shown() instanceof HomeFragment);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pickingTheShownEntryAgainOnlyClosesTheDrawer() {
        start();
        pick(R.id.nav_os);
        Fragment os = shown();
        assertTrue(os instanceof OSFragment);

        openDrawer();
        // Picking the entry that is already shown keeps the same fragment instance and its view,
        // and closes the drawer.
        pick(R.id.nav_os);
        assertSame(os, shown());
        assertFalse(drawer().isDrawerOpen(Gravity.START));
        assertNotNull(os.getView());
    }
}
