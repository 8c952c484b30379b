/*
 * Builds a category by writing id, name and url straight into one private instance; getModel
 * returns that same instance each time, so setters called later still change it.
 */
package cn.com.fentara.android.browser.module.zalmelia.choice;

/**
 * 论坛精选的一个分类
 */
public class CategoryModel {
	private int id;
	private String name;
	private String url;

	private CategoryModel() {
	}

	public static class Builder {
		private CategoryModel model = new CategoryModel();

		public Builder setId(int id) {
			model.id = id;
			return this;
		}

		public Builder setName(String name) {
			model.name = name;
			return this;
		}

		public Builder setUrl(String url) {
			model.url = url;
			return this;
		}

		public CategoryModel getModel() {
			return model;
		}
	}
}
