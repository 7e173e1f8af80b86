package com.torterio.cpux;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torterio.cpux.ui.Config;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Starts MainActivity under Robolectric and drives it as a user would, for the tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

    protected MainActivity activity;

    @Before
    public void resetStatics() {
        // Both are static in the app, so they would carry over from an earlier test.
        MainActivity.selectedIndex = 0;
        Config.relativeHumidity = 0;
    }

    protected MainActivity start() {
        activity = Robolectric.setupActivity(MainActivity.class);
        return activity;
    }

    /** Picks a drawer entry as a tap on it would, and lets the delayed screen swap run. */
    protected void pick(int itemId) {
        NavigationView navigationView = activity.findViewById(R.id.navigationView);
        navigationView.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /** Lets a second pass. Robolectric draws no frames, so the drawer's slide is stepped here. */
    protected void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        if (activity != null) {
            ((DrawerLayout) activity.findViewById(R.id.drawerLayout)).computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    protected Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    protected View view(int id) {
        return shown().getView().findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The texts of every row that the list's adapter binds, each row's texts joined by " = ". */
    protected static List<String> rows(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(texts(holder.itemView));
        }
        return rows;
    }

    protected List<String> rows(int listId) {
        return rows((RecyclerView) view(listId));
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        List<String> texts = new ArrayList<>();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty()) {
                    texts.add(text);
                }
            }
        }
        return String.join(" = ", texts);
    }
}
