/*
 * Models a paged list response: status and message strings plus a Data object holding a page
 * number, a total count and a list of Member records. Each level implements Parcelable, writing
 * its fields in writeToParcel and reading them in the same order in a protected Parcel constructor
 * reached through its CREATOR. A Member can carry a list of selected images of type
 * GroupPictureBean.DataBean.ImagesBean, parceled through that class's own CREATOR, so a change to
 * ImagesBean's parcel layout also changes Member's.
 */
package com.draletor.app.ui.fragment.edit.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MediaGroupBean implements Parcelable {


	/**
	 * A string here, unlike the int status in GroupPictureBean.
	 */
	private String status;
	private String message;
	private Data data;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	/**
	 * The field page is read and written through getPageNum and setPageNum, and listdata through
	 * getMembers and setMembers, so the accessor names do not match the field names.
	 */
	public static class Data implements Parcelable {
		private int page;
		private int totalcount;
		private List<Member> listdata;

		public int getPageNum() {
			return page;
		}

		public void setPageNum(int page) {
			this.page = page;
		}

		public int getTotalcount() {
			return totalcount;
		}

		public void setTotalcount(int totalcount) {
			this.totalcount = totalcount;
		}

		public List<Member> getMembers() {
			return listdata;
		}

		public void setMembers(List<Member> listdata) {
			this.listdata = listdata;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(page);
			dest.writeInt(totalcount);
			// Each Member writes itself in turn; a null listdata is written as size -1 and comes
			// back as null from createTypedArrayList.
			dest.writeTypedList(listdata);
		}

		public Data() {

		}

		protected Data(Parcel in) {
			page = in.readInt();
			totalcount = in.readInt();
			listdata = in.createTypedArrayList(Member.CREATOR);

		}

		public static final Creator<Data> CREATOR = new Creator<Data>() {
			@Override
			public Data createFromParcel(Parcel in) {
				return new Data(in);
			}

			@Override
			public Data[] newArray(int size) {
				return new Data[size];
			}
		};

		/**
		 * A media entry with ids, URLs, type, size and status, plus selection state held in
		 * isSelected, selectedPicNum and selectedMembers.
		 */
		public static class Member implements Parcelable {
			private String id;
			private String SYS_TOPIC;
			private String mam_picUrl;
			private String mam_resourceUrl;
			private int p_groupCount;
			private long p_groupID;
			private int mam_type;
			private boolean isSelected;
			/**
			 * Stored on its own, not derived from selectedMembers.size(); nothing here keeps the
			 * two in step.
			 */
			private int selectedPicNum;

			private List<GroupPictureBean.DataBean.ImagesBean> selectedMembers;

			private String mam_transUrl;
			private long mam_size;
			private String mam_status;

			public long getMam_size() {
				return mam_size;
			}

			public void setMam_size(long mam_size) {
				this.mam_size = mam_size;
			}

			public String getMam_transUrl() {
				return mam_transUrl;
			}

			public void setMam_transUrl(String mam_transUrl) {
				this.mam_transUrl = mam_transUrl;
			}

			public String getMam_resourceUrl() {
				return mam_resourceUrl;
			}

			public void setMam_resourceUrl(String mam_resourceUrl) {
				this.mam_resourceUrl = mam_resourceUrl;
			}

			public String getMam_status() {
				return mam_status;
			}

			public void setMam_status(String mam_status) {
				this.mam_status = mam_status;
			}

			public String getId() {
				return id;
			}

			public void setId(String id) {
				this.id = id;
			}

			public String getSYS_TOPIC() {
				return SYS_TOPIC;
			}

			public void setSYS_TOPIC(String SYS_TOPIC) {
				this.SYS_TOPIC = SYS_TOPIC;
			}

			public String getMam_picUrl() {
				return mam_picUrl;
			}

			public void setMam_picUrl(String mam_picUrl) {
				this.mam_picUrl = mam_picUrl;
			}

			public int getP_groupCount() {
				return p_groupCount;
			}

			public void setP_groupCount(int p_groupCount) {
				this.p_groupCount = p_groupCount;
			}

			public long getP_groupID() {
				return p_groupID;
			}

			public void setP_groupID(long p_groupID) {
				this.p_groupID = p_groupID;
			}

			public int getMam_type() {
				return mam_type;
			}

			public void setMam_type(int mam_type) {
				this.mam_type = mam_type;
			}

			public boolean isSelected() {
				return isSelected;
			}

			public void setSelected(boolean selected) {
				isSelected = selected;
			}

			public int getSelectedPicNum() {
				return selectedPicNum;
			}

			public void setSelectedPicNum(int selectedPicNum) {
				this.selectedPicNum = selectedPicNum;
			}

			public List<GroupPictureBean.DataBean.ImagesBean> getSelectedMembers() {
				return selectedMembers;
			}

			public void setSelectedMembers(List<GroupPictureBean.DataBean.ImagesBean> selectedMembers) {
				this.selectedMembers = selectedMembers;
			}

			public Member() {
			}

			@Override
			public int describeContents() {
				return 0;
			}

			@Override
			public void writeToParcel(Parcel dest, int flags) {
				dest.writeString(this.id);
				dest.writeString(this.SYS_TOPIC);
				dest.writeString(this.mam_picUrl);
				dest.writeString(this.mam_resourceUrl);
				dest.writeInt(this.p_groupCount);
				dest.writeLong(this.p_groupID);
				dest.writeInt(this.mam_type);
				dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
				dest.writeInt(this.selectedPicNum);
				dest.writeString(this.mam_status);
				dest.writeString(this.mam_transUrl);
				dest.writeLong(this.mam_size);
				// Each selected image is written by ImagesBean's writeToParcel; a null list is
				// written as size -1.
				dest.writeTypedList(this.selectedMembers);
			}

			protected Member(Parcel in) {
				this.id = in.readString();
				this.SYS_TOPIC = in.readString();
				this.mam_picUrl = in.readString();
				this.mam_resourceUrl = in.readString();
				this.p_groupCount = in.readInt();
				this.p_groupID = in.readLong();
				this.mam_type = in.readInt();
				this.isSelected = in.readByte() != 0;
				this.selectedPicNum = in.readInt();
				this.mam_status = in.readString();
				this.mam_transUrl = in.readString();
				this.mam_size = in.readLong();
				// Rebuilds the selected images through ImagesBean's CREATOR as an ArrayList, or as
				// null if null was written.
				this.selectedMembers = in.createTypedArrayList(GroupPictureBean.DataBean.ImagesBean.CREATOR);
			}

			public static final Creator<Member> CREATOR = new Creator<Member>() {
				@Override
				public Member createFromParcel(Parcel source) {
					return new Member(source);
				}

				@Override
				public Member[] newArray(int size) {
					return new Member[size];
				}
			};
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.status);
		dest.writeString(this.message);
		// writeParcelable records Data's class name before its fields, and the constructor reads
		// it back with Data's class loader; a null data is written as a null marker and comes back
		// as null.
		dest.writeParcelable(this.data, flags);
	}

	public MediaGroupBean() {
	}

	protected MediaGroupBean(Parcel in) {
		this.status = in.readString();
		this.message = in.readString();
		this.data = in.readParcelable(Data.class.getClassLoader());
	}

	public static final Creator<MediaGroupBean> CREATOR = new Creator<MediaGroupBean>() {
		@Override
		public MediaGroupBean createFromParcel(Parcel source) {
			return new MediaGroupBean(source);
		}

		@Override
		public MediaGroupBean[] newArray(int size) {
			return new MediaGroupBean[size];
		}
	};
}
