/*
 * Holds one unsent draft (text, picture list, extras and identification) under a key made by
 * joining uid, eid and the type code. genarateKey sets the key at construction and again each time
 * setUid or setEid runs, so anything keyed on getKey sees a new key only after those calls.
 * isEmptyDraft decides whether a draft holds anything worth keeping, and getSavePics turns the
 * pictures into one string for storage.
 */
package com.m4399.forums.models.draft;

import com.m4399.forums.draft.DraftType;
import com.m4399.forums.models.PictureInfo;
import com.m4399.forumslib.utils.StringUtils;

import java.util.List;

/**
 * 草稿数据
 */
public class DraftModel {
    //key:uid+eid+type
    private String key;
    private String uid;
    private String eid;
    private String content;
    private List<PictureInfo> pics;
    private String extras;
    private String opreateType;
    private String identification;
    private DraftType type;

    /**
     * Sets only the key; uid, eid and type stay null, so genarateKey, setUid or setEid on such an
     * instance throws on the null type.
     */
    public DraftModel(String key) {
        this.key = key;
    }

    private DraftModel(String uid, String eid, DraftType type) {
        this.uid = uid;
        this.eid = eid;
        this.type = type;
        genarateKey();
    }

    /**
     * Example: uid "7", eid "12" and a type code of 3 give the key "7123".
     */
    public void genarateKey() {
        this.key = uid + eid + type.getCode();
    }

    public DraftModel(String eid, DraftType type) {
        this("", eid, type);
    }

    public DraftModel(DraftType type) {
        this("", "", type);
    }


    public String getContent() {
        return content;
    }

    public String getEid() {
        return eid;
    }

    public String getExtras() {
        return extras;
    }

    public String getIdentification() {
        return identification;
    }

    public String getKey() {
        return key;
    }

    public String getOpreateType() {
        return opreateType;
    }

    public List<PictureInfo> getPics() {
        return pics;
    }

    /**
     * Joins picture paths with commas and no trailing comma, e.g. paths a.jpg and b.jpg give
     * "a.jpg,b.jpg"; a null or empty list gives "".
     */
    public String getSavePics() {
        StringBuilder sb = new StringBuilder();
        if (pics == null) return sb.toString();

        for (int i = 0; i < pics.size(); i++) {
            if (i == pics.size() - 1) {
                sb.append(pics.get(i).getPath());
            } else {
                sb.append(pics.get(i).getPath()).append(",");
            }
        }
        return sb.toString();
    }

    public DraftType getType() {
        return type;
    }

    /**
     * extras and opreateType are not checked, so a draft holding only those counts as empty.
     */
    public boolean isEmptyDraft() {
        if (StringUtils.isBlank(content) && StringUtils.isBlank(identification) && (pics == null || pics.isEmpty())) {
            return true;
        }
        return false;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setEid(String eid) {
        this.eid = eid;
        genarateKey();
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public void setIdentification(String identification) {
        this.identification = identification;
    }

    public void setOpreateType(String opreateType) {
        this.opreateType = opreateType;
    }

    /**
     * 不进行异常判断
     */
    public void setPics(List<PictureInfo> pics) {
        this.pics = pics;
    }

    /**
     * Unlike setUid and setEid, leaves the key unchanged.
     */
    public void setType(DraftType type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
        genarateKey();
    }


}
