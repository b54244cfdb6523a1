/*
 * Maps each orientation to an int that matches the ActivityInfo constants: 1 for portrait, 0 for
 * landscape, -1 for unspecified.
 */
package com.valdanix.spark;

enum SparkOrientation {
    PORTRAIT (1),
    LANDSCAPE (0),
    NONE(-1);

    private final int mActivityInfoOrientation;

    SparkOrientation(int activityInfoOrientation) {
        mActivityInfoOrientation = activityInfoOrientation;
    }

    int getActivityInfoOrientation() {
        return mActivityInfoOrientation;
    }
}
