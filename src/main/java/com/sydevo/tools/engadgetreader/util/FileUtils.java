/*
 * Holds the application Context for static helpers, derives local file names from image URLs, and
 * downloads images into app-private storage. setContext must be called before downloadImage or
 * ArticleParser's text formatting can use the context, since getContext returns null until then.
 */
package com.sydevo.tools.engadgetreader.util;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtils {
	private static Context appContext = null;
	
	public static Context getContext(){
		return(appContext);
	}

	public static String toFileName(String url){
		String fileName = null;
		if(url != null){
			try {
				// The usual name is the 40 hex digits of the URL's SHA-1 plus .png. If hashing
				// fails, the text after the last slash is used instead, which is empty for a URL
				// ending in a slash.
				fileName = Sha1Hasher.sha1Hex(url) + ".png";
			} catch (Exception e) {
				e.printStackTrace();
				int index = url.lastIndexOf("/"); 
				if(index < 0 || index >= url.length()){
					fileName = null;
				}
				else{
					fileName = url.substring(index + 1);
				}
			}
		}
		return(fileName);
	}

	public static void setContext(Context context){
		appContext = context;
	}
	
	public static String downloadImage(String url) throws IOException{
		String result = null;
		String fileName = toFileName(url);
		if(fileName == null){
			result = null;
		}
		else{
			URL base = new URL(url);
			HttpURLConnection conn = (HttpURLConnection)base.openConnection();
			// The connection attempt is limited to 5 seconds.
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK){
				InputStream is = conn.getInputStream();
				// The download is written under the file name plus .tmp, and that name is
				// returned. Any status other than 200 returns null.
				result = fileName + ".tmp";
				FileOutputStream fos = appContext.openFileOutput(result, Context.MODE_PRIVATE);
				byte[] data = new byte[1024];
				int cnt = 0;
				while(true) {
					cnt = is.read(data);
					if(cnt == -1)
						break;
					fos.write(data, 0, cnt);
				}
				is.close();
				fos.close();
			}
			else{
				result = null;
			}
		}
		return(result);
	}
}
