package com.branerix.erpenterprise.ir.connector.images;

import com.branerix.erpenterprise.ir.connector.caching.RetentionMap;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Contains the cached images for the most recently used images and session
 * stored data.
 */
public class ImageCacheEntry {

    /** The logger instance */
    private static Logger logger = Logger.getLogger(ImageCacheEntry.class);

    /** The cache for all most recently used images */
    private final RetentionMap<String, CachedImage> imageCache = new RetentionMap<String, CachedImage>();

    /** The sensitivity labels, indexed by name */
    private final Map<String, SensitivityLabel> sensitivyLabels = new HashMap<String, SensitivityLabel>();

    /**
     * Returns all sensitivity labels, indexed by the sensitivity label name
     * 
     * @return The map of sensitivity labels
     */
    public Map<String, SensitivityLabel> getSensitivyLabels() {
        // Returns the live HashMap, not a copy, so callers add and remove labels directly. It is
        // not synchronized.
        return sensitivyLabels;
    }

    /**
     * Retrieves the cached image for an image name
     * 
     * @param fileName
     *            The image name
     * @return String, The image URL or null if not found
     */
    public String getImage(String fileName) {

        // Null when no entry is held for the name.
        CachedImage ci = imageCache.get(fileName);

        return ci != null ? ci.getImageURL() : null;
    }

    /**
     * Insert an image in the cache
     * 
     * @param fileName
     *            The name of the file
     * @param url
     *            The URL for this file
     * @param imageFullPath
     *            The full path of the file
     */
    public void putImage(String fileName, String url, String imageFullPath) {
        // A new CachedImage is created each time, so its last-retrieval timestamp starts at 0 even
        // if the name was cached before. The log names the URL, not the file name.
        imageCache.put(fileName, new CachedImage(fileName, url, imageFullPath));
        if(logger.isInfoEnabled()) {
            logger.info(String.format("Image '%s' stored in the image cache.", url));
        }
    }

    /**
     * Fetch an array with all currently cached images
     * 
     * @return CachedImage[] an array with all cached images
     */
    public CachedImage[] getAllImages() {
        // Returns a new array that later cache changes do not affect.
        return imageCache.values().toArray(new CachedImage[imageCache.size()]);
    }
    
    /**
     * Removes an image from the cache.
     * 
     * @param fileName
     *            The name of the file in which the image is stored
     */
    public void removeImage(String fileName) {
        // Logged even when no entry existed for the name.
        imageCache.remove(fileName);
        if(logger.isInfoEnabled()) {
            logger.info(String.format("Image file '%s' removed from cache.", fileName));
        }
    }
}
