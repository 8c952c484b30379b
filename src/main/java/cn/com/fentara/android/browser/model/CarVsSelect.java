/*
 * getParams lazily creates one static instance that lives for the process; per-page instances use
 * only the serialized fields. Transient fields are skipped when an instance is serialized, and
 * their initializers do not run on deserialization, so on a copy received through an Intent the
 * lists and adds are null and num is 0.
 */
package cn.com.fentara.android.browser.model;

import android.util.SparseBooleanArray;

import cn.com.fentara.android.browser.model.CarSummary.CarSummaryItem;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 车型对比的选择。每个页面用自己的实例经 Intent 传递所看的车型（dataList、position、name）；
 * 已加入对比的车型则记在 getParams() 这一个共享实例里（num、adds、selPos、names、ids、urls），
 * 这些共享的内容不随 Intent 序列化
 */
public class CarVsSelect implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Nothing here resets it, so selections persist until callers clear the lists.
	 */
	private static CarVsSelect params;

	/** 已加入对比的数量 */
	private transient int num;
	/** 列表位置 -> 是否已加入 */
	private transient SparseBooleanArray adds = new SparseBooleanArray();
	/** 已加入的列表位置，与 names 同序 */
	private transient ArrayList<Integer> selPos = new ArrayList<Integer>();
	/**
	 * names, ids and urls are separate lists; nothing here keeps them aligned by index, so callers
	 * must add and remove at the same index in each.
	 */
	private transient ArrayList<String> names = new ArrayList<String>();
	private transient ArrayList<String> ids = new ArrayList<String>();
	private transient ArrayList<String> urls = new ArrayList<String>();

	private ArrayList<CarSummaryItem> dataList;
	private int position;
	private String name;

	public static CarVsSelect getParams() {
		if (params == null) {
			params = new CarVsSelect();
		}
		return params;
	}

	/**
	 * Kept by callers; not derived from the sizes of the lists.
	 */
	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	/**
	 * Getters return the live collections, so callers change the shared state by editing them
	 * directly.
	 */
	public SparseBooleanArray getAdds() {
		return adds;
	}

	public ArrayList<Integer> getSelPos() {
		return selPos;
	}

	public ArrayList<String> getNames() {
		return names;
	}

	public ArrayList<String> getIds() {
		return ids;
	}

	public ArrayList<String> getUrls() {
		return urls;
	}

	public ArrayList<CarSummaryItem> getDataList() {
		return dataList;
	}

	public void setDataList(ArrayList<CarSummaryItem> dataList) {
		this.dataList = dataList;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
