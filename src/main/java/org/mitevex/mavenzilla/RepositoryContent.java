package org.mitevex.mavenzilla;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * The content of the repository - a snapshot of available artifacts. Used internally
 * for serializing locally cached snapshot of a remote repository.
 *  
 */
class RepositoryContent implements Serializable {
	private long lastUpdate;
	private Collection artifacts;
	private long lifeSpan;

	{
		// The timestamp is set at construction, so age counts from when refreshCache built the
		// snapshot, and it survives serialization.
		lastUpdate = System.currentTimeMillis();
		artifacts = new ArrayList();
	}

    /**
     * Checks for repository content being outdated (expired).
     * @return True if this content is over the defined time limit, false otherwise.
     */
    boolean isOutdated() {
        // Strictly greater: content exactly lifeSpan milliseconds old still counts as current.
        if (System.currentTimeMillis() - lastUpdate > lifeSpan)
        	return true;
        return false;
    }

    /**
     * Get list of available <code>RepositoryArtifact</code>s
     * 
     * @return Collection of artifacts.
     */
    Collection getArtifacts() {
        return artifacts;
    }

    /**
     * Sets the lifespan, in milliseconds, for this snapshot.
     * @param lifeSpan Time in milliseconds.
     */
	void setLifeSpan(long lifeSpan) {
		this.lifeSpan = lifeSpan;
	}

	/**
	 * Sets the list of artifacts.
	 * @param artifacts A collection of <code>RepositoryArtifact</code>s
	 */
	void setArtifacts(Collection artifacts) {
		this.artifacts = artifacts;
	}
}
