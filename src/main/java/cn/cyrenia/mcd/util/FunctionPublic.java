/*
 * UI helpers built around the header color in HQCHApplication.PERSIONCENTER_TOP_COLOR. isTopDark
 * decides whether the header is dark, and both the recursive text coloring and the choice of
 * button background follow that result. The other methods parse colors and sizes from strings and
 * apply text size, color and weight.
 */
package cn.cyrenia.mcd.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.cyrenia.ckj10555016.HQCHApplication;

/** 界面公共方法：颜色、字号、头部样式 */
public class FunctionPublic {

    /** 头部颜色是否为深色（深色配白字） */
    private static boolean isTopDark() {
        int c = convertColor(HQCHApplication.PERSIONCENTER_TOP_COLOR);
        // A weighted sum 299/587/114 tested against 186000, which is 186 on the 0-255 scale.
        // Example: #2D8CF0 gives 45*299 + 140*587 + 240*114 = 122995, which counts as dark, so
        // text is white.
        return Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114 < 186000;
    }

    /** 头部下所有文字设为在头部颜色上看得清的颜色 */
    public static void setTextColorFromRootView(View root) {
        // Walks the tree depth first. Buttons are TextViews and are colored too; views that are
        // neither type are skipped.
        if (root instanceof TextView) {
            ((TextView) root).setTextColor(isTopDark() ? Color.WHITE : convertColor("#333333"));
        } else if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                setTextColorFromRootView(group.getChildAt(i));
            }
        }
    }

    /** 深色头部用第一张背景，浅色头部用第二张 */
    public static void setButtonBg(Context context, Button button, int darkRes, int lightRes) {
        button.setBackgroundResource(isTopDark() ? darkRes : lightRes);
    }

    public static void setBackgroundColor(String color, View view) {
        view.setBackgroundColor(convertColor(color));
    }

    public static int convertColor(String color) {
        // Accepts #RRGGBB, #AARRGGBB or a named color; other text throws IllegalArgumentException.
        return Color.parseColor(color);
    }

    /** 非数字时返回最大值，输入不受限制 */
    public static int str2int(String s) {
        try {
            // Null input (from trim) and non-numeric text both throw RuntimeException subclasses,
            // which become Integer.MAX_VALUE. Example: " 12 " gives 12 and "abc" gives 2147483647.
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return Integer.MAX_VALUE;
        }
    }

    /** 按屏幕密度换算成像素 */
    public static float scaleNumber(int value) {
        // Uses the system display density, so no Context is needed. Example: 16 at density 2.0
        // gives 32.0.
        return value * Resources.getSystem().getDisplayMetrics().density;
    }

    public static float scaleNumber(String value) {
        return scaleNumber(str2int(value));
    }

    /** 字号、颜色、是否加粗（"1" 加粗） */
    public static void setTextStyle(TextView tv, String size, String color, String bold) {
        // The size is already scaled to pixels, so COMPLEX_UNIT_PX keeps it from being scaled
        // again.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleNumber(size));
        tv.setTextColor(convertColor(color));
        // Any value other than "1", null included, gives normal weight.
        tv.setTypeface(null, "1".equals(bold) ? Typeface.BOLD : Typeface.NORMAL);
    }

    public static void setTextStyle(TextView tv, String text, String size, String color, String bold) {
        tv.setText(text);
        setTextStyle(tv, size, color, bold);
    }
}
