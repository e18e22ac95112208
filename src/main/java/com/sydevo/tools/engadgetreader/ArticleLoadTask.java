/*
 * Loads one page of 15 article summaries and shows them in the main list view. The summaries come
 * from the local ImageCache store when the cache is allowed, and from the site otherwise.
 * fetchArticles runs on the background thread and sets articles and hadError. showArticles then
 * runs on the UI thread and reads those same fields, so they are the hand-off between the two
 * threads. onPreExecute turns the activity's loading state on, and either showArticles or
 * onCancelled turns it off again.
 */
package com.sydevo.tools.engadgetreader;

import android.os.AsyncTask;
import android.widget.ListView;

import com.sydevo.tools.engadgetreader.articles.Article;
import com.sydevo.tools.engadgetreader.articles.ArticleAdapter;
import com.sydevo.tools.engadgetreader.util.ArticleParser;
import com.sydevo.tools.engadgetreader.util.DialogUtils;
import com.sydevo.tools.engadgetreader.util.FileUtils;

import java.util.ArrayList;

class ArticleLoadTask extends AsyncTask {
	private MainActivity activity = null;
	private boolean useCache = true;
	private ArrayList articles = null;
	private boolean hadError = false;
	ArticleLoadTask(MainActivity activity, boolean useCache){
		this.activity = activity;
		this.useCache = useCache;
	}

	
	protected MainActivity fetchArticles( Object... params){
		if(this.activity != null){
			try{
				int pageNum = activity.getCurrentPage();
				if(useCache){
					// Page n reads stored rows starting at offset n*15, so page 2 reads rows 30 to
					// 44. An empty or null result switches to the network path below.
					articles = activity.getArticleStore().queryArticles(pageNum * 15, 15);
					if(articles == null || articles.isEmpty()){
						useCache = false;
					}
				}
				if(!useCache){
					String pageUrl = "http://cn.engadget.com/";
					// Page 0 uses the front page. Site pages count from 1, so page 2 becomes
					// page/3/.
					if(pageNum > 0){
						pageUrl += "page/" + (pageNum + 1) + "/";
					}
					articles = ArticleParser.fetchArticleList(pageUrl);
					if(articles != null){
						// A fresh first page replaces the whole store.
						if(pageNum == 0){
							this.activity.getArticleStore().clearArticles();
						}
						for(Article article : (ArrayList<Article>)articles){
							// Each article is stored on its own, so one failing insert (such as a
							// duplicate ID) skips only that article.
							try{
								article.setLocalFileName(FileUtils.toFileName(article.getImageUrl()));
								this.activity.getArticleStore().insertArticle(article);
							}
							catch(Exception e){
								e.printStackTrace();
							}
						}
						// After a first-page reload, every private file whose name is not an
						// article's local file name is deleted.
						if(pageNum <= 0){
							String[] files = activity.fileList();
							for(String fileName : files){
								if(!this.containsFile(fileName, articles)){
									this.activity.deleteFile(fileName);
								}
							}
						}
					}
				}
			}
			catch(Exception e){
				e.printStackTrace();
				hadError = true;
				articles = null;
			}
		}
		return this.activity;
	}
	
	
	protected void showArticles(MainActivity result){
		super.onPostExecute(result);
		if(this.activity != null){
			if(articles != null){
				ListView lv = (ListView)this.activity.findViewById(R.id.listView);
				if(lv != null){
					ArticleAdapter adapter = new ArticleAdapter(articles, this.activity);
					// Pending items are cleared only when the first page was fetched from the
					// network.
					if(this.activity.getCurrentPage() <= 0 && !useCache){
						ArticleAdapter.pendingTasks.clear();
					}
					lv.setAdapter(adapter);
				}
			}
			if(hadError){
				// On error, the page number is rolled back through restorePage before the dialog
				// is shown.
				this.activity.restorePage();
				DialogUtils.showDialog(this.activity, R.string.ERROR, R.string.NETWORK_ERROR, null);
			}
			this.activity.setLoading(false);
		}
	}
	
	public boolean containsFile(String file, ArrayList articles){
		boolean result = false;
		for(Article a : (ArrayList<Article>)articles){
			if(file.equals(a.getLocalFileName())){
				result = true;
				break;
			}
		}
		return result;
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		return(this.fetchArticles(params));
	}
	
	
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		if(this.activity != null){
			this.activity.restorePage();
			this.activity.setLoading(false);
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		this.showArticles((MainActivity)result);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		this.hadError = false;
		if(this.activity != null){
			this.activity.setLoading(true);
		}
	}
}
