/*
 * Holds the values of one article being published as a plain mutable record: each field has a
 * setter and a getter that store and return it unchanged, with no checks and no defaults beyond
 * Java's (null for strings, 0 for picType, false for isBig). Both the class and its nested
 * ImageUrlList implement Serializable, so a filled instance can go through Java serialization
 * whole, image list included. Even readCount and closeComment are kept as strings, so any parsing
 * falls to the code that reads them.
 */
package com.draletor.app.ui.fragment.edit.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class ArticalPublishBean implements Serializable {

    private String articalType;
    private String articalTitle;
    private String articalPublishColumnId;
    private String articalPublishColumnName;
    private String articalPublishColumnFullName;
    private String articalAbstract;
    /**
     * pic1, pic2 and pic3 are three separate slots, not a list; each is set on its own, any of
     * them may stay null, and none is tied to imageUrlLists.
     */
    private String pic1;
    private String pic2;
    private String pic3;
    /**
     * picType is the only numeric field of the outer class; it reads 0 until setPicType is called,
     * so a stored 0 cannot be told apart from an unset value.
     */
    private int picType;
    private String articalEditor;
    private String articalAuthor;
    private String articalResponsibilityEditor;
    private String readCount;
    private String closeComment;
    private String articalsource;
    private String articalTag;
    private String articalRelatedColumnId;
    private String articalRelatedColumnName;
    private String articalTimedPublish;
    private String content;
    private String linkUrl;
    private String publishStatus;
    private String articalFileID;
    private String operationType;
    private String cancelTimerPublish;

    /**
     * setImageUrlLists keeps the caller's list object and getImageUrlLists returns that same
     * object, so changes made through either side are seen by both; it stays null until set.
     */
    private ArrayList<ImageUrlList> imageUrlLists;
    /**
     * isBig is written through setBig and read through isBig(), which differ from the field name
     * only by the is prefix.
     */
    private boolean isBig;


    /**
     * Serializable so that the entries inside imageUrlLists can be serialized along with the outer
     * bean; it pairs an image URL and title with a position.
     */
    public static class ImageUrlList implements Serializable {
        private String imgUrl;
        private String imgTitle;


        /**
         * A boxed Integer, so it holds null until setPosition is called.
         */
        private Integer position;

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public void setImgTitle(String imgTitle) {
            this.imgTitle = imgTitle;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getImgTitle() {
            return imgTitle;
        }

        /**
         * Returns a primitive int from the boxed position, so setPosition must be given a non-null
         * value before this is called, or unboxing throws NullPointerException.
         */
        public int getPosition() {
            return position;
        }

        public void setPosition(Integer position) {
            this.position = position;
        }
    }

    public void setArticalFileID(String articalFileID) {
        this.articalFileID = articalFileID;
    }

    public String getArticalFileID() {
        return articalFileID;
    }

    public void setPublishStatus(String publishStatus) {
        this.publishStatus = publishStatus;
    }

    public String getPublishStatus() {
        return publishStatus;
    }

    public void setArticalType(String articalType) {
        this.articalType = articalType;
    }

    public void setArticalTitle(String articalTitle) {
        this.articalTitle = articalTitle;
    }

    public void setArticalPublishColumnId(String articalPublishColumnId) {
        this.articalPublishColumnId = articalPublishColumnId;
    }

    public String getArticalPublishColumnName() {
        return articalPublishColumnName;
    }

    public void setArticalPublishColumnName(String articalPublishColumnName) {
        this.articalPublishColumnName = articalPublishColumnName;
    }

    public String getArticalPublishColumnFullName() {
        return articalPublishColumnFullName;
    }

    public void setArticalPublishColumnFullName(String articalPublishColumnFullName) {
        this.articalPublishColumnFullName = articalPublishColumnFullName;
    }

    public void setArticalAbstract(String articalAbstract) {
        this.articalAbstract = articalAbstract;
    }

    public String getArticalAbstract() {
        return articalAbstract;
    }

    public void setBig(boolean big) {
        isBig = big;
    }

    public void setPic1(String pic1) {
        this.pic1 = pic1;
    }

    public void setPic2(String pic2) {
        this.pic2 = pic2;
    }

    public void setPic3(String pic3) {
        this.pic3 = pic3;
    }

    public int getPicType() {
        return picType;
    }

    public void setPicType(int picType) {
        this.picType = picType;
    }

    public void setArticalEditor(String articalEditor) {
        this.articalEditor = articalEditor;
    }

    public void setArticalAuthor(String articalAuthor) {
        this.articalAuthor = articalAuthor;
    }

    public void setArticalResponsibilityEditor(String articalResponsibilityEditor) {
        this.articalResponsibilityEditor = articalResponsibilityEditor;
    }

    public void setReadCount(String readCount) {
        this.readCount = readCount;
    }

    public void setCloseComment(String closeComment) {
        this.closeComment = closeComment;
    }

    public void setArticalsource(String articalsource) {
        this.articalsource = articalsource;
    }

    public void setArticalTag(String articalTag) {
        this.articalTag = articalTag;
    }

    public void setArticalRelatedColumnId(String articalRelatedColumnId) {
        this.articalRelatedColumnId = articalRelatedColumnId;
    }

    public String getArticalRelatedColumnName() {
        return articalRelatedColumnName;
    }

    public void setArticalRelatedColumnName(String articalRelatedColumnName) {
        this.articalRelatedColumnName = articalRelatedColumnName;
    }

    /**
     * getArticalResponsibilityEditor and getArticalResponsibility both return
     * articalResponsibilityEditor, so either one reads the same value.
     */
    public String getArticalResponsibilityEditor() {
        return articalResponsibilityEditor;
    }

    public void setArticalTimedPublish(String articalTimedPublish) {
        this.articalTimedPublish = articalTimedPublish;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getOperationType() {
        return operationType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    public String getCancelTimerPublish() {
        return cancelTimerPublish;
    }

    public void setCancelTimerPublish(String cancelTimerPublish) {
        this.cancelTimerPublish = cancelTimerPublish;
    }

    public void setImageUrlLists(ArrayList<ImageUrlList> imageUrlLists) {
        this.imageUrlLists = imageUrlLists;
    }

    public String getArticalType() {
        return articalType;
    }

    public String getArticalTitle() {
        return articalTitle;
    }

    public String getArticalPublishColumnId() {
        return articalPublishColumnId;
    }

    public boolean isBig() {
        return isBig;
    }

    public String getPic1() {
        return pic1;
    }

    public String getPic2() {
        return pic2;
    }

    public String getPic3() {
        return pic3;
    }

    public String getArticalEditor() {
        return articalEditor;
    }

    public String getArticalAuthor() {
        return articalAuthor;
    }

    public String getArticalResponsibility() {
        return articalResponsibilityEditor;
    }

    public String getReadCount() {
        return readCount;
    }

    public String getCloseComment() {
        return closeComment;
    }

    public String getArticalsource() {
        return articalsource;
    }

    public String getArticalTag() {
        return articalTag;
    }

    public String getArticalRelatedColumnId() {
        return articalRelatedColumnId;
    }

    public String getArticalTimedPublish() {
        return articalTimedPublish;
    }

    public String getContent() {
        return content;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public ArrayList<ImageUrlList> getImageUrlLists() {
        return imageUrlLists;
    }
}
