/*
 * A serializable holder for the data needed to post a comment: the comment text, login name and
 * password, a session id, and the ArticleModel being commented on. It also carries five settings
 * that govern commenting, such as limits and login or anonymity switches. Every field except the
 * article is a String, so callers must parse numbers or flags themselves. There is no validation
 * or derived state: each setter stores its argument and each getter returns it, and every field
 * stays null until set.
 */
package cn.com.fentara.android.browser.model;

import java.io.Serializable;

/**
 * 发表评论所需要的实体类
 */
public class CommentInfor implements Serializable {

	/**
	 * The fixed value lets previously serialized instances still deserialize after compatible
	 * class changes, and changing it makes old streams fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -5819467836604255241L;

	private String content;
	private String username;
	/**
	 * Not transient, so the password is written out along with the other fields whenever an
	 * instance is serialized.
	 */
	private String password;
	private String common_session_Id;
	/**
	 * These five settings are kept as raw strings exactly as supplied, with no parsing or range
	 * check here.
	 */
	private String inForbidTime;
	private String briefLimit;
	private String commentLogin;
	private String commentAnonymous;
	private String contentLimit;
	/**
	 * Serialized with the rest of the object, so a non-null article must itself be serializable or
	 * writeObject throws NotSerializableException.
	 */
	private ArticleModel articleModel;
	
	public ArticleModel getArticleModel() {
		return articleModel;
	}
	public void setArticleModel(ArticleModel articleModel) {
		this.articleModel = articleModel;
	}
	public String getBriefLimit() {
		return briefLimit;
	}
	public void setBriefLimit(String briefLimit) {
		this.briefLimit = briefLimit;
	}
	public String getCommentAnonymous() {
		return commentAnonymous;
	}
	public void setCommentAnonymous(String commentAnonymous) {
		this.commentAnonymous = commentAnonymous;
	}
	public String getCommentLogin() {
		return commentLogin;
	}
	public void setCommentLogin(String commentLogin) {
		this.commentLogin = commentLogin;
	}
	public String getContentLimit() {
		return contentLimit;
	}
	public void setContentLimit(String contentLimit) {
		this.contentLimit = contentLimit;
	}
	public String getInForbidTime() {
		return inForbidTime;
	}
	public void setInForbidTime(String inForbidTime) {
		this.inForbidTime = inForbidTime;
	}
	public String getCommon_session_Id() {
		return common_session_Id;
	}
	public void setCommon_session_Id(String common_session_Id) {
		this.common_session_Id = common_session_Id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}

}
