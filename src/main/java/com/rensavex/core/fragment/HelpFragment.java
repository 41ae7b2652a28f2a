/*
 * Help-centre page that reuses the titled web fragment base and supplies only the title, the web
 * mode value and a WebUrlLoader call that loads the help URL.
 */
package com.rensavex.core.fragment;

import com.rensavex.core.manager.WebUrlLoader;

/**
 * @Descrition: 帮助中心的界面
 */
public class HelpFragment extends BaseCommonWebWithTitleBarFragment {
	public static final String FRAGMENT_TAG = "HelpFragment";

	@Override
	public String getPageName() {
		return FRAGMENT_TAG;
	}

	@Override
	protected void initWebContent() {
		WebUrlLoader.loadHelpUrl(activity, webView);
	}

	@Override
	protected int getWebMode() {
		return 5;
	}

	@Override
	protected String getTitle() {
		return getString("my_center_help");
	}
}
