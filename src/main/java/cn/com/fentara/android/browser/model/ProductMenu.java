/*
 * A serializable menu node with a title, url, image, sid and alias, and with child nodes of the
 * same type, so a whole menu is a tree reached from its root nodes. Each setter stores its
 * argument and each getter returns it. Nothing builds, sorts or checks the tree here.
 */
package cn.com.fentara.android.browser.model;

import java.io.Serializable;
import java.util.List;

public class ProductMenu implements Serializable {
	/**
	 * Keeping this id fixed lets stored menu trees deserialize after compatible class changes.
	 */
	private static final long serialVersionUID = -2204794324079172075L;
	private String tittle;
	private String url;
	private String image;
	/**
	 * Child nodes of the same type form the tree, and this field is null until setChildren is
	 * called, so recursive walks must handle null as well as an empty list.
	 */
	private List<ProductMenu> children;
	private String sid;
	private String alias;

	public String getAlias() {
		return alias;
	}

	public List<ProductMenu> getChildren() {
		return children;
	}

	public String getImage() {
		return image;
	}

	public String getSid() {
		return sid;
	}

	public String getTittle() {
		return tittle;
	}

	public String getUrl() {
		return url;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setChildren(List<ProductMenu> children) {
		this.children = children;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setTittle(String tittle) {
		this.tittle = tittle;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
