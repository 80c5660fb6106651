/*
 * Mutable holder for one submitted answer, with every field a string. It holds the template entry
 * it answers, its type, free text, chosen option ids, coordinates and configured option ids.
 * itemType, lat, lng and configOptionIds have setters but no getters, so only field-based
 * serialization such as Gson reads them. Gson leaves null fields out of its output by default, so
 * unset values do not appear in the JSON.
 */
package cn.cyrenia.mcd.vo.inforelease;

/** 提交时的一项（Gson 写入 templateItems） */
public class InfoReleaseSubTemplateVo {
    private String templateItemId;
    private String itemType;
    private String submitText;
    private String optionId;
    private String optionId1;
    private String lat;
    private String lng;
    private String configOptionIds;

    public String getTemplateItemId() {
        return templateItemId;
    }

    public void setTemplateItemId(String templateItemId) {
        this.templateItemId = templateItemId;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getSubmitText() {
        return submitText;
    }

    public void setSubmitText(String submitText) {
        this.submitText = submitText;
    }

    public String getOptionId() {
        return optionId;
    }

    public void setOptionId(String optionId) {
        this.optionId = optionId;
    }

    public String getOptionId1() {
        return optionId1;
    }

    public void setOptionId1(String optionId1) {
        this.optionId1 = optionId1;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setConfigOptionIds(String configOptionIds) {
        this.configOptionIds = configOptionIds;
    }
}
