package org.mitevex.mavenzilla.event;

import java.util.EventListener;

/**
 * A listener that is given updates for the progress of the scanning of repositories.
 */
public interface ProgressListener extends EventListener {

	/**
	 * Called when an artifact group has been scanned.
	 * @param event contains report statistics for the repository being scanned.
	 */
	public void groupScanned(ProgressEvent event);
}
