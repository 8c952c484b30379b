// Stand-in for the Mofang share SDK's signed-in user (no registry serves it): the platform account and its token.
package com.imofan.android.develop.sns;

public class MFSnsUser {

	private String accessToken;

	public MFSnsUser(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAccessToken() {
		return accessToken;
	}
}
