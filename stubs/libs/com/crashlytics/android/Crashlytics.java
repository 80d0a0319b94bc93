// Stand-in for the Crashlytics crash-reporting kit: there is no reporting service here, so it
// does nothing.
package com.crashlytics.android;

public class Crashlytics {
}
