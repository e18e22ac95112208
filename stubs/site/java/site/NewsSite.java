/*
 * Stand-in for the news site the app reads, which can't be reached here. It serves, on 127.0.0.1,
 * pages built from the posts in posts.txt beside this folder: the front page and /page/N/ (15 posts
 * a page), each post's own page with its comments, and each post's picture as a solid-colour PNG.
 * The app's URLs stay as written: start() points the JVM's http proxy at this server, so requests
 * arrive in proxy form and absolute URLs use the host the request named.
 */
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class NewsSite {

	public static final int PAGE_SIZE = 15;
	private static final Pattern PAGE = Pattern.compile("/page/(\\d+)/");
	private static final String PICTURE = "picture.png";

	/** One post of posts.txt. */
	public static final class Post {
		public String path, title, byline, text;
		public int picture;
		public final List<String> comments = new ArrayList<>();
	}

	public final List<Post> posts = new ArrayList<>();
	private final HttpServer server;

	private NewsSite() throws IOException {
		readPosts();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::answer);
	}

	/** Starts the site on a free port and sends the JVM's http requests to it. */
	public static NewsSite start() throws IOException {
		NewsSite site = new NewsSite();
		site.server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(site.server.getAddress().getPort()));
		return site;
	}

	/** Stops serving; requests sent on through the proxy setting are then refused. */
	public void stop() {
		server.stop(0);
	}

	private void readPosts() throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(
				NewsSite.class.getResourceAsStream("posts.txt"), StandardCharsets.UTF_8));
		Post post = null;
		for (String line; (line = in.readLine()) != null; ) {
			int colon = line.indexOf(": ");
			if (line.startsWith("#") || colon < 0) {
				post = null;
				continue;
			}
			if (post == null) {
				post = new Post();
				posts.add(post);
			}
			String key = line.substring(0, colon), value = line.substring(colon + 2);
			switch (key) {
			case "path": post.path = value; break;
			case "title": post.title = value; break;
			case "byline": post.byline = value; break;
			case "picture": post.picture = Integer.parseInt(value, 16); break;
			case "text": post.text = value; break;
			case "comment": post.comments.add(value); break;
			default: throw new IOException("posts.txt: unknown key " + key);
			}
		}
		in.close();
	}

	private void answer(HttpExchange exchange) throws IOException {
		String site = "http://" + exchange.getRequestHeaders().getFirst("Host");
		String path = exchange.getRequestURI().getPath();
		Matcher page = PAGE.matcher(path);
		byte[] body = null;
		String type = "text/html; charset=utf-8";
		if (path.equals("/")) {
			body = listPage(site, 1);
		} else if (page.matches()) {
			body = listPage(site, Integer.parseInt(page.group(1)));
		} else {
			boolean picture = path.endsWith("/" + PICTURE);
			String postPath = picture ? path.substring(0, path.length() - PICTURE.length()) : path;
			for (Post post : posts) {
				if (postPath.equals("/" + post.path)) {
					body = picture ? png(post.picture) : postPage(site, post);
					type = picture ? "image/png" : type;
				}
			}
		}
		int status = body == null ? 404 : 200;
		if (body == null) {
			body = "<html><body><h1>Not found</h1></body></html>".getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Page N (from 1) of the front page: past the last page it holds no posts. */
	private byte[] listPage(String site, int number) {
		StringBuilder html = new StringBuilder("<html><head><title>News</title></head><body>");
		for (int i = (number - 1) * PAGE_SIZE; i >= 0 && i < Math.min(posts.size(), number * PAGE_SIZE); i++) {
			html.append(postBlock(site, posts.get(i), false));
		}
		return html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
	}

	private byte[] postPage(String site, Post post) {
		StringBuilder html = new StringBuilder("<html><head><title>" + post.title + "</title></head><body>");
		html.append(postBlock(site, post, true)).append("<div class=\"comments\">");
		for (String comment : post.comments) {
			html.append("<div class=\"commentlinks\"><p>").append(comment).append("</p></div>");
		}
		return html.append("</div></body></html>").toString().getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * A post's block. On the front page its heading links to the post's page; on that page itself
	 * the heading is plain and a meta line follows it.
	 */
	private static String postBlock(String site, Post post, boolean ownPage) {
		String link = site + "/" + post.path;
		return "<div class=\"post\"><h2>" + (ownPage ? post.title : "<a href=\"" + link + "\">" + post.title + "</a>") + "</h2>"
				+ (ownPage ? "<div class=\"postmeta\">" + post.byline + " | " + post.comments.size() + " comments</div>" : "")
				+ "<div class=\"byline\">" + post.byline + "</div>"
				+ "<div class=\"postbody\"><p><img src=\"" + link + PICTURE + "\"></p>"
				+ post.text.replace("{site}", site) + "</div></div>";
	}

	private static byte[] png(int rgb) throws IOException {
		BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
		Graphics graphics = image.getGraphics();
		graphics.setColor(new Color(rgb));
		graphics.fillRect(0, 0, 120, 90);
		graphics.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
