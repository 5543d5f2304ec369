package com.branerix.erpenterprise.ir.connector.images;

/**
 * @invisible Encapsulates image information.
 */
public class CachedImage {

    // Filename.
    private final String name;
    // The URL under which this image can be retrieved.
    private final String imageURL;
    // Full path of the file containing the image.
    private final String imagePath;
    // Timestamp of the last time this image was served.
    private long lastRetrievalTimeStamp = 0;

    /** Creates a new CachedImage instance */
    public CachedImage(String imageName, String url, String fullPath) {
        // The name is the key ImageCacheEntry stores this image under.
        name = imageName;
        imageURL = url;
        imagePath = fullPath;
    }

    /**
     * Returns the image name.
     * 
     * @return The image name as a String object
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the image URL.
     * 
     * @return The image URL as a String object
     */
    public String getImageURL() {
        return imageURL;
    }

    /**
     * Returns the system time this image has last been served.
     * 
     * @return The system time as a long integer
     */
    public long getLastRetrievalTimeStamp() {
        // Stays 0 until setLastRetrievalTimeStamp is first called.
        return lastRetrievalTimeStamp;
    }

    /**
     * Sets the system time this image has last been served.
     * 
     * @param timeStamp
     *            The system time as a long integer.
     */
    public void setLastRetrievalTimeStamp(long timeStamp) {
        // Not synchronized. The value is whatever clock reading the caller passes.
        lastRetrievalTimeStamp = timeStamp;
    }

    /**
     * Returns the full path of the file containing the image.
     * 
     * @return The full path of the file as a String object.
     */
    public String getImagePath() {
        return imagePath;
    }

}
