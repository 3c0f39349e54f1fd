/*
 * Stand-in for the maker's com.utility library (not served by any registry): tells a listener
 * when the soft keyboard shows or hides, judged by how much of the window stays visible.
 */
package com.utility;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

public class KeyboardUtils {

    public interface SoftKeyboardToggleListener {
        void onToggleSoftKeyboard(boolean isVisible);
    }

    public static void addKeyboardToggleListener(Activity activity, SoftKeyboardToggleListener listener) {
        final View root = activity.findViewById(android.R.id.content);
        final Boolean[] shown = {null};
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visible = new Rect();
            root.getWindowVisibleDisplayFrame(visible);
            int height = root.getRootView().getHeight();
            // The keyboard is taken to be up when it covers more than 15% of the screen.
            boolean isVisible = height - visible.bottom > height * 0.15;
            if (shown[0] == null || shown[0] != isVisible) {
                shown[0] = isVisible;
                listener.onToggleSoftKeyboard(isVisible);
            }
        });
    }
}
