// Stands in for the content host: serves the series catalogue and the episode zips from a local folder on 127.0.0.1.
package com.bc.big.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Serves the files of one folder over HTTP on 127.0.0.1. In a .json file every {BASE} becomes this
 * server's base URL (http://127.0.0.1:port/, ending in "/"), so the catalogue can name the episode
 * zips it serves ({BASE}s1/s1e1.zip); other files go out as they are; a missing file gives 404.
 */
public final class ContentServer {

	/** The folder served when none is given, relative to the project root. */
	public static final String DEFAULT_FOLDER = "stubs/content";
	/** The catalogue file in the served folder. */
	public static final String CATALOGUE = "catalogue.json";
	/** The system property the app reads for the catalogue URL instead of BuildConfig.seriesSearchURL. */
	public static final String CATALOGUE_PROPERTY = "seriesSearchURL";

	private final File folder;
	private final int port;
	private HttpServer server;

	/** Port 0 takes a free port. */
	public ContentServer(File folder, int port) {
		this.folder = folder;
		this.port = port;
	}

	/** Serves stubs/content on a free port and points the app's catalogue URL at it. */
	public static ContentServer startDefault() throws IOException {
		ContentServer contentServer = new ContentServer(new File(DEFAULT_FOLDER), 0).start();
		contentServer.publishCatalogueUrl();
		return contentServer;
	}

	public ContentServer start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::serve);
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** Sets the system property seriesSearchURL to this server's catalogue.json. */
	public void publishCatalogueUrl() {
		System.setProperty(CATALOGUE_PROPERTY, baseUrl() + CATALOGUE);
	}

	private void serve(HttpExchange exchange) throws IOException {
		try {
			File file = new File(folder, URI.create(exchange.getRequestURI().getRawPath()).getPath()).getCanonicalFile();
			if (!file.getPath().startsWith(folder.getCanonicalPath() + File.separator) || !file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			byte[] body = Files.readAllBytes(file.toPath());
			String type = "application/octet-stream";
			if (file.getName().endsWith(".json")) {
				body = new String(body, StandardCharsets.UTF_8).replace("{BASE}", baseUrl()).getBytes(StandardCharsets.UTF_8);
				type = "application/json; charset=utf-8";
			} else if (file.getName().endsWith(".zip")) {
				type = "application/zip";
			}
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		} finally {
			exchange.close();
		}
	}
}
