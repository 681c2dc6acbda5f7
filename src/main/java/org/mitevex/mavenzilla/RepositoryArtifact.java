package org.mitevex.mavenzilla;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RepositoryArtifact implements Serializable {
	/*
	 * Splits a file name of the form "name-version.ext" into name, version
	 * and extension.
	 */
	private static final transient Pattern PATTERN = 
		Pattern.compile("^((.*?(-[^\\d]*?)?)-(.*))\\.([^\\.]+)$");

	private String group;
	private String name;
	private String type;
	private String version;
	/**
	 * This holds the repository base URL, not the artifact's own location.
	 */
	private final String url;
	
	public RepositoryArtifact(String url, String group, String fullName) {
		this.url = url;
		this.group = group;
		parse(fullName);
	}
	
	/**
	 * @return Returns the group.
	 */
	public String getGroup() {
		return group;
	}
	
	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * @return Returns the type.
	 */
	public String getType() {
		return type;
	}
	
	/**
	 * @return Returns the url.
	 */
	public String getUrl() {
		return url;
	}
	
	/**
	 * @return Returns the version.
	 */
	public String getVersion() {
		return version;
	}
	
	public String toString() {
		return "(" + group + ", " + name + ", " + version + ", " + type + ")";
	}
	
	private void parse(String fullName) {
		Matcher m = PATTERN.matcher(fullName);
		// On no match, for a name without a dot or version dash, name, version and type stay null.
		if (m.find()) {
			name = m.group(2);
			version = m.group(4);
			type = m.group(5);
		}
	}
}
