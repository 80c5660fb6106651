/*
 * Callback receiving the chosen position of each picker column.
 */
package cn.cyrenia.mcd.widget.picker.listener;

/** 多列选择器选定后的回调：各列选中的位置，没有的列为 null */
public interface OnMoreItemPickListener {
    void onItemPicked(Object first, Object second, Object third);
}
