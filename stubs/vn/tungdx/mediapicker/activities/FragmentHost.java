// Stand-in for vn.tungdx.mediapicker.activities.FragmentHost of the android-media-picker library (not
// served by Maven Central).
package vn.tungdx.mediapicker.activities;

import vn.tungdx.mediapicker.imageloader.MediaImageLoader;

/** The activity that hosts the picker's fragments lends them its image loader. */
public interface FragmentHost {
    MediaImageLoader getImageLoader();
}
