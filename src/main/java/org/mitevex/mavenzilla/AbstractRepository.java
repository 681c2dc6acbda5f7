package org.mitevex.mavenzilla;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.mitevex.mavenzilla.event.ProgressEvent;
import org.mitevex.mavenzilla.event.ProgressListener;

/**
 * A base class for the different repository implementations. 
 *  
 */
public abstract class AbstractRepository implements Repository {
	private List progressListeners = new ArrayList();
    private volatile boolean scanIsActive;

	/**
	 * Adds a progress listener.
	 * 
	 * @param listener
	 *        The listener.
	 */
	public void addProgressListener(ProgressListener listener) {
		progressListeners.add(listener);
	}

    /**
     * Sets a flag for the scanning to stop.
     */
    public void stopScanning() {
        scanIsActive = false;
    }

	/**
	 * Scans a repository for artifacts.
	 * 
	 * @return Collection of artifacts, or null if the scan was stopped.
	 * @throws IOException
	 *         In case of I/O problems.
	 */
	public Collection getRepositoryArtifacts() throws IOException {
		// The flag is set here and only cleared by stopScanning, so a stop request made before
		// this call is overwritten.
		scanIsActive = true;
        Collection artifacts = new ArrayList();
		scanRepositoryGroups(artifacts, getBaseUrl());
        // Partial results are discarded: a stopped scan returns null rather than the artifacts
        // gathered so far.
        return scanIsActive ? artifacts: null;
	}

	protected abstract URL getBaseUrl();

	protected abstract Collection listArtifacts(URL url) throws IOException;

	protected abstract Collection listGroups(URL url) throws IOException;

	protected abstract Collection listTypes(URL url);
	
	private void fireGroupScanned(String groupName, int groupNumber, int numberOfGroups) {
		for (int i = 0, max = progressListeners.size(); i < max; i++) {
			ProgressListener listener = (ProgressListener) progressListeners.get(i);
			listener.groupScanned(new ProgressEvent(this, this, numberOfGroups, groupNumber, groupName));
		}
	}

	private void scanRepositoryArtifacts(Collection artifacts, URL url, String group) throws IOException {
		// The stop flag is checked per artifact, so scanning halts mid-directory; groups and types
		// keep iterating but add nothing.
		for (Iterator it = listArtifacts(url).iterator(); scanIsActive && it.hasNext(); ) {
			String artifact = (String) it.next();
			artifacts.add(new RepositoryArtifact(getBaseUrl().toString(), group, artifact));
		}
	}

	private void scanRepositoryGroups(Collection artifacts, URL url) throws IOException {
        String groupUrl = url.toString() + "/";
        Collection groups = listGroups(url);
		int i = 0;
		int numberOfGroups = groups.size();
		for (Iterator it = groups.iterator(); it.hasNext(); ) {
			String group = (String) it.next();
			scanRepositoryTypes(artifacts, new URL(groupUrl + group), group);
			// Progress is reported after a group is fully scanned, with the number of groups scanned
			// so far, so the last event carries numberOfGroups.
			fireGroupScanned(group, ++i, numberOfGroups);
		}
	}

	private void scanRepositoryTypes(Collection artifacts, URL url, String group) throws IOException {
		String typeUrl = url.toString() + "/";
		// Every type directory of a group is scanned into the same collection, all tagged with the
		// same group name.
		for (Iterator it = listTypes(url).iterator(); it.hasNext(); scanRepositoryArtifacts(artifacts, new URL(typeUrl + it.next()), group));
	}
}
