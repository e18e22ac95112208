/*
 * Plain holder for one article's text, image URLs, id and the name of its downloaded image file.
 * Every field starts as an empty string, so the getters return non-null values unless a setter was
 * given null.
 */
package com.sydevo.tools.engadgetreader.articles;

public class Article {

	private String title = "";
	private String link = "";
	private String description = "";
	private String thumbnailUrl = "";
	private String id = "";
	private String imageUrl = "";
	private String byline = "";
	private String localFileName = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getByline() {
		return byline;
	}

	public void setByline(String byline) {
		this.byline = byline;
	}

	public String getLocalFileName() {
		return localFileName;
	}

	/**
	 * Compares references, not contents, but in both branches the field ends up equal to the
	 * argument.
	 */
	public void setLocalFileName(String localFileName) {
		if (this.localFileName != localFileName) {
			this.localFileName = localFileName;
		}
	}

	/**
	 * Returns only the id, which is also what download tasks compare to tell articles apart.
	 */
	@Override
	public String toString() {
		return getId();
	}

}
