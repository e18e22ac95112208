/*
 * Fetches an article's detail HTML in the background and shows it in the detail screen's WebView.
 * loadDetail takes params[0] as the page URL and params[1] as fallback text. It leaves content and
 * failed for showDetail, which runs on the UI thread. On failure, an error dialog is shown whose
 * button goes through RetryClickListener.
 */
package com.sydevo.tools.engadgetreader;

import android.os.AsyncTask;
import android.util.Log;
import android.webkit.WebView;

import com.sydevo.tools.engadgetreader.util.ArticleParser;
import com.sydevo.tools.engadgetreader.util.DialogUtils;

import java.io.File;

class DetailLoadTask extends AsyncTask {
	DetailActivity activity = null;
	private StringBuffer content = null;
	private boolean failed = false;
	
	DetailLoadTask(DetailActivity activity){
		this.activity = activity;
	}
	
	protected DetailActivity loadDetail( Object... params){
		if(this.activity != null){
			try{
				content = ArticleParser.fetchDetailHtml(params[0].toString(), params[1].toString());
			}
			catch(Exception e){
				e.printStackTrace();
				failed = true;
			}
		}
		return this.activity;
	}
	
	
	protected void showDetail(DetailActivity result){
		super.onPostExecute(result);
		try{
		if(this.activity != null){
			WebView webView = (WebView)this.activity.findViewById(R.id.webView);
			// If the WebView or the content is missing, nothing is shown. MainActivity's instance
			// is also required because it supplies the app files directory. A stored row whose
			// picture was never downloaded has an empty file name, which names that directory, not
			// a picture, so the page keeps the site's picture.
			if(webView != null && content != null && MainActivity.getInstance() != null){
				File thumb = MainActivity.getInstance().getFileStreamPath(activity.getLocalFileName());
				String html = content.toString();
				if(thumb.isFile()){
					html = html.replace(activity.getImageUrl(), "file://" + thumb.getAbsolutePath());
				}
				webView.loadDataWithBaseURL(DetailActivity.blankUrl, html, "text/html", "utf-8", null);
				// The activity keeps the HTML after the replacement, not the raw fetched content.
				this.activity.setHtmlContent(html);
			}
			this.activity.setLoading(false);
			if(this.failed){
				DialogUtils.showDialog(this.activity, R.string.ERROR, R.string.NETWORK_ERROR, new RetryClickListener(this));
			}
		}
		}
		catch(Exception e){
			DialogUtils.showDialog(this.activity, "Errr", Log.getStackTraceString(e), null);
		}
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		return(this.loadDetail(params));
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if(this.activity != null){
			this.activity.setLoading(false);
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		this.showDetail((DetailActivity)result);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		this.failed = false;
		if(this.activity != null){
			this.activity.setLoading(true);
		}
	}
}
