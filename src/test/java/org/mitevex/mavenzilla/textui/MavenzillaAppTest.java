/*
 * Runs MavenzillaApp.main end to end with user.home moved to a temporary folder, so the local
 * repository and the HTTP cache are created there. run swaps System.out and System.err for byte
 * buffers, returns stdout and keeps stderr in err. assertRow and count then match printed table
 * rows line by line with multiline regular expressions. The HTTP test starts an in-process
 * HttpServer that acts as the proxy for every http repository and counts requests to tell cache
 * hits from rescans. @Before sets user.home, and @After restores it and clears the proxy
 * properties.
 */
package org.mitevex.mavenzilla.textui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mitevex.mavenzilla.HttpRepository;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Runs searches through <code>MavenzillaApp.main</code> with user.home in a temporary folder.
 */
public class MavenzillaAppTest {
	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	private String oldHome;

	/**
	 * Stderr of the most recent run call; it means nothing before run has been called.
	 */
	private String err;

	@Before
	public void setHome() {
		oldHome = System.getProperty("user.home");
		System.setProperty("user.home", home.getRoot().getPath());
	}

	@After
	public void restoreProperties() {
		System.setProperty("user.home", oldHome);
		// The proxy properties are JVM-wide, and left set they would route later tests' HTTP to a
		// server that has been stopped.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/**
	 * Creates an empty file, and its folders, under a root folder.
	 */
	public static void touch(File root, String path) throws IOException {
		File file = new File(root, path);
		// mkdirs builds the group and type folders; createNewFile leaves an existing file as it
		// is.
		file.getParentFile().mkdirs();
		file.createNewFile();
	}

	@Test
	public void searchesLocalRepository() throws IOException {
		// Only a pattern is passed, and the rows are expected to come from this folder under
		// user.home and to be labelled local.
		File repository = new File(home.getRoot(), ".maven/repository");
		// antlr.jar has no version dash: it parses to no type and the search skips it.
		String[] files = {"ant/jars/ant-1.5.jar", "ant/jars/ant-1.5.jar.md5", "ant/jars/ant-optional-1.5.jar",
			"ant/jars/antlr.jar", "ant/poms/ant-1.5.pom", "junit/jars/junit-3.8.1.jar", "commons-lang/jars/commons-lang-2.0.jar"};
		for (int i = 0; i < files.length; i++) touch(repository, files[i]);
		String out = run(new String[] {"ant"});
		assertRow(out, "ant ant 1.5 jar local");
		assertRow(out, "ant ant-optional 1.5 jar local");
		// Exactly two rows are expected: ant and ant-optional in the ant group. The junit and
		// commons-lang groups don't match, and antlr.jar is skipped.
		assertEquals(2, count(out, " local *$"));
		assertFalse(out.contains("md5"));
		assertFalse(out.contains("pom"));
		// Progress is counted over the three groups (ant, junit, commons-lang) starting at 1, so
		// no "(0/3)" is ever printed.
		assertTrue(out.contains("(1/3)") && out.contains("(2/3)") && out.contains("(3/3)"));
		assertFalse(out.contains("(0/3)"));
	}

	@Test
	public void searchesFileUrlAndReportsUnsupported() throws IOException {
		File repository = home.newFolder("repo");
		touch(repository, "ant/jars/ant-1.5.jar");
		touch(repository, "ant/poms/ant-1.5.pom");
		// Plain files beside the groups and the types, and a missing folder, hold no artifacts.
		touch(repository, "README.txt");
		touch(repository, "ant/README.txt");
		// The three comma-separated URLs are a usable file folder, an ftp URL and a missing
		// folder; the search is expected to report the ftp one on stderr and still return the pom
		// from the first.
		String out = run(new String[] {"ant", "file:" + repository.getPath() + ",ftp://repo.example.org/maven,file:"
			+ new File(repository, "missing").getPath(), "pom"});
		assertRow(out, "ant ant 1.5 pom local");
		assertEquals(1, count(out, " local *$"));
		assertTrue(err.contains("Unsupported repository: ftp://repo.example.org/maven"));
	}

	@Test
	public void printsUsageWithoutArguments() throws Exception {
		// An exit status can only be observed from a separate JVM. Merging stderr into stdout lets
		// readLine catch the usage line whichever stream it goes to.
		Process process = new ProcessBuilder(new String[] {System.getProperty("java.home") + "/bin/java",
			"-cp", System.getProperty("java.class.path"), MavenzillaApp.class.getName()}).redirectErrorStream(true).start();
		String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
		assertEquals(1, process.waitFor());
		assertEquals("Usage: mavenzilla <pattern> <url> <type>", line);
	}

	@Test
	public void searchesHttpRepositoriesThroughProxyAndCache() throws Exception {
		// One-element arrays let the anonymous handler update values that the test reads and
		// changes.
		final int[] requests = {0};
		final boolean[] gatewayDown = {false};
		// Port 0 lets the system choose a free port, which is read back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				requests[0]++;
				if (gatewayDown[0]) {
					// What a proxy answers when it can't reach the repository.
					exchange.sendResponseHeaders(502, -1);
					exchange.close();
					return;
				}
				URI uri = exchange.getRequestURI();
				String path = uri.getPath();
				// The repository root lists the ant/ and junit/ groups, each jars folder lists its
				// files, and every other path gets an empty listing.
				String[] entries = path.endsWith("/maven") ? new String[] {"ant/", "junit/"}
					: path.endsWith("/ant/jars") ? new String[] {"ant-1.5.jar", "ant-1.5.jar.md5"}
					: path.endsWith("/junit/jars") ? new String[] {"junit-3.8.1.jar"} : new String[0];
				// The two listing formats of Apache's mod_autoindex that MavenzillaApp reads.
				boolean iconsAreLinks = "mirrors.sunsite.dk".equals(uri.getHost());
				StringBuffer body = new StringBuffer();
				for (int i = 0; i < entries.length; i++) {
					String link = "<a href=\"" + entries[i] + "\">";
					String icon = entries[i].endsWith("/") ? "<img src=\"/icons/folder.gif\" alt=\"[DIR]\""
						: "<img src=\"/icons/unknown.gif\" alt=\"[   ]\"";
					// In the icons-as-links format each entry has two anchors with the same href,
					// so a parser must not count an entry twice.
					body.append(iconsAreLinks ? link + icon + " width=\"20\"></a> " : icon + "> ")
						.append(link).append(entries[i]).append("</a>\n");
				}
				byte[] bytes = body.toString().getBytes("UTF-8");
				exchange.sendResponseHeaders(200, bytes.length);
				exchange.getResponseBody().write(bytes);
				exchange.close();
			}
		});
		server.start();
		try {
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
			String[] urls = {"http://www.ibiblio.org/maven", "http://mirrors.sunsite.dk/maven"};
			for (int i = 0; i < urls.length; i++) {
				String out = run(new String[] {"ant", urls[i]});
				assertRow(out, "ant ant 1.5 jar " + urls[i]);
				// Only one http row is expected: the .md5 file yields no artifact, and junit
				// doesn't match the pattern.
				assertEquals(1, count(out, " http:.* *$"));
			}
			// The third search of the same URL must make no request at all, since the listing is
			// read from the cache file written by the first run.
			int before = requests[0];
			assertRow(run(new String[] {"ant", urls[0]}), "ant ant 1.5 jar " + urls[0]);
			assertEquals("answered from the cache", before, requests[0]);
			// Truncating the cache file to zero bytes must make the next search scan the server
			// again instead of failing.
			new FileOutputStream(new File(home.getRoot(), ".mavenzilla/cache/http-www-ibiblio-org-maven.ser")).close();
			assertRow(run(new String[] {"ant", urls[0]}), "ant ant 1.5 jar " + urls[0]);
			assertTrue("an empty cache file scanned again", requests[0] > before);

			HttpRepository repository = new HttpRepository(new URL("http://maven.sourceforge.net/maven"));
			repository.setDirectoryRegexp("href=\"(\\w+)/\"");
			repository.setFileRegexp("href=\"(.+\\.jar)\"");
			repository.setProxy("127.0.0.1", server.getAddress().getPort());
			// A lifespan of 0 makes the cache out of date at once; the first call fills it, and
			// the 5 ms sleep makes its time strictly older than the next call.
			repository.setLifespan(0);
			repository.getRepositoryArtifacts();
			Thread.sleep(5);
			before = requests[0];
			// The file regexp takes only .jar hrefs, so the listings give two artifacts:
			// ant-1.5.jar and junit-3.8.1.jar.
			assertEquals(2, repository.getRepositoryArtifacts().size());
			assertTrue("out-of-date cache scanned again", requests[0] > before);
			// From here the server answers 502 to everything, and the repository must fall back to
			// the two artifacts it cached earlier.
			gatewayDown[0] = true;
			assertEquals("a failed scan keeps the old cache", 2, repository.getRepositoryArtifacts().size());
		} finally {
			server.stop(0);
		}
	}

	private String run(String[] args) throws IOException {
		PrintStream oldOut = System.out;
		PrintStream oldErr = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayOutputStream errBytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		System.setErr(new PrintStream(errBytes, true));
		// The streams are restored in finally, so an exception from main can't leave the test
		// runner printing into the buffers.
		try {
			MavenzillaApp.main(args);
		} finally {
			System.setOut(oldOut);
			System.setErr(oldErr);
		}
		err = errBytes.toString();
		return out.toString();
	}

	private static void assertRow(String out, String cells) {
		// Dots are escaped and each space becomes " +" to allow column padding; for example "ant
		// ant 1.5 jar local" becomes "^ant +ant +1\.5 +jar +local *$".
		String row = "^" + cells.replace(".", "\\.").replace(" ", " +") + " *$";
		assertTrue(row + " in\n" + out, Pattern.compile(row, Pattern.MULTILINE).matcher(out).find());
	}

	private static int count(String out, String regex) {
		int count = 0;
		// The loop body is empty: each successful find adds one to count, and the loop stops at
		// the first failed find.
		for (Matcher m = Pattern.compile(regex, Pattern.MULTILINE).matcher(out); m.find(); count++);
		return count;
	}
}
