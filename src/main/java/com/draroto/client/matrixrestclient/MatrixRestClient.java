/*
 * Talks to the server's REST interface over HttpURLConnection. Each public call builds a path from
 * project, category or item ref, and open adds the HTTP method and the Authorization header. Gson
 * maps JSON to and from the struct classes. Reads go through get, which turns any non-200 answer
 * or any exception into null, so callers see a failed read only as null. updateItem throws
 * MatrixLibException instead. setAuthorization has to come before any request, since open copies
 * that field into every connection.
 */
package com.draroto.client.matrixrestclient;

import com.google.gson.Gson;
import com.draroto.client.matrixrestclient.struct.CategoryAndItems;
import com.draroto.client.matrixrestclient.struct.FieldAndValueList;
import com.draroto.client.matrixrestclient.struct.ItemAndValue;
import com.draroto.client.matrixrestclient.struct.ProjectType;
import com.draroto.lib.MatrixLibException;
import com.draroto.lib.StringUtil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Client of the requirements server's REST interface: JSON bodies, HTTP Basic authorization
 */
public class MatrixRestClient {
	/**
	 * Every path below starts with "/"; the tests pass a base ending in /rest/1, so
	 * getItem("DEMO", "XTC-1") requests base + "/DEMO/item/XTC-1".
	 */
	private final String baseUrl;
	/**
	 * Null until setAuthorization runs, then sent unchanged on every later request.
	 */
	private String authorization;
	private final Gson gson = new Gson();

	public MatrixRestClient(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public void setAuthorization(String user, String password) {
		authorization = "Basic " + StringUtil.encodeBase64(user + ":" + password);
	}

	/**
	 * Short labels of the projects the user sees, null when the call fails
	 */
	public ArrayList<String> getAllProjects() {
		// The root path lists the projects; a null from get means the call failed and is passed on
		// as null rather than as an empty list.
		ProjectType[] projects = get("/", ProjectType[].class);
		if (projects == null) {
			return null;
		}
		ArrayList<String> shortLabels = new ArrayList<>();
		for (ProjectType project : projects) {
			shortLabels.add(project.getShortLabel());
		}
		return shortLabels;
	}

	public CategoryAndItems getCategory(String project, String category) {
		// Null on a non-200 answer or unreadable JSON, as with every read through get.
		return get("/" + project + "/cat/" + category, CategoryAndItems.class);
	}

	/**
	 * The item with its fields, null when there is no such item
	 */
	public ItemAndValue getItem(String project, String ref) {
		return get("/" + project + "/item/" + ref, ItemAndValue.class);
	}

	public void updateItem(String project, String ref, String title, String reason,
			FieldAndValueList fieldValList, ArrayList<String> labels) throws MatrixLibException {
		// LinkedHashMap keeps insertion order, so the JSON keys come out as title, reason, labels,
		// fieldValList.
		Map<String, Object> body = new LinkedHashMap<>();
		body.put("title", title);
		body.put("reason", reason);
		body.put("labels", labels);
		body.put("fieldValList", fieldValList);
		try {
			HttpURLConnection connection = open("/" + project + "/item/" + ref, "PUT");
			// HttpURLConnection refuses getOutputStream unless output was enabled first.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			// The body stream is closed before getResponseCode, which sends the request and waits
			// for the answer.
			try (OutputStream out = connection.getOutputStream()) {
				out.write(gson.toJson(body).getBytes(StandardCharsets.UTF_8));
			}
			// Only 200 counts as success; a 201 or 204 also throws here.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new MatrixLibException("updating " + ref + " refused: "
						+ connection.getResponseCode() + " " + connection.getResponseMessage());
			}
		} catch (IOException ex) {
			// Any I/O failure is wrapped with the ref, keeping the cause.
			throw new MatrixLibException(ex, "updating " + ref);
		}
	}

	private HttpURLConnection open(String path, String method) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
		connection.setRequestMethod(method);
		connection.setRequestProperty("Authorization", authorization);
		return connection;
	}

	private <T> T get(String path, Class<T> type) {
		try {
			HttpURLConnection connection = open(path, "GET");
			// getResponseCode performs the request; a 401 or 404 ends here with null.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			try (Reader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
				return gson.fromJson(in, type);
			}
		} catch (Exception ex) {
			return null;
		}
	}
}
