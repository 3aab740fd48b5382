/*
 * Shows each BaiduImageInfo as a cell whose WebView loads the thumbnail URL, under a "width X
 * height" size label. One shared WebViewClient serves every cell and keeps per-view state in the
 * view's tag. Each page start stores its URL there. The tag then decides whether an intercepted
 * link is loaded in place and whether a finished ".html" page hides the view.
 */
package com.welvevia.kuaiqu.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welvevia.kuaiqu.model.BaiduImageInfo;
import com.welvevia.kuaiqu.ui.R;
import com.welvevia.kuaiqu.view.MyViewHolder;
import com.welvevia.kuaiqu.view.MyWebView;

import java.util.List;

public class ShowBaiduImageAdapter extends MyAbstractAdapter {

	public ShowBaiduImageAdapter(Context context, List datas, int itemLayoutId) {
		super(context, datas, itemLayoutId);
	}

	/**
	 * Shared by all rows, so it holds no fields of its own; each WebView's tag carries that view's
	 * current URL.
	 */
	WebViewClient webViewClient = new WebViewClient() {

		/*
		 * 如果不做任何处理，点击连接后，用系统默认的浏览器打开
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true blocks the default browser hand-off; the URL is loaded in place only
			// when it matches the view's tag, and otherwise the navigation is dropped.
			if ( view.getTag() == url) {
				view.setVisibility(View.VISIBLE);
				view.loadUrl(url);
			}
			return true;

		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			view.setTag(url);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Only an ".html" page that matches the URL last started in this view hides it, so a
			// thumbnail ending in ".jpg" stays visible.
			if (url.endsWith(".html")) {
				if (url.equals(view.getTag())) {
					view.setVisibility(View.GONE);
				}
			}
			super.onPageFinished(view, url);
		}

	};

	@Override
	public void convert(MyViewHolder holder, Object item, int position) {
		MyWebView webView = holder.getView(R.id.image_webview);
		final BaiduImageInfo imageData = (BaiduImageInfo) item;

		webView.loadUrl(imageData.thumbURL);

		webView.setWebViewClient(webViewClient);

		WebSettings settings = webView.getSettings();
		settings.setSavePassword(false);
		
		// Wide viewport together with overview mode scales the loaded image to the cell's width.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		((TextView) holder.getView(R.id.sieze_name)).setText(imageData.width + "X" + imageData.height);
	}

}
