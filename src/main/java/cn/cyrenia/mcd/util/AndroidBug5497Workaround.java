/*
 * Resizes the first child of a content view to the visible part of the window on every global
 * layout. The child then shrinks when the soft keyboard covers the bottom of the screen.
 */
package cn.cyrenia.mcd.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/** 软键盘弹出时把内容区缩到可见范围，让正在输入的框留在键盘上方 */
public class AndroidBug5497Workaround {

    public static void assistActivity(View content) {
        // content must be a ViewGroup with at least one child.
        final View child = ((ViewGroup) content).getChildAt(0);
        // A one-element array lets the anonymous listener keep the last height it applied.
        final int[] lastHeight = {0};
        child.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                child.getWindowVisibleDisplayFrame(r);
                int[] loc = new int[2];
                child.getLocationOnScreen(loc);
                int visible = r.bottom - loc[1];// 从内容顶部到可见区域底部
                // Example: with the child's top at 100 and the visible bottom at 1200, the height
                // is 1100; when the keyboard moves the bottom to 700, it becomes 600. Unchanged
                // values are skipped so requestLayout does not start another layout pass for
                // nothing.
                if (visible > 0 && visible != lastHeight[0]) {
                    lastHeight[0] = visible;
                    ViewGroup.LayoutParams lp = child.getLayoutParams();
                    lp.height = visible;
                    child.requestLayout();
                }
            }
        });
    }
}
