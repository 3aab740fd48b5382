/*
 * Binds BaiduImageInfo items to cells that show each thumbnail in a WebView with a size caption
 * beneath it. One WebViewClient is shared by every cell. Its onPageStarted stores the loading URL
 * as the view's tag, and the other callbacks compare against that tag to decide whether to reload
 * or hide the view.
 */
package com.syvolin.wscamera.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.syvolin.moutianshuiyinwang.adapter.MyAbstractAdapter;
import com.syvolin.moutianshuiyinwang.ui.view.ViewHolder;
import com.syvolin.wscamera.model.BaiduImageInfo;
import com.syvolin.wscamera.ui.R;
import com.syvolin.wscamera.utils.L;
import com.syvolin.wscamera.view.MyWebView;

import java.util.List;

public class ShowBaiduImageAdapter extends MyAbstractAdapter {
	public ShowBaiduImageAdapter(Context context, List<?> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}
	/**
	 * Shared by all cells; any per-view state lives in each WebView's tag.
	 */
	WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A navigation is followed only when its URL equals the one last started in this view;
			// the view is then shown and the URL loaded again. Returning true stops the WebView
			// from following any link by itself.
			if(url.equals(view.getTag())) {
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
			L.l("====444====error====="+url);
			// Hides the cell only when the finished page ends in ".html" and is the one last
			// started in that view; other finished pages leave it visible.
			if(url.endsWith(".html")&&url.equals(view.getTag())) {
				view.setVisibility(View.GONE);
			}
			super.onPageFinished(view, url);
		}
	};

    @Override
	public void convert(ViewHolder holder, Object item, int position) {
		MyWebView webView = holder.getView(R.id.image_webview);
		// The item must be a BaiduImageInfo, or the cast throws ClassCastException.
		BaiduImageInfo imageInfo=(BaiduImageInfo)item;
		webView.loadUrl(imageInfo.thumbURL);
		webView.setWebViewClient(webViewClient);
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setUseWideViewPort(true);//将图片调整到适合webview的大小
		webView.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小
		TextView tv= holder.getView(R.id.sieze_name);
		// A width of 800 and a height of 600 give the caption "800X600".
		tv.setText(imageInfo.width+"X"+imageInfo.height);
	}
}
