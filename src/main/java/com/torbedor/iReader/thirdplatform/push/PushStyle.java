/*
 * A serializable description of how a push notification should look: a style code kept as a
 * string, optional title, content and background colors, and a list of per-slot StyleInfo entries.
 * onParser fills it from a JSON object with short keys and uses STYLE_ONE ("4") when no style is
 * given. The color getters turn the stored strings into ARGB ints, with 0 when a color is empty.
 */
package com.torbedor.iReader.thirdplatform.push;

import android.graphics.Color;
import android.text.TextUtils;

import com.torbedor.iReader.tools.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushStyle implements Serializable {

	public static final int STYLE_TYPE_DEFAULT = 0;
	public static final int STYLE_TYPE_SMALL_PIC = 1;
	public static final int STYLE_TYPE_BIG_PIC = 2;
	public static final int STYLE_TYPE_SMALL_PIC_BUTTON = 3;
	public static final int STYLE_TYPE_BIG_PIC_BUTTON = 4;

	/**
	 * These are compared as strings against mPushStyle; in hasCustom only STYLE_TWO ("5") counts
	 * as custom.
	 */
	public static final int STYLE_ONE = 4;
	public static final int STYLE_TWO = 5;

	public static final int STYLE_BIGPIC_INDEX = 0;
	public static final int STYLE_SMALLPIC_INDEX = 1;

	public String mPushStyle = String.valueOf(4);


	public String mBgColor;
	public String mContentColor;
	public String mTitleColor;
	public List<StyleInfo> mStyles;


	public int getBackgroundColor() {
		// An empty or null string yields 0; Color.parseColor throws IllegalArgumentException for a
		// non-empty string it does not recognise as a color.
		return StringUtil.isEmpty(mBgColor) ? 0 : Color.parseColor(mBgColor);
	}

	public int getContentColor() {
		return StringUtil.isEmpty(mContentColor) ? 0 : Color.parseColor(mContentColor);
	}

	public int getTitleColor() {
		return StringUtil.isEmpty(mTitleColor) ? 0 : Color.parseColor(mTitleColor);
	}

	public boolean hasCustom() {
		return !StringUtil.isEmpty(mPushStyle) && mPushStyle.equals(String.valueOf(STYLE_TWO));
	}

	public boolean hasStyleColor() {
		// True only when all three colors are present.
		return !StringUtil.isEmpty(mTitleColor)
				&& !StringUtil.isEmpty(mContentColor)
				&& !StringUtil.isEmpty(mBgColor);
	}


	/**
	 * A non-static inner class, so each instance holds a reference to its PushStyle, and
	 * serializing a StyleInfo also serializes the enclosing object.
	 */
	public class StyleInfo implements Serializable {
		public int index;
		public int type;
		public String img;
		public String leftButtonText;
		public String leftButtonLink;
		public String rightButtonText;
		public String rightButtonLink;
		public String skipUrl;
		public String bgColor;
		public String contentColor;
		public String titleColor;
	}


	/**
	 * style解析
	 */
	public void onParser(String style, JSONObject jsonObject) {
		mPushStyle = style;
		if (TextUtils.isEmpty(mPushStyle)) {
			//没有style默认是样式4
			mPushStyle = String.valueOf(STYLE_ONE);
		}
		if (jsonObject == null) {
			return;
		}

		//颜色
		mTitleColor = jsonObject.optString("tfc", "");
		// A missing color key becomes an empty string, which the getters map to 0.
		mContentColor = jsonObject.optString("cfc", "");
		mBgColor = jsonObject.optString("bc", "");
		JSONArray array = jsonObject.optJSONArray("info");
		// With no info array, or an empty one, mStyles is left unchanged (null on a fresh object).
		if (array == null || array.length() == 0) {
			return;
		}
		//自定义数据
		mStyles = new ArrayList<StyleInfo>();
		int length = array.length();
		for (int i = 0; i < length; i++) {
			try {
				JSONObject tempJsonObject = array.getJSONObject(i);
				StyleInfo temp = new StyleInfo();
				// index and type are required. An entry missing either, or an element that is not
				// an object, throws JSONException, is skipped, and the loop goes on; e.g.
				// [{"index":0,"type":2},{"img":"x"}] yields one entry. The other fields use
				// optString, so a missing one becomes an empty string.
				temp.index = tempJsonObject.getInt("index");
				temp.type = tempJsonObject.getInt("type");
				temp.skipUrl = tempJsonObject.optString("skipUrl");
				temp.bgColor = tempJsonObject.optString("bc");
				temp.contentColor = tempJsonObject.optString("cfc");
				temp.titleColor = tempJsonObject.optString("tfc");
				temp.img = tempJsonObject.optString("img");
				temp.leftButtonText = tempJsonObject.optString("leftButtonText");
				temp.leftButtonLink = tempJsonObject.optString("leftButtonLink");
				temp.rightButtonText = tempJsonObject.optString("rightButtonText");
				temp.rightButtonLink = tempJsonObject.optString("rightButtonLink");
				mStyles.add(temp);
			} catch (JSONException e) {
			}
		}
	}

}
