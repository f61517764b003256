/*
 * A Parcelable pair of a condition's JSON text and its on/off flag, so that the pair can be
 * written to a Parcel and rebuilt from one through CREATOR.
 */
package com.eltevo.notification.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A filter condition of one client app: appCode holds the JSON that a payload must match,
 * appStatus whether it is in force.
 */
public class Condition implements Parcelable {

	private String appCode;
	private boolean appStatus;

	public Condition() {
	}

	public String getAppCode() {
		return appCode;
	}

	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}

	public boolean isAppStatus() {
		return appStatus;
	}

	public void setAppStatus(boolean appStatus) {
		this.appStatus = appStatus;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The string is written first, then the flag as 1 or 0. createFromParcel must read them in
	 * this same order, since a Parcel carries no field names.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(appCode);
		dest.writeInt(appStatus ? 1 : 0);
	}

	public static final Parcelable.Creator<Condition> CREATOR = new Parcelable.Creator<Condition>() {

		@Override
		public Condition createFromParcel(Parcel source) {
			Condition condition = new Condition();
			condition.setAppCode(source.readString());
			// Any non-zero int counts as true.
			condition.setAppStatus(source.readInt() != 0);
			return condition;
		}

		@Override
		public Condition[] newArray(int size) {
			return new Condition[size];
		}
	};
}
