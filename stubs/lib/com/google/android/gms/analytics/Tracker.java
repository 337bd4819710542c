// Stand-in for Google Analytics' com.google.android.gms.analytics.Tracker (play-services-analytics
// is served only by Google's repository). The code only holds trackers; none is sent to.
package com.google.android.gms.analytics;

public class Tracker {
}
