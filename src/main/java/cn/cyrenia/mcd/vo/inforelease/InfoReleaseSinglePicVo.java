/*
 * Mutable pair of a template entry id and the path or URL of one picture.
 */
package cn.cyrenia.mcd.vo.inforelease;

/** 单张图片项：模板项 id 与图片路径 */
public class InfoReleaseSinglePicVo {
    private String id;
    private String picUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
}
