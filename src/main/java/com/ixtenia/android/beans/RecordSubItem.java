/*
 * Sub-item that can travel in a Bundle. writeToParcel writes id, name and value, and the private
 * Parcel constructor reads them back in that same order; the two must stay matched.
 */
package com.ixtenia.android.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 记录条目的子项：id、名称和是否选中（"0"/"1"），随Bundle在记录页之间传递
 */
public class RecordSubItem implements Parcelable {

	private int id;
	private String name;
	private String value;

	/**
	 * Needed for building items in code and for JSON parsing, since the Parcel constructor is
	 * private.
	 */
	public RecordSubItem() {
	}

	private RecordSubItem(Parcel in) {
		id = in.readInt();
		name = in.readString();
		value = in.readString();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(value);
	}

	/**
	 * Android finds this field by name when rebuilding items from a Parcel, so it must stay public
	 * static and named CREATOR.
	 */
	public static final Parcelable.Creator<RecordSubItem> CREATOR = new Parcelable.Creator<RecordSubItem>() {
		@Override
		public RecordSubItem createFromParcel(Parcel in) {
			return new RecordSubItem(in);
		}

		@Override
		public RecordSubItem[] newArray(int size) {
			return new RecordSubItem[size];
		}
	};
}
