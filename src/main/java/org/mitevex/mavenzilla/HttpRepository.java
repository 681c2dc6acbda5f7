package org.mitevex.mavenzilla;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;

/**
 * A repository which resides in a remote HTTP location.
 *  
 */
public class HttpRepository extends CachedRepository {
	private final URL baseUrl;

	private Pattern directoryPattern;

	private Pattern filePattern;

	private HttpClient httpClient;

	private HttpMethod httpMethod;

	/**
	 * Constructs the instance.
	 * 
	 * @param baseUrl
	 *        The base URL for the repository (HTTP).
	 */
	public HttpRepository(URL baseUrl) {
		this.baseUrl = baseUrl;
		httpClient = new HttpClient();
	}

	/**
	 * Sets a regexp pattern for directory matching.
	 * 
	 * @param directoryRegexp
	 *        The regexp.
	 */
	public void setDirectoryRegexp(String directoryRegexp) {
		directoryPattern = Pattern.compile(directoryRegexp, Pattern.CASE_INSENSITIVE);
	}

	/**
	 * Sets a regexp pattern for file matching.
	 * 
	 * @param fileRegexp
	 *        The regexp.
	 */
	public void setFileRegexp(String fileRegexp) {
		filePattern = Pattern.compile(fileRegexp, Pattern.CASE_INSENSITIVE);
	}

	/**
	 * Sets a HTTP proxy.
	 * 
	 * @param host
	 *        The host name.
	 * @param port
	 *        The port.
	 */
	public void setProxy(String host, int port) {
		httpClient.getHostConfiguration().setProxy(host, port);
	}

	protected URL getBaseUrl() {
		return baseUrl;
	}

	protected Collection listArtifacts(URL url) throws IOException {
		// Both patterns must be set and contain a capturing group before a scan, since read uses
		// group 1.
		return read(filePattern, url);
	}

	protected Collection listGroups(URL url) throws IOException {
		return read(directoryPattern, url);
	}

	protected Collection listTypes(URL url) {
		// Every group is assumed to hold a single "jars" directory; no other types are listed.
		return Arrays.asList(new Object[] {
			"jars"
		});
	}

	/**
	 * Closes a reader and the perhaps open HTTP connection.
	 * 
	 * @param in
	 *        The buffered reader for the input page.
	 */
	void close(BufferedReader in) {
		if (in != null)
			try {
				in.close();
			}
			catch (IOException ignored) {
			}
		if (httpMethod != null)
			httpMethod.releaseConnection();
	}

	/**
	 * Opens an HTTP URL for reading.
	 * 
	 * @param url
	 *        The URL.
	 * @return The reader.
	 * @throws IOException
	 *         In case of I/O errors.
	 */
	BufferedReader open(URL url) throws IOException {
		// The method is kept in a field so close can release its connection; one instance must not
		// run overlapping reads.
		httpMethod = new GetMethod(url.toString());
		// A server error, such as a proxy's answer for a host it can't reach, is an I/O error too;
		// a missing page (404) reads as a page with no matches.
		if (httpClient.executeMethod(httpMethod) >= HttpStatus.SC_INTERNAL_SERVER_ERROR)
			throw new IOException(httpMethod.getStatusLine().toString());
		// The response is decoded with the platform default charset.
		return new BufferedReader(new InputStreamReader(httpMethod.getResponseBodyAsStream()));
	}

	/**
	 * Helper method for reading a remote page line by line and returning the
	 * first group of each line matching the pattern.
	 * 
	 * @return List of matches.
	 * @throws IOException
	 *         In case of I/O errors, so that no partial list is cached.
	 */
	private Collection read(Pattern pattern, URL url) throws IOException {
		Collection col = new ArrayList();
		BufferedReader in = null;
		try {
			in = open(url);

			String line = null;
			while ((line = in.readLine()) != null) {
				Matcher matcher = pattern.matcher(line);

				// find takes only the first match per line, so a line listing several links yields
				// one entry.
				if (matcher.find()) {
					col.add(matcher.group(1));
				}
			}
		}
		finally {
			close(in);
		}
		return col;
	}
}
