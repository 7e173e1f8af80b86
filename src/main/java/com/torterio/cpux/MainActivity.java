/*
 * Hosts a navigation drawer whose menu picks which device-information screen fills the fragment
 * container, and it also shows interstitial ads and two promotional popups. A menu tap sets the
 * shared selectedIndex, then showSelectedFragment closes the drawer and, after a short delay, asks
 * createCurrentFragment for the new screen and hands it to the FragmentNavigator. The
 * selectedIndex and lastIndex pair decides whether a tap causes any swap at all. In onCreate, view
 * binding, the ad, the dialog and the navigator are set up before the drawer is wired, because the
 * drawer's listeners use all of them.
 */
package com.torterio.cpux;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.torterio.cpux.fragments.AboutFragment;
import com.torterio.cpux.fragments.AppsFragment;
import com.torterio.cpux.fragments.BatteryFragment;
import com.torterio.cpux.fragments.CameraFragment;
import com.torterio.cpux.fragments.CpuFragment;
import com.torterio.cpux.fragments.DisplayFragment;
import com.torterio.cpux.fragments.HomeFragment;
import com.torterio.cpux.fragments.NetworkFragment;
import com.torterio.cpux.fragments.OSFragment;
import com.torterio.cpux.fragments.PhoneFeaturesFragment;
import com.torterio.cpux.fragments.SensorsFragment;
import com.torterio.cpux.fragments.StorageFragment;
import com.torterio.cpux.model.AppInfo;
import com.torterio.cpux.ui.DateFormatter;
import com.torterio.cpux.ui.FragmentNavigator;
import com.torterio.cpux.ui.MarketUtils;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends AppCompatActivity {

    /**
     * Filled in by ButterKnife.bind in onCreate; these views are null until then, so nothing may
     * touch them earlier.
     */
    @BindView(R.id.navigationView)
    NavigationView navigationView;
    @BindView(R.id.drawerLayout)
    DrawerLayout drawerLayout;
    @BindView(R.id.fragment_container)
    FrameLayout fragmentContainer;

    public FragmentNavigator fragmentNavigator;
    AnimationDrawable headerAnimation;
    public View headerView;
    /**
     * Static, so the current selection is shared by every instance of this activity and outlives a
     * recreated activity in the same process. It is both a menu position and the switch key in
     * createCurrentFragment.
     */
    public static int selectedIndex=0;
    /**
     * Index of the screen last shown through showSelectedFragment; starting at -1 makes the first
     * menu tap always rebuild its screen, even index 0.
     */
    public int lastIndex=-1;

    private Handler handler = new Handler();

    /**
     * One dialog is reused by both popups; each call swaps in a new layout and rebinds its
     * buttons.
     */
    Dialog popupDialog;
    private InterstitialAd interstitialAd;

    /**
     * Uses selectedIndex as a position in the menu, not an item id, so the menu order must match
     * the indices and the position must exist (index 16 needs at least 17 items).
     */
    private void setCheckedNavItem(){
        navigationView.getMenu().getItem(selectedIndex).setChecked(true);
    }

    /**
     * Maps selectedIndex to a new fragment. Indices 13 and 14 only run an action (share, open
     * store) and return null, which tells the caller to keep the current screen. Indices 10 and 11
     * give AppsFragment the codes 2 and 1, the same codes getInstalledApps tags user and system
     * apps with.
     */
    private android.support.v4.app.Fragment createCurrentFragment(){
        android.support.v4.app.Fragment currentFragment = null;
        switch (selectedIndex) {
            case 0:
                currentFragment = HomeFragment.newInstance(0);
                break;
            case 1:
                currentFragment = new OSFragment();
                break;
            case 2:
                currentFragment = new SensorsFragment();
                break;
            case 3:
                currentFragment = new CpuFragment();
                break;
            case 4:
                currentFragment = new BatteryFragment();
                break;
            case 5:
                currentFragment = new NetworkFragment();
                break;
            case 6:
                currentFragment = new CameraFragment();
                break;
            case 7:
                currentFragment = new StorageFragment();
                break;
            case 8:
                currentFragment = new DisplayFragment();
                break;
            case 9:
                currentFragment = new PhoneFeaturesFragment();
                break;
            case 10:
                currentFragment = AppsFragment.Companion.newInstance(2);
                break;
            case 11:
                currentFragment = AppsFragment.Companion.newInstance(1);
                break;
            case 12:
                currentFragment = new AboutFragment();
                break;
            case 13:
                shareApp();
                break;
            case 14:
                MarketUtils.INSTANCE.openStore(this);
                break;
            case 15:
                currentFragment = HomeFragment.newInstance(7);
                break;
            case 16:
                currentFragment = HomeFragment.newInstance(7);
                break;
            case 17:
                currentFragment = HomeFragment.newInstance(7);
                break;
            default:
                currentFragment = new HomeFragment();
                break;
        }
        return currentFragment;
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its fonts to every view this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * LOCK_MODE_LOCKED_CLOSED keeps the drawer shut and stops a swipe from opening it; unlocking
     * brings swipe and programmatic opening back.
     */
    public void setDrawerLocked(boolean isLock){
        if(isLock)
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        else
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public void showFollowPopup() {

        // Setting the content view replaces the dialog's old layout, so the views found below are
        // fresh and need their listeners attached every time.
        popupDialog.setContentView(R.layout.custompopup);
        TextView txtclose;
        txtclose = popupDialog.findViewById(R.id.txtclose);
        txtclose.setText("X");
        Button follow = popupDialog.findViewById(R.id.btnfollow);
        follow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Tries the store app's market scheme first; if no activity can handle it, the
                // catch opens the same listing over the web instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.deviceinfo.pro")));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.deviceinfo.pro")));
                }
            }
        });
        txtclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupDialog.dismiss();
            }
        });
        // A transparent window background lets the popup layout's own shape show without the
        // default dialog frame behind it.
        popupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupDialog.show();
    }

    public void showFloatingPopup() {

        // Same flow as showFollowPopup, but with the second popup layout.
        popupDialog.setContentView(R.layout.custompopuptwo);
        TextView txtclose;
        txtclose = popupDialog.findViewById(R.id.txtclose);
        txtclose.setText("X");
        Button follow = popupDialog.findViewById(R.id.btnfollow);
        follow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.deviceinfo.pro")));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.deviceinfo.pro")));
                }
            }
        });
        txtclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupDialog.dismiss();
            }
        });
        popupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupDialog.show();
    }

    public void setupNavigationDrawer(){
        // Marks the first menu item as checked at startup, matching the home screen that onCreate
        // shows.
        navigationView.getMenu().getItem(0).setChecked(true);
        // A null tint list keeps the menu icons in their own colours instead of the default tint.
        navigationView.setItemIconTintList(null);
        View navHeader = navigationView.getHeaderView(0);
        TextView tvDeviceName = navHeader.findViewById(R.id.tv_device_name);
        TextView tvModelName = navHeader.findViewById(R.id.tv_model_number);
        LinearLayout llNavHeader = navHeader.findViewById(R.id.ll_nav_header_parent);

        // The header layout's background must be an AnimationDrawable, or this cast throws; the
        // long enter and exit fades blend one frame slowly into the next.
        headerAnimation = (AnimationDrawable) llNavHeader.getBackground();
        headerAnimation.setEnterFadeDuration(10000);
        headerAnimation.setExitFadeDuration(5000);
        headerAnimation.start();

        setupDrawerListener();

        // Appending an empty string turns the build values into plain text for the header.
        tvDeviceName.setText(android.os.Build.BRAND+"");
        tvModelName.setText(android.os.Build.MODEL+"");

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                switch (menuItem.getItemId()){
                    case R.id.nav_device:
                        // An ad is shown only when one has finished loading; otherwise navigation
                        // goes on without one. Battery, about, share, rate, feedback and connect
                        // items never show an ad.
                        if(interstitialAd.isLoaded()){
                            interstitialAd.show();
                        }
                        selectedIndex = 0;
                        break;
                    case R.id.nav_os:
                        if(interstitialAd.isLoaded()){
                            interstitialAd.show();
                        }
                        selectedIndex = 1;
                        break;
                    case R.id.nav_sensor:
                        if(interstitialAd.isLoaded()){
                            interstitialAd.show();
                        }
                        selectedIndex = 2;
                        break;
                    case R.id.nav_cpu:
                        if(interstitialAd.isLoaded()){
                            interstitialAd.show();
                        }
                        selectedIndex = 3;
                        break;
                    case R.id.nav_battery:
                        selectedIndex = 4;
                        break;
                    case R.id.nav_network:
                        if(interstitialAd.isLoaded()){
                            interstitialAd.show();
                        }
                        selectedIndex = 5;
                        break;
                    case R.id.nav_camera:
                        if(interstitialAd.isLoaded()){
                            interstitialAd.show();
                        }
                        selectedIndex = 6;
                        break;
                    case R.id.nav_storage:
                        if(interstitialAd.isLoaded()){
                            interstitialAd.show();
                        }
                        selectedIndex = 7;
                        break;
                    case R.id.nav_display:
                        if(interstitialAd.isLoaded()){
                            interstitialAd.show();
                        }
                        selectedIndex = 8;
                        break;

                    case R.id.nav_features:
                        if(interstitialAd.isLoaded()){
                            interstitialAd.show();
                        }
                        selectedIndex = 9;
                        break;

                    case R.id.nav_user_apps:
                        if(interstitialAd.isLoaded()){
                            interstitialAd.show();
                        }
                        selectedIndex = 10;
                        break;
                    case R.id.nav_system_apps:
                        if(interstitialAd.isLoaded()){
                            interstitialAd.show();
                        }
                        selectedIndex = 11;
                        break;
                    case R.id.nav_about_us:
                        selectedIndex = 12;
                        break;
                    case R.id.nav_share:
                        selectedIndex = 13;
                        break;
                    case R.id.nav_rate_us:
                        selectedIndex = 14;
                        break;
                    case R.id.nav_feedback:
                        selectedIndex = 15;
                        break;
                    case R.id.nav_connect_us:
                        selectedIndex = 16;
                        break;
                    // The popup items leave selectedIndex as it was, so once a screen has been
                    // shown, showSelectedFragment below only closes the drawer.
                    case R.id.nav_activityview:
                        showFollowPopup();
                        break;
                    case R.id.nav_floatingwindow:
                        showFloatingPopup();
                        break;
                    default:
                        selectedIndex = 0;
                        break;
                }

                if(menuItem.isChecked())
                    menuItem.setChecked(false);
                else
                    menuItem.setChecked(true);
                menuItem.setChecked(true);
                // Runs for every item, including share and rate, which act through
                // createCurrentFragment rather than here.
                showSelectedFragment();

                return true;
            }
        });
        // The toggle is added as a second drawer listener, and syncState brings its indicator in
        // line with whether the drawer is open now.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
    }

    public void setupDrawerListener(){
        try {
            drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                @SuppressLint("NewApi")
                public void onDrawerSlide(View drawerView, float slideOffset) {
                    try{
                        // moveFactor is the drawer width scaled by how far it has slid, from 0
                        // when closed to 1 when fully open; a 1080-pixel layout half open gives
                        // 540.
                        float moveFactor = (drawerLayout.getWidth() * slideOffset);

                        int width = findViewById(R.id.navigationView).getWidth();
                        if (Build.VERSION.SDK_INT < 11) {
                            TranslateAnimation ta = new TranslateAnimation(0, moveFactor, 0, 0);
                            ta.setDuration(0);
                            ta.setFillAfter(true);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    drawerLayout.openDrawer(Gravity.START);
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    drawerLayout.closeDrawer(Gravity.START);
                }

                @Override
                public void onDrawerStateChanged(int newState) {
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void showSelectedFragment(){
        setCheckedNavItem();
        // A repeat of the current selection only closes the drawer. This also covers share and
        // rate: choosing share twice in a row shares once, since the second tap finds lastIndex
        // already 13.
        if(lastIndex==selectedIndex){
            drawerLayout.closeDrawers();
            return;
        }else {
            lastIndex = selectedIndex;
        }
        drawerLayout.closeDrawers();

        // Swap the fragment after the drawer has had time to close
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final android.support.v4.app.Fragment currentFragment = createCurrentFragment();
                if (currentFragment != null){
                    // Fragments are cleared before each replacement so screens do not pile up
                    // behind the new one.
                    fragmentNavigator.clearFragments();
                    fragmentNavigator.replaceFragment(currentFragment, false, true);
                }
            }
        }, 300);

        // Runs at once, before the delayed swap, so the options menu is rebuilt while the previous
        // fragment is still showing.
        invalidateOptionsMenu();
    }

    @Override
    public void onBackPressed() {
        // An open drawer is only closed; default back handling runs when it is shut.
        if(drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawers();
        else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The ad is created before setupNavigationDrawer, whose menu listener calls isLoaded on
        // it. When an ad closes, a new load starts so a later menu tap has one ready.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        interstitialAd.loadAd(new AdRequest.Builder().build());

        interstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        ButterKnife.bind(this);

        // Must exist before either popup runs, as both only fill in and show this dialog.
        popupDialog = new Dialog(this);

        fragmentNavigator = new FragmentNavigator(this);
        headerView = navigationView.getHeaderView(0);
        // Needs the bound views, the ad and fragmentNavigator, so it has to come after them.
        setupNavigationDrawer();
        drawerLayout.setStatusBarBackground(R.color.colorPrimaryDark);

        // Its returned list is not stored here.
        getInstalledApps();
        // The startup screen goes straight to the navigator, not through showSelectedFragment, so
        // lastIndex stays -1 and the first Device tap rebuilds home with
        // HomeFragment.newInstance(0).
        fragmentNavigator.clearFragments();
        fragmentNavigator.replaceFragment(new HomeFragment(), true, false);

        // Colouring the navigation bar needs API 21 or higher; older devices keep the default
        // colour.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setNavigationBarColor(ContextCompat.getColor(this,R.color.colorPrimaryDark));
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping the header animation while paused and starting it again on resume keeps it
        // running only while the activity is in front; the null checks cover a lifecycle call
        // before setup has set it.
        if (headerAnimation != null && headerAnimation.isRunning())
            headerAnimation.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (headerAnimation != null && !headerAnimation.isRunning())
            headerAnimation.start();
    }

    public void openMenu(){
        drawerLayout.openDrawer(Gravity.START);
    }

    /**
     * Runs from createCurrentFragment for index 13, after the drawer is already closing.
     */
    public void shareApp(){
        DateFormatter.share(this);
        drawerLayout.closeDrawer(Gravity.START);
    }

    /**
     * Builds one AppInfo per installed app with its icon, label and package name, tagging system
     * apps with code 1 and all others with 2.
     */
    public java.util.List<AppInfo> getInstalledApps() {
        java.util.List<AppInfo> res = new ArrayList<AppInfo>();
        PackageManager pm = getPackageManager();

        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA | PackageManager.GET_SHARED_LIBRARY_FILES);

        for (ApplicationInfo packageInfo : packages) {
            // FLAG_SYSTEM is bit 0, so masking with it gives exactly 1 for system apps and 0 for
            // the rest.
            if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
                Drawable appIcon = pm.getApplicationIcon(packageInfo);

                AppInfo appInfo = new AppInfo(1,appIcon,pm.getApplicationLabel(packageInfo).toString(), packageInfo.packageName);
                res.add(appInfo);
            } else{
                Drawable appIcon = pm.getApplicationIcon(packageInfo);
                AppInfo appInfo = new AppInfo(2,appIcon,pm.getApplicationLabel(packageInfo).toString(), packageInfo.packageName);
                res.add(appInfo);
            }
        }
        return res;
    }
}
