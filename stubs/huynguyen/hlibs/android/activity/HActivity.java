// Stand-in for the huynguyen.hlibs library, written from the app's calls:
// the base AppCompatActivity of the app's screens.
package huynguyen.hlibs.android.activity;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class HActivity extends AppCompatActivity {

    /**
     * True on a Samsung One UI device, which declares the Samsung experience system feature.
     * Read from Kotlin both as isEnableOneUI() and as the property isEnableOneUI.
     */
    public boolean isEnableOneUI() {
        return getPackageManager().hasSystemFeature("com.samsung.feature.samsung_experience_mobile");
    }

    /**
     * Sets the view's top padding to the status bar's height, keeping its other paddings.
     */
    public void notificationPadding(View view) {
        int statusBarHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        view.setPadding(view.getPaddingLeft(), statusBarHeight, view.getPaddingRight(), view.getPaddingBottom());
    }
}
