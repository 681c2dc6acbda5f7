/*
 * Searches each given repository in array order and keeps artifacts whose type equals the
 * requested type exactly and whose group or name contains the pattern as a case-sensitive
 * substring, in repository and scan order.
 */
package org.mitevex.mavenzilla;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class Mavenzilla {
	private Repository[] repositories;
	
	public Mavenzilla(Repository[] repositories) {
		this.repositories = repositories;
	}

	public Collection search(String pattern, String type) throws IOException {
		ArrayList artifacts = new ArrayList();
		for (int i = 0; i < repositories.length; i++) {
			// A stopped repository scan returns null and adds no artifacts.
			Collection found = repositories[i].getRepositoryArtifacts();
			if (found == null) continue;
			for (Iterator it = found.iterator(); it.hasNext(); ) {
				RepositoryArtifact artifact = (RepositoryArtifact) it.next();
				if (isOfType(type, artifact) && containsPattern(pattern, artifact)) {
					artifacts.add(artifact);
				}
			}
		}
		return artifacts;
	}
	
	private boolean containsPattern(String pattern, RepositoryArtifact artifact) {
		// An empty pattern is found at index 0 of any string, so it matches every artifact;
		// pattern "log" matches group "log4j".
		boolean groupMatches = artifact.getGroup().indexOf(pattern) != -1;
		boolean nameMatches = artifact.getName().indexOf(pattern) != -1;
		return groupMatches || nameMatches;
	}
	
	private boolean isOfType(String type, RepositoryArtifact artifact) {
		// The comparison is exact and case-sensitive, so "JAR" does not match type "jar".
		return type.equals(artifact.getType());
	}
}
