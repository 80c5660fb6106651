/*
 * Pairs a category id with the options chosen for it. The list is stored by reference, so later
 * changes to the list passed in show through.
 */
package cn.cyrenia.mcd.vo.inforelease;

import java.util.ArrayList;

/** 一个模板项的标签/多选结果 */
public class InfoSelectTagVo {
    private String cateId;
    private ArrayList<ItemOptions> itemOptionsList;

    public String getCateId() {
        return cateId;
    }

    public void setCateId(String cateId) {
        this.cateId = cateId;
    }

    public ArrayList<ItemOptions> getItemOptionsList() {
        return itemOptionsList;
    }

    public void setItemOptionsList(ArrayList<ItemOptions> itemOptionsList) {
        this.itemOptionsList = itemOptionsList;
    }
}
