/*
 * Stand-in for the video site, which can't be reached here: a small HTTP server that answers the
 * results pages, watch pages and get_video links that the program reads, computed from a
 * catalogue file (stubs/videos.txt). The program reaches it as its HTTP proxy
 * (-Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT). It is not the site and serves no videos.
 * Start: java stubs/youtube/YoutubeStandIn.java PORT CATALOGUE
 */
package youtube;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class YoutubeStandIn {

	private static final int PER_PAGE = 5;
	private static final String NOT_FOUND = "<html><body>404 Not Found</body></html>\n";

	// Catalogue rows: id|title|duration|rating|views|mp4, or playlist|title, or channel|title.
	private final List<String[]> rows = new ArrayList<String[]>();
	private final Map<String, String[]> videos = new HashMap<String, String[]>();
	// Token handed out by a watch page -> the video it was given for.
	private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
	private final SecureRandom random = new SecureRandom();

	public static HttpServer start(int port, Path catalogue) throws IOException {
		YoutubeStandIn site = new YoutubeStandIn();
		for (String line : Files.readAllLines(catalogue)) {
			if (!line.isBlank()) {
				String[] row = line.split("\\|");
				site.rows.add(row);
				if (row.length > 2) {
					site.videos.put(row[0], row);
				}
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/results", site::results);
		server.createContext("/watch", site::watch);
		server.createContext("/get_video", site::getVideo);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), Path.of(args[1]));
		System.out.println("Video site stand-in on localhost:" + server.getAddress().getPort());
	}

	/**
	 * The rows whose title holds every word of the query, five a page.
	 */
	private void results(HttpExchange exchange) throws IOException {
		Map<String, String> params = params(exchange);
		String[] words = params.getOrDefault("search_query", "").trim().toLowerCase().split("\\s+");
		List<String[]> matches = new ArrayList<String[]>();
		for (String[] row : rows) {
			String title = row[1].toLowerCase();
			if (!words[0].isEmpty() && Arrays.stream(words).allMatch(title::contains)) {
				matches.add(row);
			}
		}
		int page = Integer.parseInt(params.getOrDefault("page", "1"));
		StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><body>\n<div id=\"results\">\n");
		for (String[] row : matches.subList(Math.min(PER_PAGE * (page - 1), matches.size()), Math.min(PER_PAGE * page, matches.size()))) {
			html.append(row[0].equals("playlist") ? playlist(row[1]) : row[0].equals("channel") ? channel(row[1]) : video(row));
		}
		send(exchange, 200, html.append("</div>\n</body></html>\n").toString());
	}

	private static String video(String[] video) {
		String id = video[0];
		String thumbnail = "http://i.ytimg.com/vi/" + id + "/default.jpg";
		String rating = video[3].equals("-") ? "" : "<button class=\"master-sprite ratingVS ratingVS-" + video[3] + "\" title=\"" + video[3] + "\"></button>";
		return "<div class=\"video-entry\">\n"
			+ "<a id=\"add-to-quicklist-" + id + "\" class=\"addtoQL\" ql=\"" + id + "\"></a>\n"
			+ "<a href=\"/watch?v=" + id + "\" rel=\"nofollow\"><img title=\"" + video[1] + "\"    src=\"" + thumbnail + "\""
			+ " onload=\"if (this.parentNode.getAttribute('thumb')) tn('" + thumbnail + "', '" + id + "')\"></a>\n"
			+ "<div class=\"video-time\"><span id=\"video-run-time-" + id + "\">" + video[2] + "</span></div>\n"
			+ "<div class=\"video-main-content\">\n"
			+ "<span class=\"video-view-count\">" + video[4] + " Aufrufe</span> <span class=\"video-username\">uploader</span>\n"
			+ "<div class=\"video-rating-grid \">" + rating + "</div><div class=\"video-clear-list-left\"></div>\n"
			+ "</div>\n</div>\n";
	}

	private static String playlist(String title) {
		return "<div class=\"playlist-entry\">\n"
			+ "<a href=\"/view_play_list\" rel=\"nofollow\"><img title=\"" + title + "\"    src=\"http://i.ytimg.com/vi/playlist.jpg\"></a>\n"
			+ "<div class=\"playlist-clear-list-left\"></div>\n</div>\n";
	}

	/**
	 * A channel result: a picture link with a title, but no time, views or rating.
	 */
	private static String channel(String title) {
		return "<div class=\"channel-entry\">\n"
			+ "<a href=\"/user/kanal\" rel=\"nofollow\"><img title=\"" + title + "\"    src=\"http://i.ytimg.com/i/kanal.jpg\"></a>\n</div>\n";
	}

	/**
	 * The player arguments of one video, with a fresh token for its get_video link; a page without
	 * them for a video the catalogue lacks.
	 */
	private void watch(HttpExchange exchange) throws IOException {
		String[] video = videos.get(params(exchange).get("v"));
		if (video == null) {
			send(exchange, 200, "<html><body>This video is not available.</body></html>\n");
			return;
		}
		String token = new BigInteger(80, random).toString(36);
		tokens.put(token, video[0]);
		String[] time = video[2].split(":");
		int seconds = Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]);
		send(exchange, 200, "<html><head><script>\nvar swfArgs = {\"video_id\": \"" + video[0] + "\", \"l\": " + seconds
			+ ", \"t\": \"" + token + "\", \"hl\": \"de\"};\n</script></head><body></body></html>\n");
	}

	/**
	 * FLV without fmt, MP4 with fmt=18 where the catalogue has one; an error page for a wrong id
	 * or token.
	 */
	private void getVideo(HttpExchange exchange) throws IOException {
		Map<String, String> params = params(exchange);
		String id = params.get("video_id");
		String fmt = params.get("fmt");
		if (id == null || !id.equals(tokens.get(params.get("t")))) {
			send(exchange, 404, NOT_FOUND);
		} else if (fmt == null) {
			send(exchange, 200, "FLV video " + id);
		} else if (fmt.equals("18") && videos.get(id)[5].equals("yes")) {
			send(exchange, 200, "MP4 video " + id);
		} else {
			send(exchange, 404, NOT_FOUND);
		}
	}

	private static Map<String, String> params(HttpExchange exchange) {
		Map<String, String> params = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] keyValue = pair.split("=", 2);
			params.put(keyValue[0], keyValue.length < 2 ? "" : URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
		}
		return params;
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

}
