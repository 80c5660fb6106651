/*
 * Builds a dialog with two NumberPicker columns, where the second column depends on the first.
 * show fills the first column from the provider, fills the second from the first column's value,
 * and refills the second at position 0 whenever the first changes. On confirm, it stores both
 * values as the starting indexes for the next show. It reports them to the listener only when both
 * columns had data.
 */
package cn.cyrenia.mcd.widget.picker.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.List;

import cn.cyrenia.mcd.widget.picker.listener.OnMoreItemPickListener;

/** 两列联动选择对话框：第一列变动时按 provideSecondData 重建第二列 */
public class LinkagePicker {

    /** 各列的数据 */
    public interface DataProvider {
        List<String> provideFirstData();

        List<String> provideSecondData(int firstIndex);

        List<String> provideThirdData(int firstIndex, int secondIndex);

        boolean isOnlyTwo();
    }

    private final Activity activity;
    private final DataProvider provider;
    /**
     * Applied to both columns as wrap-around scrolling on every fill.
     */
    private boolean canLoop;
    /**
     * Starting positions for the next show, updated on confirm; fill clamps them down to the last
     * item.
     */
    private int firstIndex;
    private int secondIndex;
    private OnMoreItemPickListener listener;

    public LinkagePicker(Activity activity, DataProvider provider) {
        this.activity = activity;
        this.provider = provider;
    }

    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
    }

    public void setSelectedIndex(int firstIndex, int secondIndex) {
        this.firstIndex = firstIndex;
        this.secondIndex = secondIndex;
    }

    public void setOnMoreItemPickListener(OnMoreItemPickListener listener) {
        this.listener = listener;
    }

    public void show() {
        final NumberPicker first = new NumberPicker(activity);
        final NumberPicker second = new NumberPicker(activity);
        // An array so the anonymous listeners can update it; filled[1] changes whenever the first
        // column changes.
        final boolean[] filled = new boolean[2];// 两列是否都有数据
        filled[0] = fill(first, provider.provideFirstData(), firstIndex);
        // Uses first.getValue() rather than firstIndex because fill may have clamped the index.
        filled[1] = fill(second, filled[0] ? provider.provideSecondData(first.getValue()) : null, secondIndex);
        first.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The second column resets to its first item on every change of the first.
                filled[1] = fill(second, provider.provideSecondData(newVal), 0);
            }
        });
        LinearLayout columns = new LinearLayout(activity);
        columns.addView(first, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        columns.addView(second, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        new AlertDialog.Builder(activity)
                .setView(columns)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        firstIndex = first.getValue();
                        secondIndex = second.getValue();
                        if (listener != null && filled[0] && filled[1]) {
                            // Positions are passed boxed as Integer, and the third argument is
                            // always null here.
                            listener.onItemPicked(firstIndex, secondIndex, null);
                        }
                    }
                })
                .show();
    }

    /** 换一列的内容；空列显示一个空项，返回 false */
    private boolean fill(NumberPicker picker, List<String> data, int selected) {
        boolean empty = data == null || data.isEmpty();
        // A null or empty list becomes a single blank entry, so the picker still has one value; an
        // empty second column shows one blank row and fill returns false.
        String[] values = empty ? new String[]{""} : data.toArray(new String[0]);
        // Displayed values are cleared before the range changes, so the old array never has to
        // cover the new range.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
        // Clamps an index that is too large: selected 5 on a 3-item list selects 2.
        picker.setValue(Math.min(selected, values.length - 1));
        picker.setWrapSelectorWheel(canLoop);
        return !empty;
    }
}
