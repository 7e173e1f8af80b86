package com.torterio.cpux.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.torterio.cpux.MainActivity;
import com.torterio.cpux.ui.DateFormatter;
import com.torterio.cpux.ui.FragmentNavigator;

/**
 * Common base that holds the host MainActivity, its Resources and a FragmentNavigator for
 * subclasses.
 */
public class BaseFragment extends android.support.v4.a.h {

    public MainActivity activity;
    Resources resources;
    public FragmentNavigator helper;

    @Override
    public void a(Context context) {
        super.a(context);
        // The host must be a MainActivity; any other host fails this cast.
        activity = ((MainActivity)g());
    }

    @Override
    public void f(Bundle savedInstanceState) {
        super.f(savedInstanceState);
        activity = ((MainActivity)g());
        helper = new FragmentNavigator(activity);
        resources = activity.getResources();
        new DateFormatter(activity);
    }

    @Override
    public void h(Bundle savedInstanceState) {
        super.h(savedInstanceState);
        // Registering even an empty listener makes the view clickable, so taps stop here instead
        // of reaching views underneath.
        m().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disable background interaction
            }
        });
    }
}
