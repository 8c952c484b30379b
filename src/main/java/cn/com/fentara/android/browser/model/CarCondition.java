/*
 * Holder for filter conditions: each CarConditionA carries a name, a value and its CarConditionB
 * choices. Every class here has setters only, so values can be filled in but not read back through
 * this code.
 */
package cn.com.fentara.android.browser.model;

import java.util.ArrayList;

/**
 * 条件选车的条件：每个条件（CarConditionA）有若干可选值（CarConditionB）
 */
public class CarCondition {

	private ArrayList<CarConditionA> carConditionAList;

	public void setCarConditionAList(ArrayList<CarConditionA> carConditionAList) {
		this.carConditionAList = carConditionAList;
	}

	public static class CarConditionA {

		private String name;
		private String value;
		private ArrayList<CarConditionB> carConditionBList;

		public void setName(String name) {
			this.name = name;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public void setCarConditionBList(ArrayList<CarConditionB> carConditionBList) {
			this.carConditionBList = carConditionBList;
		}
	}

	public static class CarConditionB {

		private String name;
		private String value;

		public void setName(String name) {
			this.name = name;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}
}
