/*
 * Inserts a text ad into article HTML. It finds the first ad_btxwz placeholder div, trying the
 * display:none form before display:block. It replaces that div with a centred link built from the
 * cached ad and counts a view. adClick counts a click when the tapped URL equals the ad URL saved
 * by the last embed or embedAd call.
 */
package cn.com.zalmelia.android.browser.ad;

import cn.com.zalmelia.android.common.config.Config;

public class EmbedAd {
	private String adUrl;

	private String channelId;

	public String getAdUrl() {
		return adUrl;
	}

	public String embed(String adTittle, String embedKey, String html,
			String channelId) {
		// With no cached ad or no placeholder, the input html comes back unchanged.
		String adHtml = html;
		this.channelId = channelId;
		try {
			String adId = Config.getAdId("ad-article-title");
			AdUtils.AdInfo info = AdUtils.getCachedAdInfo(channelId, adId);
			// 计数
			if (info != null) {
				adUrl = info.getUrl();
				int adStart = html
						.indexOf("<div class='ad_btxwz' style='display:none;'>");
				if (adStart < 0) {
					adStart = html
							.indexOf("<div class='ad_btxwz' style='display:block;'>");
				}
				if (adStart >= 0) {
					adHtml = html.substring(0, adStart);
					adHtml += "<center><a href='" + info.getUrl() + "'>"
							+ info.getContent() + "</a></center>";
					String temp = html.substring(adStart);
					// Everything up to and including the first "</div>" after the placeholder
					// start is dropped; 6 is the length of "</div>".
					adHtml += temp.substring(temp.indexOf("</div>") + 6);
					// 展示计数
					if (info.getViewCounter() != null
							&& info.getViewCounter().trim().length() > 0) {
						AdUtils.incCounterAsyn(info.getViewCounter());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return adHtml;
	}

	/**
	 * url must not be null; clicks count only when the trimmed url equals adUrl, and adUrl is null
	 * before any embed call.
	 */
	public void adClick(String url) {
		if (url.trim().equals(adUrl)) {
			String adId = Config.getAdId("ad-article-title");
			AdUtils.AdInfo info = AdUtils.getCachedAdInfo(channelId, adId);
			if (info != null && info.getClickCounter() != null
					&& info.getClickCounter().trim().length() > 0) {
				AdUtils.incCounterAsyn(info.getClickCounter());
			}
		}
	}

	public String embedAd(String html, String id) {
		String adHtml = html;
		// The lookup passes a null channel, and channelId is left as set by the last embed call,
		// which adClick then uses.
		AdUtils.AdInfo info = AdUtils.getCachedAdInfo(null, id);
		if (info != null) {
			adUrl = info.getUrl();
			int adStart = html
					.indexOf("<div class='ad_btxwz' style='display:none;'>");
			if (adStart < 0) {
				adStart = html
						.indexOf("<div class='ad_btxwz' style='display:block;'>");
			}
			if (adStart >= 0) {
				adHtml = html.substring(0, adStart);
				adHtml += "<center><a href='" + info.getUrl() + "'>"
						+ info.getContent() + "</a></center>";
				String temp = html.substring(adStart);
				adHtml += temp.substring(temp.indexOf("</div>") + 6);
				// 展示计数
				if (info.getViewCounter() != null
						&& info.getViewCounter().trim().length() > 0) {
					AdUtils.incCounterAsyn(info.getViewCounter());
				}
			}
		}
		return adHtml;

	}
}
