package org.mitevex.mavenzilla;

import java.io.IOException;
import java.util.Collection;

import org.mitevex.mavenzilla.event.ProgressListener;

/**
 * A generic interface for repositories, which provides information about the
 * artifacts it might or might not contain.
 *  
 */
public interface Repository {
	/**
	 * Gets the artifact list for a given repository representation. The
	 * underlying representation determines how the repository is handled.
	 */
	Collection getRepositoryArtifacts() throws IOException;

	/**
	 * Adds a listener for repository scan progress events.
	 * 
	 * @param listener The progress listener
	 */
	void addProgressListener(ProgressListener listener);

	/**
	 * Sets a flag for the scanning to stop at its earliest opportunity.
	 */
	void stopScanning();
}
