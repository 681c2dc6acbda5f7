package org.mitevex.mavenzilla.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Utility methods for determining properties of Maven projects.
 */
public class MavenUtils {

	/**
	 * Gets the URL of the "local" Maven repository. This expands the "{@code user.home}"
	 * property to include the full path to the user's local Maven repository.
	 * @return the URL to the local Maven repository.
	 */
	public static String getLocalRepository() {
		// For user.home "/home/u" this gives "file:/home/u/.maven/repository"; getUserHome always
		// supplies the trailing separator.
		return new StringBuffer("file:")
			.append(getUserHome())
			.append(".maven")
			.append(File.separatorChar)
			.append("repository")
			.toString();
	}

	/**
	 * Gets the repositories listed in Maven's "build.properties" file.
	 * @return the value of the "maven.repo.remote" property in Maven's
	 * "build.properties" file, or null if the file doesn't exist.
	 * @throws IOException if there is a problem reading the file.
	 */
	public static String getDefinedRepositories() throws IOException {
		// Concatenation relies on getUserHome ending with a separator.
		File buildProperties = new File(getUserHome() + "build.properties");
		if (buildProperties.exists()) {
			InputStream in = null;
			try {
				in = new BufferedInputStream(new FileInputStream(buildProperties));
				Properties props = new Properties();
				props.load(in);
				// Returns null when the file exists but lacks the property.
				return props.getProperty("maven.repo.remote");
			} finally {
				if (in != null) in.close();
			}
		} else {
			return null;
		}
	}

	/**
	 * Gets the user's home directory.
	 */
	private static String getUserHome() {
		return StringUtils.ensureEndsWith(System.getProperty("user.home"), File.separator);
	}
}
