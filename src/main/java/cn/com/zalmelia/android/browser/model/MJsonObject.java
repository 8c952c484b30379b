/*
 * Wraps a JSON object so it can travel through an Android Parcel: it is written as its JSON text
 * and rebuilt by parsing that text through the string constructor.
 */
package cn.com.zalmelia.android.browser.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class MJsonObject implements Parcelable {

	private JSONObject jsonObj;

	public MJsonObject() {
		jsonObj = new JSONObject();
	}

	/**
	 * Malformed input does not throw: the error is printed and the object starts empty.
	 */
	public MJsonObject(String json) {
		try {
			jsonObj = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
			jsonObj = new JSONObject();
		}
	}

	public void put(String key, String value) {
		try {
			jsonObj.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the key is absent, after printing the exception.
	 */
	public String getValue(String key) {
		String value = null;
		try {
			value = jsonObj.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	@Override
	public String toString() {
		return jsonObj.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(jsonObj.toString());
	}

	public static final Parcelable.Creator<MJsonObject> CREATOR = new Parcelable.Creator<MJsonObject>() {
		public MJsonObject createFromParcel(Parcel in) {
			String json = in.readString();
			return new MJsonObject(json);
		}

		public MJsonObject[] newArray(int size) {
			return new MJsonObject[size];
		}
	};

}
