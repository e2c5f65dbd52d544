/*
 * Sets a view's layout height, converting from dp when asked.
 */
package tv.danmaku.ijk.media.player;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

/**
 * 播放器布局工具
 */
public class ViewUtils {

    /**
     * Sets the view's height, given in dp when isDp, else in pixels.
     */
    public static void height(Activity activity, View view, int height, boolean isDp) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view that has no layout params yet is left unchanged.
        if (params == null) {
            return;
        }
        // 200 dp at density 2.5 gives 500 px; the cast truncates any fraction.
        params.height = isDp ? (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height,
                activity.getResources().getDisplayMetrics()) : height;
        // Setting the params again triggers a new layout.
        view.setLayoutParams(params);
    }
}
