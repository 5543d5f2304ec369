package com.branerix.erpenterprise.ir.connector.images;

import com.branerix.erpenterprise.ir.connector.IRException;
import com.branerix.erpln.jca.dllclient.BaanDLLCallException;

import java.io.IOException;

/**
 * @invisible Interface for all objects that represent an image that can be rendered in the client. 
 */
public interface IImageDescriptor {
    
    /**
     * Location of the image files.
     */
    String IMAGE_FOLDER = "images";

    /**
     * Name of the DLL used to retrieve the image descriptions.
     */
    String LIBRARY_NAME = "ottrpidllimage";

    String PATH_SEPARATOR = "/";

    /**
     * Prefixed to the type names below to form the extensions, e.g. ".gif" and ".png".
     */
    String FILE_TYPE_SEPARATOR = ".";

    /**
     * The file type for gif images.
     */
    String IMAGE_FILE_TYPE_GIF = "gif";

    String IMAGE_FILE_TYPE_PNG = "png";

    /**
     * The file extension for gif images.
     */
    String IMAGE_FILE_EXTENSION_GIF = FILE_TYPE_SEPARATOR + IMAGE_FILE_TYPE_GIF;

    String IMAGE_FILE_EXTENSION_PNG = FILE_TYPE_SEPARATOR + IMAGE_FILE_TYPE_PNG;
    
    /**
     * Separator used to separate components in image filenames.
     */
    String FILENAME_SEPARATOR = "_";
   
    /**
     * Character used to signal HEX sequences.
     */
    String HEX_SEPARATOR = "%";

    /**
     * Each character counts on its own. The escapes put a double quote and a single quote in the
     * set.
     */
    String ILLEGAL_GUID_CHARACTERS = "*?/&|<>$;{}\"`\'"; 
    
    /**
     * Gets the url for the image represented by this image instance.
     * @param contextPath The context path to use.
     * 
     * @return The url for the image represented by this image instance.
     *
     * @throws IOException
     * @throws BaanDLLCallException 
     * @throws IRException 
     */
    String getImageURL(String contextPath) throws IOException, BaanDLLCallException, IRException;

    /**
     * Execute the call to the dll. Return the dll function result.
     *
     * @return The result of the dll invocation.
     * @throws IRException 
     * @throws IOException 
     * @throws BaanDLLCallException
     */
    String executeDllCall() throws BaanDLLCallException, IRException, IOException;
    
    
    /**
     * Sets the name that is used to build the filename for an image.
     * 
     * @param imageFileName
     *        The name for the image file, is used to find the image in the
     *        cache. Cannot be <code>null</code>.
     */
    void setImageFileName(String imageFileName);

}
