/*
 * Sends the user to this app's store listing: openStore first fires a market: view intent and,
 * when no activity can handle it, opens the same listing as an https page instead.
 */
package com.torterio.cpux.ui;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.torterio.cpux.MainActivity;

public final class MarketUtils {

    /**
     * The private constructor makes this the only Opener, so callers reach openStore through
     * INSTANCE.
     */
    public static final Opener INSTANCE =
            new Opener();

    /**
     * FLAG_ACTIVITY_NEW_DOCUMENT, used in openStore, was added in API 21, which this annotation
     * declares as the target.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static final class Opener {

        private Opener() {
        }

        public final void openStore(MainActivity mActivity) {
            Uri uri = Uri.parse("market://details?id=com.torterio.cpux");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            //set required flags to not save the activity in the activity history
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            //check if playstore is available on the phone
            try {
                mActivity.startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.torterio.cpux")));
            }
        }
    }
}
