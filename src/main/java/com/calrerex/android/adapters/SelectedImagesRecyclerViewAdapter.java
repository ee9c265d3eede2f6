package com.calrerex.android.adapters;

/**
 * The type of a field in DetectionRecyclerViewAdapter's holder; no screen lists selected images.
 */
public class SelectedImagesRecyclerViewAdapter {
}
