/*
 * One selectable option with id, display text, picture and category id. It can nest further
 * options in linkageItemOptions, which makes a tree. It is Serializable, so it can travel in
 * Intent extras along with its nested ArrayList.
 */
package cn.cyrenia.mcd.vo.inforelease;

import java.io.Serializable;
import java.util.ArrayList;

/** 模板项的可选项 */
public class ItemOptions implements Serializable {
    /**
     * A fixed UID keeps serialized objects readable after changes that keep the same fields.
     */
    private static final long serialVersionUID = 1L;
    private String id;
    private String content;
    private String picUrl;
    private String cateId;
    private ArrayList<ItemOptions> linkageItemOptions;

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getCateId() {
        return cateId;
    }

    /**
     * cateId is the only field with a setter, so it is the only one that can be changed after the
     * object is built.
     */
    public void setCateId(String cateId) {
        this.cateId = cateId;
    }

    public ArrayList<ItemOptions> getLinkageItemOptions() {
        return linkageItemOptions;
    }
}
