package org.mitevex.mavenzilla.textui;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.mitevex.mavenzilla.FileRepository;
import org.mitevex.mavenzilla.HttpRepository;
import org.mitevex.mavenzilla.Mavenzilla;
import org.mitevex.mavenzilla.Repository;
import org.mitevex.mavenzilla.RepositoryArtifact;
import org.mitevex.mavenzilla.event.ProgressEvent;
import org.mitevex.mavenzilla.event.ProgressListener;
import org.mitevex.mavenzilla.util.MavenUtils;

/**
 * Command-line front end for <code>Mavenzilla</code> searches.
 */
public class MavenzillaApp {

	/**
	 * Runs a <code>Mavenzilla</code> search.
	 * @param args the command line arguments. The first argument is required,
	 * the other 2 are optional: <ol>
	 * <li>the search string to use.</li>
	 * <li>the directory or URL of the repository to search. Multiple repositories can be
	 * specified by enclosing them in quotes and then separating them by commas.
	 * For example, you could search both a filesystem repository and an HTTP
	 * repository at the same time.</li>
	 * <li>the artifact type, default is "jar".</li></ol>
	 *
	 * @throws IOException if a problem occurs while accessing a repository.
	 */
	public static void main(String[] args) throws IOException {
		if (args.length == 0) {
			System.out.println("Usage: mavenzilla <pattern> <url> <type>");
			System.exit(1);
		}
		ProgressBar progressBar =  new ProgressBar("Searching ");
		try {
			progressBar.start();
			String pattern = null;
			String url = MavenUtils.getLocalRepository();
			String type = "jar";

			if (args.length >= 1) pattern = args[0];
			if (args.length >= 2) url = args[1];
			if (args.length >= 3) type = args[2];

			Repository[] repositories = toRepositories(url);
			Mavenzilla mavenzilla = new Mavenzilla(repositories);

			Collection results = mavenzilla.search(pattern, type);
			// With no results nothing is printed, but the finally block still stops the progress
			// dots.
			if (results.isEmpty()) return;
			// The grid has one more separator than there are columns, so six separators give five
			// columns; rows are the results plus a header and a blank line.
			Table table = new Table(new String[] {"", "  ", "  ", "  ", "  ", ""}, results.size() + 2);
			table.add(new String[] {"Group", "Artifact Name", "Version", "Type", "Repository"});
			// An empty row leaves every cell null, and Table pads null cells to the column width,
			// so this prints as a blank separator line.
			table.add(new String[] {});
			for (Iterator it = results.iterator(); it.hasNext(); ) {
				RepositoryArtifact result = (RepositoryArtifact) it.next();
				String repo = result.getUrl();
				// Local file URLs are shortened to "local" to keep the Repository column narrow.
				if (repo.startsWith("file:")) repo = "local";
				table.add(new String[] {result.getGroup(), result.getName(), result.getVersion(), result.getType(), repo});
			}
			System.out.println("\n\n" + table);
		} finally {
			progressBar.stop();
		}
	}

	/**
	 * Algorithm for parsing a commandline argument for different
	 * repository URLs.
	 */
	private static Repository[] toRepositories(String str) throws IOException {
		Collection repositories = new ArrayList();
		// Multiple repositories are comma-separated; surrounding spaces are not trimmed, so "a, b"
		// gives a second URL starting with a space, which matches no prefix.
		String[] urls = str.split(",");
		for (int i = 0; i < urls.length; i++) {
			Repository repository = null;
			String url = urls[i];
			if (url.startsWith("file:")) {
				repository = new FileRepository(new URL(url));
			} else if (url.startsWith("http://www.ibiblio.org/maven")
				|| url.matches("http://[^\\.]*.sourceforge.net/.*")) {
				// Each known HTTP host needs its own directory-listing and jar-link patterns,
				// since the listing HTML differs per server.
				repository = initHttpRepository(url,
					"^<IMG SRC=\"/icons/folder.gif\" ALT=\"\\[DIR\\]\"> <A HREF=\"([\\w\\-]+)/\">.*$",
					"<A HREF=\"([\\w\\-.]+\\.jar)\">",
					86400000); // 24 hours
			} else if (url.startsWith("http://mirrors.sunsite.dk/maven")) {
				repository = initHttpRepository(url,
					"^<a href=\"([^\"]+)/\"><img src=\"/icons/folder.gif\" alt=\"\\[DIR\\]\" width=\"20\"></a>.*$",
					"^<a href=\"(.+\\.jar)\"><img src=\"/icons/unknown.gif\" alt=\"\\[   \\]\" width=\"20\"></a>.*$",
					86400000); // 24 hours
			} else {
				// Unsupported URLs are reported and skipped, so the returned array can be empty.
				System.err.println("Unsupported repository: " + url);
			}
			if (repository != null) {
				// report progress for each repository as it is scanned
				repository.addProgressListener(new ProgressListener() {
					public void groupScanned(ProgressEvent event) {
						System.out.println(event.getGroupName() + " ("
							+ event.getGroupNumber() + "/"
							+ event.getNumberOfGroupsInRepository() + ")");
					}
				});
				repositories.add(repository);
			}
		}
		return (Repository[]) repositories.toArray(new Repository[repositories.size()]);
	}

	/**
	 * Initializes an HTTP repository, configuring an HTTP proxy if one is
	 * present. The HTTP proxy configuration properties will be read from the
	 * JVM system properties "http.proxyHost" and "http.proxyPort".
	 */
	private static Repository initHttpRepository(String url, String directoryRegexp,
		String fileRegexp, long lifespan) throws MalformedURLException {
		HttpRepository r = new HttpRepository(new URL(url));
		r.setDirectoryRegexp(directoryRegexp);
		r.setFileRegexp(fileRegexp);
		r.setLifespan(lifespan);

		// add proxy information if it exists
		String proxyHost = System.getProperty("http.proxyHost");
		String proxyPort = System.getProperty("http.proxyPort");
		// A proxy is only set when both properties exist; a non-numeric port throws
		// NumberFormatException.
		if (proxyHost != null && proxyPort != null) {
			r.setProxy(proxyHost, Integer.parseInt(proxyPort));
		}
		return r;
	}
}
