package org.mitevex.mavenzilla;

import java.io.File;
import java.io.FilenameFilter;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * A repository which resides under a file path.
 *  
 */
public class FileRepository extends AbstractRepository {
	private final URL baseUrl;

	/**
	 * Constructs the instance.
	 * 
	 * @param baseUrl
	 *        The base URL for the repository (file).
	 */
	public FileRepository(URL baseUrl) {
		this.baseUrl = baseUrl;
	}

	protected URL getBaseUrl() {
		return baseUrl;
	}
	/**
	 * Special list artifacts here - we filter out all of the md5 files here.
	 * @see org.mitevex.mavenzilla.AbstractRepository#listArtifacts(java.net.URL)
	 */
	protected Collection listArtifacts(URL url) {
		String[] fileNames = new File(url.getFile()).list(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				// Only checksum files are excluded; every other entry, including subdirectories,
				// is treated as an artifact.
				return !name.endsWith(".md5");
			}});
		
		return asList(fileNames);
	}

	protected Collection listGroups(URL url) {
		return asList(new File(url.getFile()).list());
	}

	protected Collection listTypes(URL url) {
		return asList(new File(url.getFile()).list());
	}

	/**
	 * Turns the names from File.list into a collection. File.list gives null for a path that is
	 * not a readable directory, such as a plain file beside the groups, and that lists nothing.
	 */
	private static Collection asList(String[] names) {
		return names == null ? Collections.EMPTY_LIST : Arrays.asList(names);
	}
}
