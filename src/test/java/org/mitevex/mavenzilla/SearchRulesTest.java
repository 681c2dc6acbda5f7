/*
 * Checks the parsing and control rules that searches depend on. It covers how artifact file names
 * split into name, version and type, text replacement where the new text contains the old, reading
 * the remote repository list from build.properties under user.home, and a search over several
 * repositories when one of them is stopped. File repositories are built as empty files in a
 * TemporaryFolder through MavenzillaAppTest.touch.
 */
package org.mitevex.mavenzilla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mitevex.mavenzilla.event.ProgressEvent;
import org.mitevex.mavenzilla.event.ProgressListener;
import org.mitevex.mavenzilla.textui.MavenzillaAppTest;
import org.mitevex.mavenzilla.util.MavenUtils;
import org.mitevex.mavenzilla.util.StringUtils;

/**
 * The rules that the searches rest on.
 */
public class SearchRulesTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void splitsFileNames() {
		// Only the dashes that the assertions show are kept: the name keeps its inner dash, and
		// the version keeps the "-rc1" after "2.0".
		RepositoryArtifact artifact = new RepositoryArtifact("file:/r", "commons-httpclient", "commons-httpclient-2.0-rc1.jar");
		assertEquals("commons-httpclient", artifact.getName());
		assertEquals("2.0-rc1", artifact.getVersion());
		assertEquals("jar", artifact.getType());
		// "antlr.jar" has no version dash, so all three parts come back null instead of guessed.
		artifact = new RepositoryArtifact("file:/r", "ant", "antlr.jar");
		assertNull(artifact.getName());
		assertNull(artifact.getVersion());
		assertNull(artifact.getType());
	}

	/**
	 * Because "xab" contains "ab", a replace that rescanned its own output would never end, so the
	 * timeout turns a hang into a failure.
	 */
	@Test(timeout = 5000)
	public void replacesWithTextContainingTheOld() {
		assertEquals("xabxab", StringUtils.replace("ab", "xab", "abab"));
	}

	@Test
	public void readsDefinedRepositories() throws IOException {
		String oldHome = System.getProperty("user.home");
		// With user.home pointing at an empty folder, there is no build.properties and the result
		// is null; the finally restores the JVM-wide property for later tests.
		System.setProperty("user.home", folder.getRoot().getPath());
		try {
			assertNull(MavenUtils.getDefinedRepositories());
			FileWriter writer = new FileWriter(new File(folder.getRoot(), "build.properties"));
			writer.write("maven.repo.remote=http://www.ibiblio.org/maven,http://mirrors.sunsite.dk/maven\n");
			writer.close();
			// The value comes back as the raw comma-separated string, not split into URLs.
			assertEquals("http://www.ibiblio.org/maven,http://mirrors.sunsite.dk/maven", MavenUtils.getDefinedRepositories());
		} finally {
			System.setProperty("user.home", oldHome);
		}
	}

	@Test
	public void searchGoesOnPastAStoppedRepository() throws IOException {
		Repository first = fileRepository("first", new String[] {"ant/jars/ant-1.5.jar", "antlr/jars/antlr-2.7.jar"});
		Repository second = fileRepository("second", new String[] {"ant/jars/ant-1.6.jar"});
		// Stopping the first repository in its first groupScanned call keeps its ant-1.5 out of
		// the results, while the second repository is still searched, so exactly its 1.6 jar is
		// found.
		first.addProgressListener(new ProgressListener() {
			public void groupScanned(ProgressEvent event) {
				event.getRepository().stopScanning();
			}
		});
		Collection found = new Mavenzilla(new Repository[] {first, second}).search("ant", "jar");
		assertEquals(1, found.size());
		assertEquals("1.6", ((RepositoryArtifact) found.iterator().next()).getVersion());
	}

	private Repository fileRepository(String name, String[] files) throws IOException {
		File root = folder.newFolder(name);
		for (int i = 0; i < files.length; i++) MavenzillaAppTest.touch(root, files[i]);
		return new FileRepository(root.toURI().toURL());
	}
}
