/*
 * Lets a multiline EditText scroll inside a ScrollView. On every touch event it asks the parent
 * not to intercept while its own text can still scroll either way, and drops that request when the
 * gesture ends.
 */
package cn.cyrenia.mcd.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/** 放在 ScrollView 里的多行输入框：自身还能滚动时不让外层抢走触摸 */
public class EditTextOnScrollView extends EditText {

    public EditTextOnScrollView(Context context) {
        super(context);
    }

    public EditTextOnScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean canScroll = canScrollVertically(1) || canScrollVertically(-1);
        int action = event.getActionMasked();
        if (getParent() != null) {
            // Example: text that fits cannot scroll, so this passes false and the outer ScrollView
            // keeps the drag. ACTION_UP and ACTION_CANCEL also pass false, which clears the
            // request before the next gesture.
            getParent().requestDisallowInterceptTouchEvent(canScroll && action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
        }
        // The superclass still handles the cursor, selection and the scrolling of the text itself.
        return super.onTouchEvent(event);
    }
}
