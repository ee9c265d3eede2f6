package com.calrerex.android.interfaces;

import android.content.Context;

/**
 * Tells SinglePolygonDataActivity which sensed day the user picked.
 */
public interface DisplaySensedPolygonDay {
    void callback(Context context, String displayedPolygonDate);
}
