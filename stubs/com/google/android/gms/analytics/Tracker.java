// Stand-in for Google Analytics' Tracker: the analytics service can't be reached from here.
// It records and sends nothing.
package com.google.android.gms.analytics;

public class Tracker {

    public void setScreenName(String screenName) {
    }
}
