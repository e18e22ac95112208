/*
 * Downloads site pages with Jsoup and turns them into Article summaries or into a cleaned HTML
 * page for the WebView. fetchArticleList maps each post block through parseArticle and keeps only
 * posts that have an ID. fetchDetailHtml builds the detail page from the post body and the reader
 * comments. Both wait up to 10 seconds for the page and pass I/O failures on to the caller.
 */
package com.sydevo.tools.engadgetreader.util;

import com.sydevo.tools.engadgetreader.MainActivity;
import com.sydevo.tools.engadgetreader.R;
import com.sydevo.tools.engadgetreader.articles.Article;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

public class ArticleParser {
	
	public static StringBuffer fetchDetailHtml(String url, String detail) throws IOException{
		StringBuffer result = new StringBuffer();
		StringBuffer body = new StringBuffer();
		result.append("<html><body><div>");
		Document doc = Jsoup.connect(url).timeout(10000).get();
		if(doc != null){
			Elements datas = doc.select("div.postmeta");
			if(datas != null && !datas.isEmpty()){
				// Post metadata blocks are removed before the post body is copied.
				datas.remove();
			}
			datas = doc.select("div.post");
			if(datas != null && !datas.isEmpty()){
				// Only the first post block is used, and its images are given full width.
				body.append(datas.first().outerHtml().replaceAll("<img ", "<img width=\"100%\" "));
			}
			else{ //show at least short content
				body.append(detail);
			}
			datas = doc.select("div.comments");
			if(datas != null && !datas.isEmpty()){
				StringBuffer comments = extractComments(datas.first());
				if(comments != null && comments.length() > 0){
					body.append("<div>");
					// The heading text comes from MainActivity's current instance, which must
					// exist whenever comments are found.
					body.append("<h2>" + MainActivity.getInstance().getString(R.string.READER_RESPONSE) + "</h2>");
					body.append(comments);
					body.append("</div>");
				}
			}
		}
		else{ //show at least short content
			body.append(detail);
		}
		// Keeps only the tags and attributes allowed by the relaxed whitelist, using url as the
		// base for relative links.
		result.append(Jsoup.clean(body.toString(), url, Whitelist.relaxed()));
		result.append("</div></body></html>");
		return(result);
	}
	
	private static StringBuffer extractComments(Element container){
		StringBuffer result = new StringBuffer();
		if(container != null){
			// Concatenates the outer HTML of every commentlinks element in document order. If
			// there are no matches, the buffer stays empty.
			Elements comments = container.getElementsByClass("commentlinks");
			if(comments != null && !comments.isEmpty()){
				int count = comments.size();
				for(int i = 0; i < count; i++){
					result.append(comments.get(i).outerHtml());
				}
			}
		}
		return(result);
	}

	public static ArrayList fetchArticleList(String url) throws IOException{
		ArrayList result = null;
		Document doc = Jsoup.connect(url).timeout(10000).get();
		if(doc != null){
			// A page with no post blocks gives an empty list, not null.
			result = new ArrayList();
			Elements datas = doc.select("div.post");
			if(datas != null && !datas.isEmpty()){
				int count = datas.size();
				for(int i = 0; i < count; i++){
					Article a = parseArticle(datas.get(i));
					if(a != null){
						result.add(a);
					}
				}
			}
		}
		return(result);
	}
	
	
	private static Article parseArticle (Element data){
		Article result = new Article();
		// The title is the text of the first h2, and the ID is the href of that heading's first
		// child element.
		Elements elems = data.getElementsByTag("h2");
		if(elems != null && !elems.isEmpty()){
			result.setTitle(elems.first().text());
			Elements anchors = elems.first().children(); 
			if(anchors != null && !anchors.isEmpty()){
				result.setId(anchors.first().attr("href"));
			}
		}
		elems = data.getElementsByClass("byline");
		if(elems != null && !elems.isEmpty()){
			result.setByline(elems.first().text());
		}
		elems = data.getElementsByClass("postbody");
		if(elems != null && !elems.isEmpty()){
			Element parag = elems.first();
			if(parag != null){
				result.setDescription(formatText(parag.text()));
				// The image URL is the src of the first img inside the postbody's first child.
				Elements container = parag.children();
				if(container != null && !container.isEmpty()){
					Element img = container.first();
					if(img != null){
						Elements imgElems = img.getElementsByTag("img");
						if(imgElems != null && !imgElems.isEmpty()){
							result.setImageUrl(imgElems.first().attr("src"));
						}
					}
				}
			}
		}
		// Returning null for a missing or empty ID makes fetchArticleList skip the post.
		if(result.getId() == null || result.getId().length() <= 0){
			result = null;
		}
		return(result);
	}
	
	private static String formatText(String source){
		String result = source;
		if(source != null){
			String jingyou = FileUtils.getContext().getString(R.string.jingyou);
			String refsource = FileUtils.getContext().getString(R.string.refsouce);
			// replaceAll treats both resource strings as regular expressions. It puts a blank line
			// before each jingyou match and a line break before each refsource match, and it needs
			// FileUtils.setContext to have run.
			result = source.replaceAll(jingyou, "\n\n" + jingyou).replaceAll(refsource, "\n" + refsource);
		}
		return(result);
	}
}
