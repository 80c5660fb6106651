/*
 * Getter-only template for a release form: its id, its price and an ordered list of template
 * entries.
 */
package cn.cyrenia.mcd.vo.inforelease;

import java.util.ArrayList;

/** 信息发布模板 */
public class InfoReleaseEditTemplateVo {
    private String id;
    /**
     * The price is a string, not a number.
     */
    private String releasePrice;
    private ArrayList<InfoReleaseEditTemplateItemVo> templateItem;

    public String getId() {
        return id;
    }

    public String getReleasePrice() {
        return releasePrice;
    }

    public ArrayList<InfoReleaseEditTemplateItemVo> getTemplateItem() {
        return templateItem;
    }
}
