/*
 * Models a response of status, message and data, where data carries a total count and a list of
 * image records, each of which may nest transfer info holding a base record of URL, format, size
 * and dimensions. The outer class is a plain holder, but DataBean and every class nested under it
 * implement Parcelable, so that part can be written to an Android Parcel and rebuilt. Each
 * Parcelable writes its fields in a fixed order in writeToParcel, its protected Parcel constructor
 * reads them back in exactly that order, and its CREATOR calls that constructor. Nested objects go
 * out through writeTypedList or writeParcelable and come back through the matching CREATOR or
 * class loader.
 */
package com.draletor.app.ui.fragment.edit.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Not Parcelable itself, so only its DataBean can be parceled; status, message and data here are
 * plain fields with accessors.
 */
public class GroupPictureBean {


    private DataBean data;
    private String message;
    /**
     * An int that reads 0 until setStatus is called.
     */
    private int status;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Parcels as an int totalcount followed by the typed list of images.
     */
    public static class DataBean implements Parcelable {

        /**
         * Stored as given and never checked against images.size(), so the two may differ.
         */
        private int totalcount;
        private List<ImagesBean> images;

        public int getTotalcount() {
            return totalcount;
        }

        public void setTotalcount(int totalcount) {
            this.totalcount = totalcount;
        }

        public List<ImagesBean> getImages() {
            return images;
        }

        public void setImages(List<ImagesBean> images) {
            this.images = images;
        }

        /**
         * Returns 0 because no field holds a file descriptor; the nested classes below return 0
         * for the same reason.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.totalcount);
            // writeTypedList writes the list size and then each ImagesBean through its own
            // writeToParcel; a null list is written as size -1, which createTypedArrayList turns
            // back into null, so an unset images list comes back as null.
            dest.writeTypedList(this.images);
        }

        public DataBean() {
        }

        /**
         * Must read in the order writeToParcel wrote, the int first and then the list; a field
         * added or moved on one side only shifts every later read.
         */
        protected DataBean(Parcel in) {
            this.totalcount = in.readInt();
            // Each element is rebuilt by ImagesBean.CREATOR, and the result is an ArrayList
            // whatever List type was set before parceling.
            this.images = in.createTypedArrayList(ImagesBean.CREATOR);
        }

        /**
         * The Parcelable contract finds this public static field by name to rebuild instances;
         * newArray only allocates an empty array of the given size.
         */
        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel source) {
                return new DataBean(source);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };

        /**
         * One image record: many metadata fields, a selection flag, a size and optional nested
         * transfer info.
         */
        public static class ImagesBean implements Parcelable {

            private String SYS_TOPIC;
            private int p_groupCount;
            private int SYS_DELETEFLAG;
            private String SYS_AUTHORS;
            private int SYS_HAVERELATION;
            private String p_topic;
            private String mam_content;
            private String mam_extFields;
            private String SYS_CREATED;
            private String SYS_LASTMODIFIED;
            private String mam_picUrl;
            private int p_groupID;
            private String mam_fileName;
            private int SYS_AUTHORID;
            private String id;
            private int p_groupOrder;
            private MamTransInfoBean mam_transInfo;
            private String p_content;
            /**
             * Part of the parceled state: written as one byte, 1 or 0, and read back as true for
             * any non-zero byte, so a selection survives a round trip.
             */
            private boolean isSelected;
            /**
             * A long written last with writeLong; the nested BaseBean keeps its own mam_size as an
             * int, and the two are separate values.
             */
            private long mam_size;

			public long getMam_size() {
				return mam_size;
			}

			public void setMam_size(long mam_size) {
				this.mam_size = mam_size;
			}

			public boolean isSelected() {
                return isSelected;
            }

            public void setSelected(boolean selected) {
                isSelected = selected;
            }

            public String getSYS_TOPIC() {
                return SYS_TOPIC;
            }

            public void setSYS_TOPIC(String SYS_TOPIC) {
                this.SYS_TOPIC = SYS_TOPIC;
            }

            public int getP_groupCount() {
                return p_groupCount;
            }

            public void setP_groupCount(int p_groupCount) {
                this.p_groupCount = p_groupCount;
            }

            public int getSYS_DELETEFLAG() {
                return SYS_DELETEFLAG;
            }

            public void setSYS_DELETEFLAG(int SYS_DELETEFLAG) {
                this.SYS_DELETEFLAG = SYS_DELETEFLAG;
            }

            public String getSYS_AUTHORS() {
                return SYS_AUTHORS;
            }

            public void setSYS_AUTHORS(String SYS_AUTHORS) {
                this.SYS_AUTHORS = SYS_AUTHORS;
            }

            public int getSYS_HAVERELATION() {
                return SYS_HAVERELATION;
            }

            public void setSYS_HAVERELATION(int SYS_HAVERELATION) {
                this.SYS_HAVERELATION = SYS_HAVERELATION;
            }

            public String getP_topic() {
                return p_topic;
            }

            public void setP_topic(String p_topic) {
                this.p_topic = p_topic;
            }

            public String getMam_content() {
                return mam_content;
            }

            public void setMam_content(String mam_content) {
                this.mam_content = mam_content;
            }

            public String getMam_extFields() {
                return mam_extFields;
            }

            public void setMam_extFields(String mam_extFields) {
                this.mam_extFields = mam_extFields;
            }

            public String getSYS_CREATED() {
                return SYS_CREATED;
            }

            public void setSYS_CREATED(String SYS_CREATED) {
                this.SYS_CREATED = SYS_CREATED;
            }

            public String getSYS_LASTMODIFIED() {
                return SYS_LASTMODIFIED;
            }

            public void setSYS_LASTMODIFIED(String SYS_LASTMODIFIED) {
                this.SYS_LASTMODIFIED = SYS_LASTMODIFIED;
            }

            public String getMam_picUrl() {
                return mam_picUrl;
            }

            public void setMam_picUrl(String mam_picUrl) {
                this.mam_picUrl = mam_picUrl;
            }

            public int getP_groupID() {
                return p_groupID;
            }

            public void setP_groupID(int p_groupID) {
                this.p_groupID = p_groupID;
            }

            public String getMam_fileName() {
                return mam_fileName;
            }

            public void setMam_fileName(String mam_fileName) {
                this.mam_fileName = mam_fileName;
            }

            public int getSYS_AUTHORID() {
                return SYS_AUTHORID;
            }

            public void setSYS_AUTHORID(int SYS_AUTHORID) {
                this.SYS_AUTHORID = SYS_AUTHORID;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public int getP_groupOrder() {
                return p_groupOrder;
            }

            public void setP_groupOrder(int p_groupOrder) {
                this.p_groupOrder = p_groupOrder;
            }

            public MamTransInfoBean getMam_transInfo() {
                return mam_transInfo;
            }

            public void setMam_transInfo(MamTransInfoBean mam_transInfo) {
                this.mam_transInfo = mam_transInfo;
            }

            public String getP_content() {
                return p_content;
            }

            public void setP_content(String p_content) {
                this.p_content = p_content;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.SYS_TOPIC);
                dest.writeInt(this.p_groupCount);
                dest.writeInt(this.SYS_DELETEFLAG);
                dest.writeString(this.SYS_AUTHORS);
                dest.writeInt(this.SYS_HAVERELATION);
                dest.writeString(this.p_topic);
                dest.writeString(this.mam_content);
                dest.writeString(this.mam_extFields);
                dest.writeString(this.SYS_CREATED);
                dest.writeString(this.SYS_LASTMODIFIED);
                dest.writeString(this.mam_picUrl);
                dest.writeInt(this.p_groupID);
                dest.writeString(this.mam_fileName);
                dest.writeInt(this.SYS_AUTHORID);
                dest.writeString(this.id);
                dest.writeInt(this.p_groupOrder);
                // writeParcelable writes the class name and then the object's own data, or a null
                // marker when mam_transInfo is null, so an absent transfer info is read back as
                // null.
                dest.writeParcelable(this.mam_transInfo, flags);
                dest.writeString(this.p_content);
                dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
                dest.writeLong(this.mam_size);
            }

            public ImagesBean() {
            }

            /**
             * Reads the same 20 values in the order writeToParcel wrote them.
             */
            protected ImagesBean(Parcel in) {
                this.SYS_TOPIC = in.readString();
                this.p_groupCount = in.readInt();
                this.SYS_DELETEFLAG = in.readInt();
                this.SYS_AUTHORS = in.readString();
                this.SYS_HAVERELATION = in.readInt();
                this.p_topic = in.readString();
                this.mam_content = in.readString();
                this.mam_extFields = in.readString();
                this.SYS_CREATED = in.readString();
                this.SYS_LASTMODIFIED = in.readString();
                this.mam_picUrl = in.readString();
                this.p_groupID = in.readInt();
                this.mam_fileName = in.readString();
                this.SYS_AUTHORID = in.readInt();
                this.id = in.readString();
                this.p_groupOrder = in.readInt();
                // The class loader of MamTransInfoBean is passed so the Parcel can load the class
                // named in the stream and reach its CREATOR.
                this.mam_transInfo = in.readParcelable(MamTransInfoBean.class.getClassLoader());
                this.p_content = in.readString();
                this.isSelected = in.readByte() != 0;
                this.mam_size = in.readLong();
            }

            /**
             * Used by DataBean's createTypedArrayList and by MediaGroupBean.Member for its
             * selectedMembers list, so a change to this class's parcel layout affects both.
             */
            public static final Creator<ImagesBean> CREATOR = new Creator<ImagesBean>() {
                @Override
                public ImagesBean createFromParcel(Parcel source) {
                    return new ImagesBean(source);
                }

                @Override
                public ImagesBean[] newArray(int size) {
                    return new ImagesBean[size];
                }
            };

            /**
             * A wrapper whose only state is one BaseBean; it parcels that BaseBean with
             * writeParcelable and reads it back through BaseBean's class loader, so a null base
             * stays null.
             */
            public static class MamTransInfoBean implements Parcelable {

                private BaseBean base;

                public BaseBean getBase() {
                    return base;
                }

                public void setBase(BaseBean base) {
                    this.base = base;
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeParcelable(this.base, flags);
                }

                public MamTransInfoBean() {
                }

                protected MamTransInfoBean(Parcel in) {
                    this.base = in.readParcelable(BaseBean.class.getClassLoader());
                }

                public static final Creator<MamTransInfoBean> CREATOR = new Creator<MamTransInfoBean>() {
                    @Override
                    public MamTransInfoBean createFromParcel(Parcel source) {
                        return new MamTransInfoBean(source);
                    }

                    @Override
                    public MamTransInfoBean[] newArray(int size) {
                        return new MamTransInfoBean[size];
                    }
                };

                /**
                 * The leaf record of URL, width, format, size and height; it has no nested
                 * objects, so it parcels only strings and ints.
                 */
                public static class BaseBean implements Parcelable {

                    private String mam_picUrl;
                    private int width;
                    private String format;
                    /**
                     * An int parceled with writeInt, kept separately from the long mam_size on
                     * ImagesBean.
                     */
                    private int mam_size;
                    private int height;

                    public String getMam_picUrl() {
                        return mam_picUrl;
                    }

                    public void setMam_picUrl(String mam_picUrl) {
                        this.mam_picUrl = mam_picUrl;
                    }

                    public int getWidth() {
                        return width;
                    }

                    public void setWidth(int width) {
                        this.width = width;
                    }

                    public String getFormat() {
                        return format;
                    }

                    public void setFormat(String format) {
                        this.format = format;
                    }

                    public int getMam_size() {
                        return mam_size;
                    }

                    public void setMam_size(int mam_size) {
                        this.mam_size = mam_size;
                    }

                    public int getHeight() {
                        return height;
                    }

                    public void setHeight(int height) {
                        this.height = height;
                    }

                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel dest, int flags) {
                        dest.writeString(this.mam_picUrl);
                        dest.writeInt(this.width);
                        dest.writeString(this.format);
                        dest.writeInt(this.mam_size);
                        dest.writeInt(this.height);
                    }

                    public BaseBean() {
                    }

                    protected BaseBean(Parcel in) {
                        this.mam_picUrl = in.readString();
                        this.width = in.readInt();
                        this.format = in.readString();
                        this.mam_size = in.readInt();
                        this.height = in.readInt();
                    }

                    /**
                     * Reached by MamTransInfoBean's readParcelable once the class loader has
                     * loaded this class.
                     */
                    public static final Creator<BaseBean> CREATOR = new Creator<BaseBean>() {
                        @Override
                        public BaseBean createFromParcel(Parcel source) {
                            return new BaseBean(source);
                        }

                        @Override
                        public BaseBean[] newArray(int size) {
                            return new BaseBean[size];
                        }
                    };
                }
            }
        }
    }
}
