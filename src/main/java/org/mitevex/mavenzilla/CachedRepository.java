package org.mitevex.mavenzilla;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.Collections;

import org.mitevex.mavenzilla.util.StringUtils;

/**
 * A repository which can be cached. This stores the repository as a serialized
 * collection of artifacts in the user's home directory.
 *  
 */
public abstract class CachedRepository extends AbstractRepository {
	private long lifespan;

	/**
	 * Gets the artifacts for this repository. This might return them from the
	 * local disk cache, if the cache is not yet outdated, or scan the remote
	 * repository during refresh if the cache is outdated.
	 * 
	 * @return Collection of <code>RepositoryArtifact</code>s
	 */
	public Collection getRepositoryArtifacts() throws IOException {
    	RepositoryContent content = loadRepositoryContentFromCache();
        // A cache with lifespan 0 is outdated as soon as any time passes, so a zero lifespan
        // forces a rescan on nearly every call.
        if (content == null || content.isOutdated()) {
        	try {
        		// refreshCache returns null when the scan was stopped; the code then falls through
        		// to the stale cache, or an empty list if none exists.
        		Collection artifacts = refreshCache();
    			if (artifacts != null)
    				return artifacts;
            }
        	catch (IOException e) {
    			// TODO: Display a useful error message
                System.err.println("Error while scanning repository: " + e.getMessage());
    		}
        }
        // Collections.EMPTY_LIST is immutable, so callers must not add to the returned collection.
        return content == null ? Collections.EMPTY_LIST : content.getArtifacts();
    }
    
    /**
     * Refreshes the cache by building the artifacts collection from a remote repository.
     * @return A collection of <code>RepositoryArtifact</code>s.
     * @throws IOException In case of I/O errors.
     */
    public Collection refreshCache() throws IOException {
    	Collection artifacts = super.getRepositoryArtifacts();
    	// Only a completed scan is written, so a stopped scan never replaces the existing cache
    	// file.
    	if (artifacts != null) {
    		RepositoryContent newContent = new RepositoryContent();
    		newContent.setLifeSpan(lifespan);
    		newContent.setArtifacts(artifacts);
    		
            saveRepositoryContentToCache(newContent);
    	}
    	return artifacts;
    }
    
    /**
  	 * Sets the lifespan for this repository. The lifespan is the number of
  	 * milliseconds this repository's artifact list is cached.
     * 
  	 * @param lifespan lifespan in milliseconds
  	 */
  	public void setLifespan(long lifespan) {
  		this.lifespan = lifespan;
  	}

    /**
     * Gets the name of the cache file from the repository URL.
  	 * 
  	 * @return name of the cache file for this repository
     */
    String getCacheFileName() {
        // The trailing separator is added only if missing, keeping the path from getting a doubled
        // separator.
        String userHome = StringUtils.ensureEndsWith(System.getProperty("user.home"), File.separator);
        // One file per base URL; two URLs that differ only in non-alphanumeric characters map to
        // the same file.
        return userHome + ".mavenzilla" + File.separator + "cache" + File.separator
            + replaceIllegalChars(getBaseUrl().toString()) + ".ser";
    }

    /**
     * Replaces runs of invalid characters in the input string with single dashes.
     * @param str The string to parse.
     * @return The string with invalid characters replaced by dashes.
     */
    private String replaceIllegalChars(String str) {
        StringBuffer sbuf = new StringBuffer();
        boolean insertSeparator = false;
        for (int i = 0, max = str.length(); i < max; i++) {
            char ch = str.charAt(i);
            if (Character.isLetterOrDigit(ch)) {
                if (insertSeparator) {
                    sbuf.append('-');
                    insertSeparator = false;
                }
                sbuf.append(ch);
            }
            else
                insertSeparator = true;
        }
        return sbuf.toString();
    }

    /**
     * Loads the repository content from cache.
     * @return The cached repository content or null if it could not be loaded
     */
    private RepositoryContent loadRepositoryContentFromCache() throws IOException {
        FileInputStream file = null;
        ObjectInputStream in = null;
        try {
            file = new FileInputStream(getCacheFileName());
            in = new ObjectInputStream(new BufferedInputStream(file));
            // It's safe to cast here as long as the file we're reading in is written
            // by the below method, and even if not, we'll simply produce an exception
            // if the object cannot be cast.
            return (RepositoryContent) in.readObject();
        }
        catch (FileNotFoundException fnf) {
            System.err.println("Error loading cache: " + fnf.getMessage());
        }
        catch (ClassNotFoundException cnf) {
            System.err.println("Error loading cache: " + cnf.getMessage());
        }
        catch (IOException e) {
            // A truncated, corrupt or outdated cache file is read as no cache and scanned anew.
            System.err.println("Error loading cache: " + e);
        }
        finally {
        	if (in != null)
        		in.close();
        	// A bad stream header fails the ObjectInputStream before in is set.
        	else if (file != null)
        		file.close();
        }
        return null;
    }
    
    /**
     * Saves the repository content to cache.
     * 
     * @param content
     *        The current repository content.
     * @throws IOException
     *         In case of I/O errors.
     */
    private void saveRepositoryContentToCache(RepositoryContent content) throws IOException {
        ObjectOutputStream out = null;
        try {
            String cacheFileName = getCacheFileName();
    		File cacheFile = new File(cacheFileName);
    		File cacheDir = cacheFile.getParentFile();
    		// mkdirs creates the whole cache directory chain on first save.
    		if (!cacheDir.exists())
    			cacheDir.mkdirs();
            out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(cacheFileName)));
            out.writeObject(content);
            out.flush();
        }
        finally {
        	if (out != null)
        		out.close();
        }
    }
}
