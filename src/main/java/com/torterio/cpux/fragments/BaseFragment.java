/*
 * Common base for the app's screens: it caches the host MainActivity, its Resources and a
 * FragmentNavigator for subclasses, and gives each root view a click listener that consumes taps.
 * resources and fragmentNavigator exist only from onCreate on.
 */
package com.torterio.cpux.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.torterio.cpux.MainActivity;
import com.torterio.cpux.ui.DateFormatter;
import com.torterio.cpux.ui.FragmentNavigator;

public class BaseFragment extends android.support.v4.app.Fragment {

    public MainActivity activity;
    Resources resources;
    public FragmentNavigator fragmentNavigator;

    // The Kotlin screens read the host and its resources under these names.
    public MainActivity getMActivity() { return activity; }
    public Context getMContext() { return activity; }
    public Resources getMResources() { return resources; }
    public Resources getRes() { return resources; }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not a MainActivity.
        activity = ((MainActivity)getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = ((MainActivity)getActivity());
        fragmentNavigator = new FragmentNavigator(activity);
        resources = activity.getResources();
        // The formatter is built for its constructor alone; the object is not stored.
        new DateFormatter(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView is non-null only if the subclass's onCreateView returned a view.
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disable background interaction
            }
        });
    }
}
