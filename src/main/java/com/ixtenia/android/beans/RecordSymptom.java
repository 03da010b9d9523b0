/*
 * Pairs a tips_id int with a value String and can be sent through an Android Parcel.
 */
package com.ixtenia.android.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class RecordSymptom implements Parcelable {

		private int tips_id;
		private String value;

		public int getTips_id() {
			return tips_id;
		}

		public void setTips_id(int tips_id) {
			this.tips_id = tips_id;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
		
		//Parcelable start
		@Override
		public int describeContents() {
			
			return 0;
		}
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The write order, int then String, must match the read order in createFromParcel;
			// changing either side misreads the data.
			dest.writeInt(tips_id);
			dest.writeString(value);
		}
		
		/**
		 * Android finds this public static CREATOR field by name when unparcelling, so it must
		 * keep this name and these modifiers.
		 */
		public static final Creator<RecordSymptom> CREATOR=new Creator<RecordSymptom>() {
			@Override
			public RecordSymptom[] newArray(int size) {
				return new RecordSymptom[size];
			}

			@Override
			public RecordSymptom createFromParcel(Parcel source) {
				RecordSymptom tip = new RecordSymptom();
				tip.setTips_id(source.readInt());
				tip.setValue(source.readString());
				
				return tip;
			}
		};
		//Parcelable end
	}
