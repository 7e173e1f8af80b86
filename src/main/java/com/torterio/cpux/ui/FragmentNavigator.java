package com.torterio.cpux.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.torterio.cpux.R;

import java.util.List;

/**
 * Class which performs all fragment navigation
 */
public class FragmentNavigator {

    AppCompatActivity activity;

    public FragmentNavigator(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * Method to perform fragment transactions.
     *
     * @param f1             fragment to be transacted
     * @param rootF          root fragment which contains the fragment container
     * @param container      container where the fragment is placed
     * @param addToBackStack whether the fragment will be added to backstack
     * @param add            add / replace transaction type
     * @param animate        transition animation
     * @param validate       if the current fragment's tag equals the class name of f1
     *                       cancels operation
     */
    private void performTransaction(Fragment f1, Fragment rootF, int container,
                                    boolean addToBackStack, boolean add, boolean animate,
                                    boolean validate) {
        // A null f1 makes the whole call do nothing.
        if (f1 != null) {
            FragmentManager fragmentManager;

            // With a root fragment the transaction goes through that fragment's manager; otherwise
            // it uses the activity's.
            if (rootF != null) {
                fragmentManager = rootF.getChildFragmentManager();
            } else {
                // get fragment manager to transact
                fragmentManager = activity.getSupportFragmentManager();
            }
            // get the fragment currently shown in the container
            Fragment f2 = fragmentManager.findFragmentById(R.id.fragment_container);

            // cancel transaction if the current fragment's tag matches the class name of f1
            if (validate && f2 != null
                    && f1.getClass().getCanonicalName()
                    .equalsIgnoreCase(f2.getTag())) {
                return;
            }
            // get fragment transaction
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            // config all the animations
            if (animate) {
                transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                        android.R.anim.fade_in, android.R.anim.fade_out);
            } else {
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            }
            // The current fragment, if any, is hidden in the same transaction, before f1 goes
            // in.
            if (f2 != null) {
                transaction.hide(f2);
            }

            // get transaction action
            if (addToBackStack) {
                // The back-stack entry name and the tag below are the same canonical name.
                transaction.addToBackStack((f1.getClass().getCanonicalName()));
            }
            if (add) {
                transaction.add(container, f1, f1.getClass()
                        .getCanonicalName());
            } else {
                transaction.replace(container, f1, f1.getClass()
                        .getCanonicalName());
            }

            // execute the transaction
            try {
                transaction.commit();
                DateFormatter.refresh(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears all children fragments
     */
    public void clearFragments() {
        // Every exception is printed and swallowed, so a failure part way leaves the remaining
        // fragments in place.
        try {

            FragmentManager fm = activity.getSupportFragmentManager();
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            List<Fragment> frags = fm.getFragments();

            // A null or empty list skips the transaction entirely, and null entries inside it are
            // skipped.
            if (frags != null && !frags.isEmpty()) {

                FragmentTransaction ft = fm.beginTransaction();

                for (Fragment frag : frags) {
                    if (frag != null) {
                        ft.remove(frag);
                    }
                }

                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always uses the activity's manager and never checks for duplicates, so showing the same
     * class twice adds a second instance.
     */
    public void showFragment(Fragment f1, boolean addToBackStack, boolean animate) {
        performTransaction(f1, null, R.id.fragment_container, addToBackStack,
                true, animate, false);
    }

    /**
     * Same as showFragment but uses the replace form of the transaction.
     */
    public void replaceFragment(Fragment f1, boolean addToBackStack, boolean animate) {
        performTransaction(f1, null, R.id.fragment_container, addToBackStack,
                false, animate, false);
    }

}
