package com.branerix.erpenterprise.ir.connector.connection;

import com.branerix.erpenterprise.ir.connector.Connector;
import com.branerix.erpenterprise.ir.connector.ConnectorConstants;
import com.branerix.erpenterprise.ir.connector.caching.Datafile;
import com.branerix.erpenterprise.ir.connector.caching.RetentionMap;
import com.branerix.erpenterprise.ir.connector.images.CachedImage;
import com.branerix.erpenterprise.ir.connector.images.ImageCacheEntry;
import com.branerix.erpln.jca.ConnectionImpl;

import java.io.File;
import java.io.FileFilter;
import java.util.Iterator;
import java.util.Map;
import java.util.TimerTask;

import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.apache.log4j.Logger;

/**
 * TimerTask to implement time-to-live mechanism for cached data files and created images.
 */
public class RetentionCacheChecker extends TimerTask {

    /**
     * The logger is static, so every checker instance writes to the same logger.
     */
    private static Logger logger = Logger.getLogger(RetentionCacheChecker.class);
    private static final String DATAFILE_WILDCARD = "*";

    // will hold maps of file name (key) and Datafile object (data)
    private final RetentionMap<String, Datafile> dataFileCache;

    // holds map of Baan image cache by application package
    // the map key refers to the connection that generated the image cache entry
    private final Map<ConnectionImpl, ImageCacheEntry> imageCache;

    /**
     * Constructor
     * 
     * @param dataFileCache map holding the data files in the cache
     * @param imageCache map holding the images of each Baan application
     */
    public RetentionCacheChecker(RetentionMap<String, Datafile> dataFileCache, Map<ConnectionImpl, ImageCacheEntry> imageCache) {
        // Both maps are kept as references, not copies, so entries removed here also disappear
        // from the caller's caches.
        this.dataFileCache = dataFileCache;
        this.imageCache = imageCache;
    }

    /**
     * Each scheduled run applies a fixed retention of one day, whatever interval the timer uses.
     */
    @Override
    public void run() {
        if (logger.isInfoEnabled()) {
            logger.info(String.format("Retention time check on %s cached data file(s)", dataFileCache.size()));
        }

        // retention time of one day in milliseconds
        cleanTemporaryObjects(ConnectorConstants.CACHE_RETENTION_TIME);
    }

    /**
     * This method removes all objects from the cache which exceeded the retention time.
     * 
     * @param retentionTime Time in milliseconds specifying how long an object shall remain in the cache.
     */
    public void cleanTemporaryObjects(long retentionTime) {
        // First we remove the elements from our cache and from the file system which
        // have exceeded their retention time
        cleanRetentionCachedObjects(retentionTime);
        // After that we ensure we also remove fragments from this or previous lifecycles
        // which might remain on the file system, but no longer have a reference
        // in our datafile cache
        cleanOtherOutdatedObjects(retentionTime);
    }


    /**
     * Delete all data files associated with the given connection. Typically called when a Baan connection is closed.
     * 
     * @param connection The relevant Baan connection.
     */
    public void deleteDatafilesForConnection(ConnectionImpl connection) {
        Iterator<Datafile> it = dataFileCache.values().iterator();
        while (it.hasNext()) {
            Datafile datafile = it.next();
            // Matches by identity, so only the same connection object counts, not an equal one.
            if (datafile.getConnection() == connection) {
                try {
                    if (logger.isInfoEnabled()) {
                        logger.info(String.format("Removing datafile '%s' for closed bshell connection.", datafile.getName()));
                    }

                    deleteDataFiles(datafile.getName());
                    it.remove();
                } catch (Exception ex) {
                    logger.error("Unexpected exception while deleting data files", ex);
                }
            }
        }
    }

    /**
     * Removes datafiles whose retention time has elapsed from the cache and the file system, together with the outdated images of
     * the related connection.
     * 
     * @param retentionTime Time in milliseconds specifying how long an object shall remain in the cache.
     */
    private void cleanRetentionCachedObjects(long retentionTime) {
        // The current time in epoch milliseconds, taken once so every entry in this pass is
        // measured against the same instant.
        long now = System.currentTimeMillis();
        // One try spans the whole loop, so an exception ends this pass. Entries not yet visited
        // wait for the next run.
        try {
            Iterator<Map.Entry<String, Datafile>> it = dataFileCache.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Datafile> entry = it.next();
                Datafile cachedFile = entry.getValue();
                // check if retention time for this data file has elapsed
                if ((now - cachedFile.getLastRetrievalTimeStamp()) > retentionTime) {
                    if (logger.isInfoEnabled()) {
                        logger.info(String.format("Cleaning cache for data file '%s'.", cachedFile.getName()));
                    }

                    // remove all bitmaps of the application package (connection) in question
                    cleanImageCache(imageCache.get(cachedFile.getConnection()), now, retentionTime);

                    // remove all datafiles from the file
                    // system which start with the given filename
                    deleteDataFiles(cachedFile.getName());

                    // finally remove this data file from our own cache.
                    it.remove();

                    if (logger.isInfoEnabled()) {
                        logger.info(String.format("Datafile '%s' removed from cache.", cachedFile.getName()));
                    }
                }
            }
        } catch (Exception e) {
            logger.error("An unforseen exception occurs while cleaning the retention cache.", e);
        }
    }

    /**
     * Cleans images from file system for given image cache. Check the imagecache routines for selecting the imagecacheentry for the proper
     * package.
     * 
     * @param ice ImageCacheEntry for which to remove images from map and file system
     * @param now Timestamp used by calling method denoting retention time is over
     * @param retentionTime The retention value in milliseconds
     */
    private void cleanImageCache(ImageCacheEntry ice, long now, long retentionTime) {
        // determine if the previous operation retrieved an image cache entry for a package
        if (null != ice) {
            for (CachedImage cachedImage : ice.getAllImages()) {
                if ((now - cachedImage.getLastRetrievalTimeStamp()) > retentionTime) {
                    removeFileFromFileSystem(new File(cachedImage.getImagePath()));
                    ice.removeImage(cachedImage.getName());
                }
            }
        }
    }

    /**
     * Removes the files associated with the given file name from the file system.
     * 
     * @param fileName The name of the file to clear.
     */
    private void deleteDataFiles(String fileName) {
        // The trailing "*" matches the bare name and anything that starts with it. "abc" matches
        // "abc", "abc-l" and "abc.pdf", and also "abcd".
        FileFilter fileFilter = new WildcardFileFilter(fileName + DATAFILE_WILDCARD);
        File[] files = new File(Connector.getTargetFilePath()).listFiles(fileFilter);
        // A missing or unreadable target folder lists nothing, so there is nothing to remove.
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                removeFileFromFileSystem(files[i]);
            }
        }
    }

    /**
     * Removes any out-dated files related to the ir connector from the given file path, except the out dated images, which are removed in
     * cleanImages(). Applies to files ending with -l, -p, -f or .pdf, that have been modified before the retention time limit.
     * 
     * @param retentionTime Time in milliseconds specifying how long an object shall remain in the cache.
     */
    private void cleanOtherOutdatedObjects(long retentionTime) {
        String targetFilePath = Connector.getTargetFilePath();
        long now = System.currentTimeMillis();
        if (null != targetFilePath) {
            // checks only files with suffix -p, -f, -l or .pdf, so we limit the number of files and don't investigate images at this stage
            // wildcard usage requires "*" before "-"
            FileFilter fileFilter = new WildcardFileFilter(new String[] { "*-l", "*-p", "*-f", "*.pdf" });
            File[] files = new File(targetFilePath).listFiles(fileFilter);
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    File f = files[i];
                    // File.lastModified() returns 0 when it cannot be read, so such files count as
                    // expired and are removed.
                    if ((now - f.lastModified()) > retentionTime) {
                        removeFileFromFileSystem(f);
                    }
                }
            }
        }

        // removes image files if their last modified date is out-dated.
        cleanImages(new File(targetFilePath + "/" + "images"), retentionTime, now);
    }

    /**
     * Checks all files in the /images directory and removes them if the retention time is out-dated.
     * 
     * @param file Will be removed from the file system. If the given file is a directory, we'll iterate over its contents.
     * @param retentionTime Time in milliseconds specifying how long an object shall remain in the cache.
     * @param now Time in milliseconds specifying the current time. Used to determine which files have expired.
     */
    private void cleanImages(File file, long retentionTime, long now) {
        // nothing to check without a file
        if (file == null) {
            return;
        }

        // check if this is a directory and loop over containing files or
        // check if this is in a "regular" file and check the remaining retention time
        if (file.isDirectory()) {
            // search in subdirectories
            for (File lFile : file.listFiles()) {
                cleanImages(lFile, retentionTime, now);
            }
        } else if (file.isFile()) {
            // now check whether the modification date of the file has expired
            if ((now - file.lastModified()) > retentionTime) {
                removeFileFromFileSystem(file);
            }
        }
    }

    /**
     * Removes the given file from the file system. Logs will only be written if loglevel is enabled for INFO.
     * 
     * @param file The file to be removed.
     */
    private void removeFileFromFileSystem(File file) {
        // Missing or read-only files are skipped. A failed delete is not reported, so the file is
        // tried again on the next run.
        if (file.exists() && file.canWrite()) {
            if (file.delete() && logger.isInfoEnabled()) {
                logger.info(String.format("File '%s' removed from file system.", file.getPath()));
            }
        }
    }
}
