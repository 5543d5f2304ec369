package com.branerix.erpenterprise.ir.connector.images;

import com.branerix.erpenterprise.ir.connector.IRException;
import com.branerix.erpenterprise.ir.connector.IRMessage;
import com.branerix.erpenterprise.ir.connector.caching.Datafile;
import com.branerix.erpenterprise.ir.connector.connection.AbstractCustomFunctions;
import com.branerix.erpln.jca.dllclient.BaanDLLCallException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;

/**
 * 
 * Abstract class to parse information from Baan DLL via custom functions.
 * 
 *
 */
public abstract class AbstractImageDescriptor extends AbstractCustomFunctions implements
        IImageDescriptor {

    /**
     * These names are returned instead of a relative image path, so callers can tell a placeholder
     * from a real image.
     */
    public static final String ERROR_GIF = "error.gif";
    public static final String EMPTY_GIF = "empty.gif";

    // holds (static) map of illegal characters and their value
    private static Map<String, String> illegalCharacterMap = new HashMap<String, String>();

    /**
     * Set by each subclass constructor and used as the base name of the written file.
     */
    private String imageFileName;

    public AbstractImageDescriptor(Datafile dataFile) {
        super(dataFile);
    }

    /**
     * Implementation to decode the value returned by the DLL (Base64) to a bitmap, written to the provided filePath in the
     * Application directory structure. An empty DLL result returns an error image instead.
     * 
     * @param targetFilePath The file path to store the GIF file
     * @return Returns the image URL or a GIF filename indicating an error
     */
    @Override
    public String getImageURL(String targetFilePath) throws IOException, BaanDLLCallException,
            IRException {
        // set to error gif by default
        String filePath = ERROR_GIF;

        String value = executeDllCall();

        // A null or empty DLL result writes nothing and returns ERROR_GIF.
        if (value != null && !value.isEmpty()) {
            // Decode the received value to an Image
            Base64 decoder = new Base64();
            byte[] imgBytes = decoder.decode(value);

            // Get the image directory given the server name, company and package.
            String applicationPath = getApplicationPath();

            // A relative path such as "images/host/bse/pkg/2_x.gif"; it is returned to the caller,
            // which resolves it against targetFilePath.
            filePath = applicationPath + imageFileName + ".gif";

            String targetDirectory = targetFilePath + "/" + applicationPath;
            File fileDir = new File(targetDirectory);
            if (!fileDir.exists() && !fileDir.mkdirs()) {
                throw new IRException(IRMessage.CREATE_FOLDER_EXCEPTION, targetFilePath);
            }

            // write it to the image directory
            String targetFile = targetFilePath + "/" + filePath;
            File imageFile = new File(targetFile);
            // Rejects an image name whose canonical parent is not the target directory, for
            // example one containing "..".
            if (!fileDir.getCanonicalFile().equals(imageFile.getCanonicalFile().getParentFile())) {
                throw new IOException("Image file name resolves outside the image directory: " + imageFileName);
            }
            // An existing file with the same name is overwritten.
            try (FileOutputStream osf = new FileOutputStream(imageFile)) {
                osf.write(imgBytes);
                osf.flush();
            }
        }
        return filePath;
    }

    /**
     * Determines the path to use for and image bitmap.
     * 
     * @return Path to store an image
     * @throws IRException When a property value cannot be determined
     */
    public String getApplicationPath() throws IRException {
        // The path nests host name, then BSE, then package combination, so images from different
        // systems never share a folder.
        String bse = getPropertyValue("BSEConverted");
        String packageCombination = getPropertyValue("PackageCombination");
        String hostName = getPropertyValue("HostName");
        return new StringBuilder() //
                .append("images") //
                .append("/") //

                .append(hostName) //
                .append("/") //

                .append(bse) //
                .append("/") //

                .append(packageCombination) //
                .append("/").toString();
    }

    public String getImageFileName() {
        return imageFileName;
    }

    @Override
    public void setImageFileName(String imageFileName) {
        this.imageFileName = imageFileName;
    }

    /**
     * Replaces all illegal chars in of the string passed
     * 
     * @param guid The string to make legal
     * @return The string with illegal characters replaced by their escaped hex value
     */
    public static String replaceIllegalCharacters(String guid) {
        // Example: "a%b/c" becomes "a%25%b%2F%c".
        String legalGuid = guid;
        // first replace the % symbol, so no illegal characters are repeatedly replaced by the same index
        legalGuid = legalGuid.replace("%", "%25%");

        // Replacement values hold only "%", digits and A-F, none of which are in the illegal set,
        // so map iteration order does not change the result.
        for (Map.Entry<String, String> entry : getIllegalCharacterMap().entrySet()) {
            // set the key and the value
            String key = entry.getKey();
            String value = entry.getValue();
            // replace values if illegal character is found
            legalGuid = legalGuid.replace(key, value);
        }

        return legalGuid;
    }

    /**
     * Constructs the MD5Hex hash code for a filename
     * 
     * @param filename The value to hash
     */
    public static String constructHashCode(String filename) {

        // the hex output contains no illegal file name characters
        return DigestUtils.md5Hex(filename);
    }

    // static getter for illegal characters map
    private static synchronized Map<String, String> getIllegalCharacterMap() {
        // only in initial launch empty, then does nothing until launch again; synchronized, so the
        // first caller fills the map while any other waits
        if (illegalCharacterMap.isEmpty()) {
            setIllegalCharacterMap();
        }
        return illegalCharacterMap;
    }

    // static setter for illegal character map
    private static void setIllegalCharacterMap() {
        int size = "*?/&|<>$;{}\"`'".length();
        for (int i = 0; i < size; i++) {
            char ch = "*?/&|<>$;{}\"`'".charAt(i);
            // Each character maps to its uppercase hex code between percent signs, e.g. '*' (0x2A)
            // becomes "%2A%".
            illegalCharacterMap.put(String.valueOf(ch), "%" + Integer.toHexString(ch).toUpperCase() + "%");
        }
    }
}
