/*
 * Holds beauty state for video: two categories named "common" and "many_people", enable flags,
 * fixed preset and filter id arrays, and a VideoManager supplied after construction through
 * setVideoManager.
 */
package torviNor.beauty;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quavatro.meelivevideo.VideoManager;

public class BeautyManager {

    private final Context appContext;
    private VideoManager videoManager;
    private BeautyCategory commonCategory;
    private BeautyCategory manyPeopleCategory;
    private boolean beautyEnabled = false;
    private boolean faceEnabled = false;
    final int[] presetIds = new int[]{4, 5, 8, 9};
    final int[] filterIds = new int[]{18, 27, 31, 53};
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public BeautyManager(Context context) {
        // Taking the application Context keeps the categories from holding on to a short-lived
        // context such as an Activity.
        this.appContext = context.getApplicationContext();
        this.commonCategory = new BeautyCategory(this.appContext, "common");
        this.manyPeopleCategory = new BeautyCategory(this.appContext, "many_people");
    }

    public void setVideoManager(VideoManager videoManager) {
        this.videoManager = videoManager;
    }
}
