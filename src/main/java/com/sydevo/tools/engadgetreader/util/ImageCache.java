/*
 * Keeps article summaries in one SQLite table so a page can be shown without the network.
 * insertArticle binds an article's fields by position, and queryArticles reads the columns back by
 * index in the same order, so the two must change together. Every access method is synchronized on
 * the instance and does nothing once db is null.
 */
package com.sydevo.tools.engadgetreader.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sydevo.tools.engadgetreader.articles.Article;

import java.util.ArrayList;

public class ImageCache {
	public static String TABLE_NAME = "Records";
	public static String DB_NAME = "engadget_kan.reader.db";

	private DatabaseHelper openHelper = null;
	private SQLiteDatabase db = null;
	
	public ImageCache(Context context, String dbFileName, boolean newCreate){
		openHelper = new DatabaseHelper(context, dbFileName, null, 1);
		this.db = openHelper.getWritableDatabase();
		// newCreate drops the table with all its rows and recreates it empty. Otherwise the table
		// must already exist.
		if(newCreate){
			this.db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			this.db.execSQL("CREATE TABLE [" + TABLE_NAME + "] (\n" +
					"[ID] TEXT  UNIQUE NOT NULL PRIMARY KEY,\n" +
					"[IMAGE_SRC] TEXT  NULL,\n" +
					"[TITLE] TEXT  NOT NULL,\n" +
					"[EDITOR] TEXT  NULL,\n" +
					"[DESCRIPTION] TEXT  NOT NULL,\n" +
					"[PUB_DATE] TEXT  NULL,\n" +
					"[NATIVE_IMG] TEXT,\n" +
					"[BY_LINK] TEXT\n" +
					")");
		}
	}
	
	public static boolean databaseExists(Context context, String databaseName){
		boolean result = false;
		if(context != null){
			String[] files = context.databaseList();
			if(files != null){
				for(int i = 0; i < files.length; i++){
					if(files[i].equals(databaseName)){
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}
	

	public synchronized ArrayList queryArticles(int start, int limit){
		ArrayList results = new ArrayList();
		String sql = "select * from " + TABLE_NAME + " Limit " + String.valueOf(limit) + " Offset " + String.valueOf(start);
		if(this.db != null){
			Cursor c = this.db.rawQuery(sql, null);
			// For an empty result, moveToFirst leaves the cursor after the last row, so the loop
			// is skipped and an empty list is returned.
			c.moveToFirst();
			while(!c.isAfterLast()){
				Article article = new Article();
				article.setId(c.getString(0));
				article.setImageUrl(c.getString(1));
				article.setTitle(c.getString(2));
				// Column 3 (EDITOR) holds the link and column 5 (PUB_DATE) holds the thumbnail
				// URL, matching the argument order used by insertArticle.
				article.setLink(c.getString(3));
				article.setDescription(c.getString(4));
				article.setThumbnailUrl(c.getString(5));
				article.setLocalFileName(c.getString(6));
				article.setByline(c.getString(7));
				results.add(article);
				c.moveToNext();
			}
			c.close();
		}
		return results;
	}
	public synchronized void close(){
		if(this.db != null){
			db.close();
		}
		if(this.openHelper != null){
			this.openHelper.close();
		}
	}

	public synchronized void insertArticle(Article a){
		if(a != null && this.db != null){
			// ID is the primary key, so inserting an article whose ID is already stored makes
			// execSQL throw.
			this.insertRow(a.getId(), a.getImageUrl(), a.getTitle(), a.getLink(), a.getDescription(), a.getThumbnailUrl(), a.getByline());
		}
	}
	
	public synchronized void updateImage(String id, String file){
		if(this.db != null){
			// Sets the stored file name on the row whose ID equals id. If no row matches, nothing
			// changes.
			String sql = "update " + TABLE_NAME + " set NATIVE_IMG=? where ID=?;";
			this.db.execSQL(sql, new Object[]{String.valueOf(file), String.valueOf(id)});
		}
	}
	
	public synchronized void insertRow(String id, String imageUrl, String title, String editor, String description, String pubDate, String byLink){
		if(this.db != null){
			// values are bound as text; a null value is stored as "null"
			String sql = "Insert into " + TABLE_NAME + " values(?,?,?,?,?,?,?,?);";
			// NATIVE_IMG starts as an empty string and is filled in later by updateImage.
			db.execSQL(sql, new Object[]{
				String.valueOf(id),
				String.valueOf(imageUrl),
				String.valueOf(title),
				String.valueOf(editor),
				String.valueOf(description),
				String.valueOf(pubDate),
				"",
				String.valueOf(byLink)});
		}
	}
	
	public synchronized void clearArticles(){
		if(this.db != null){
			// Deletes every row but keeps the table.
			String sql = "delete from " + TABLE_NAME + ";";				
			this.db.execSQL(sql);
		}
	}
}
