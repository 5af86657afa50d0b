/*
 * Stand-in for ChromeTabCallback of the maker's customchrometabswithcallback library, written from
 * this app's calls: the seven events ShareUtility.openWebsite overrides.
 */
package com.velnetia.customchrometabswithcallback;

public interface ChromeTabCallback {

    void serviceConnected();

    void tabShown();

    void tabClosed();

    void navigationStarted();

    void navigationFinished();

    void navigationFailed();

    void navigationAborted();
}
