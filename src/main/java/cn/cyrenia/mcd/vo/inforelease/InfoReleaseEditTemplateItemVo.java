/*
 * Getter-only holder for one entry of a release form template. It holds the entry's id, title,
 * type fields, hint text, length limit and right-hand content, plus two separate option lists,
 * where each option can nest linked options.
 */
package cn.cyrenia.mcd.vo.inforelease;

import java.util.ArrayList;

/** 信息发布模板中的一项 */
public class InfoReleaseEditTemplateItemVo {
    private String id;
    private String title;
    private String itemType;
    private String textType;
    private String selectType;
    /**
     * isLinkage and isRequired are strings, not booleans, so checks must compare against the exact
     * text stored.
     */
    private String isLinkage;
    private String isRequired;
    private String textTip;
    /**
     * The length limit is kept as text and must be parsed before any numeric comparison.
     */
    private String maxTextLength;
    private String rightContent;
    private ArrayList<ItemOptions> itemOptions;
    /**
     * A second option list kept apart from itemOptions, with its own getter.
     */
    private ArrayList<ItemOptions> itemOptions1;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getItemType() {
        return itemType;
    }

    public String getTextType() {
        return textType;
    }

    public String getSelectType() {
        return selectType;
    }

    public String getIsLinkage() {
        return isLinkage;
    }

    public String getIsRequired() {
        return isRequired;
    }

    public String getTextTip() {
        return textTip;
    }

    public String getMaxTextLength() {
        return maxTextLength;
    }

    public String getRightContent() {
        return rightContent;
    }

    public ArrayList<ItemOptions> getItemOptions() {
        return itemOptions;
    }

    public ArrayList<ItemOptions> getItemOptions1() {
        return itemOptions1;
    }
}
