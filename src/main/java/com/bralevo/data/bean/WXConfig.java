/*
 * Answer of wx/config, holding the share app id under wxshare_config.
 */
package com.bralevo.data.bean;

public class WXConfig {
	public ShareConfig wxshare_config = new ShareConfig();

	public static class ShareConfig {
		public String wxshare_appid;
	}
}
