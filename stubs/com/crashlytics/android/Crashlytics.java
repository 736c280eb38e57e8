package com.crashlytics.android;

/**
 * Stand-in for the Crashlytics kit, which no package registry here serves. It is only handed to
 * the Fabric stand-in, and reports nothing.
 */
public class Crashlytics {
}
