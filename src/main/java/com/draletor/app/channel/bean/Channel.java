/*
 * A serializable bean with plain getters and setters; GsonUtils turns lists of it into JSON and
 * back. The boxed Integer and Long fields stay null when the JSON lacks them. viewType is a
 * primitive int, so it defaults to 0, which is the selected type.
 */
package com.draletor.app.channel.bean;

import java.io.Serializable;

/** A news column (channel) as the server sends it; viewType is the channel editor's row kind. */
public class Channel implements Serializable {
    /**
     * The channel id; the adapter compares it with Objects.equals to find the current channel.
     */
    private Long cid;
    private String columnName;
    private String description;
    private Integer type;
    private Integer viewPosition;
    /**
     * A value of 1 keeps the channel editor from moving the channel out of the selected group;
     * null counts as not fixed.
     */
    private Integer isFixed;
    private Integer isHotColmn;
    private String unCheckIcon;
    private Integer openRecommend;
    /**
     * The row kind in the channel grid (0 selected, 1 header, 2 unselected). Gson writes it into
     * the saved JSON with the other fields, so a restored list keeps its grouping.
     */
    private int viewType;

    public Long getCid() { return cid; }
    public void setCid(Long cid) { this.cid = cid; }
    public String getColumnName() { return columnName; }
    public void setColumnName(String columnName) { this.columnName = columnName; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public Integer getType() { return type; }
    public void setType(Integer type) { this.type = type; }
    public Integer getViewPosition() { return viewPosition; }
    public void setViewPosition(Integer viewPosition) { this.viewPosition = viewPosition; }
    public Integer getIsFixed() { return isFixed; }
    public void setIsFixed(Integer isFixed) { this.isFixed = isFixed; }
    public Integer getIsHotColmn() { return isHotColmn; }
    public void setIsHotColmn(Integer isHotColmn) { this.isHotColmn = isHotColmn; }
    public String getUnCheckIcon() { return unCheckIcon; }
    public void setUnCheckIcon(String unCheckIcon) { this.unCheckIcon = unCheckIcon; }
    public Integer getOpenRecommend() { return openRecommend; }
    public void setOpenRecommend(Integer openRecommend) { this.openRecommend = openRecommend; }
    public int getViewType() { return viewType; }
    public void setViewType(int viewType) { this.viewType = viewType; }
}
