/*
 * Stand-in for ChromeTabsWithCallback of the maker's customchrometabswithcallback library, written
 * from this app's calls: opens a url in a custom tab through androidx.browser's CustomTabsIntent.
 */
package com.velnetia.customchrometabswithcallback;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

public class ChromeTabsWithCallback {

    private final Activity activity;

    private ChromeTabsWithCallback(Activity activity) {
        this.activity = activity;
    }

    public static ChromeTabsWithCallback Builder(Activity activity) {
        return new ChromeTabsWithCallback(activity);
    }

    /**
     * Reports tabShown once the tab is launched, or navigationFailed when nothing can open it.
     */
    public void openCustomTab(String url, ChromeTabCallback callback) {
        try {
            new CustomTabsIntent.Builder().build().launchUrl(activity, Uri.parse(url));
            callback.tabShown();
        } catch (ActivityNotFoundException e) {
            callback.navigationFailed();
        }
    }
}
