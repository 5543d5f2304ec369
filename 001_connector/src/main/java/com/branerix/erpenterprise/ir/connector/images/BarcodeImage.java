package com.branerix.erpenterprise.ir.connector.images;

import com.branerix.erpenterprise.ir.connector.IRException;
import com.branerix.erpenterprise.ir.connector.IRMessage;
import com.branerix.erpenterprise.ir.connector.caching.Datafile;
import com.branerix.erpln.jca.dllclient.BaanDLLCallException;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 * This class holds the implementation to render barcode image descriptors
 * 
 *
 */
public class BarcodeImage extends AbstractImageDescriptor {

    /**
     * Prefix "5" marks barcode images in the file name.
     */
    private static final String FILENAME_PREFIX = "5";

    // known parameter keys
    public static final String BARTYPE = "barType";
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";
    public static final String FILETYPE = "fileType";
    public static final String FONTSIZE = "fontSize";
    public static final String FONTFAMILY = "fontFamily";
    public static final String FIT = "fit";
    public static final String TOPMARGIN = "topMargin";
    public static final String LEFTMARGIN = "leftMargin";

    // list of supported filetypes
    private static final String JPG = "jpg";
    private static final String PNG = "png";
    private static final String DEFAULT_FILETYPE = PNG;

    // translation map from the barcode type names accepted in IR to the type codes used by the barcode factory
    private static final Map<String, Integer> TYPES = new HashMap<String, Integer>() {
        private static final long serialVersionUID = -5018979056472423799L;

        {
            put("BAR39", 0);
            put("BAR39EXT", 1);
            put("CODE93", 9);
            put("CODE11", 3);
            put("CODABAR", 4);
            put("CODE93EXT", 14);
            put("CODE128", 13);
            put("EAN13", 10);
            put("EAN8", 11);
            put("EAN128", 16);
            put("INTERLEAVED25", 2);
            put("POSTNET", 15);
            put("UPCA", 6);
            put("UPCE", 12);
            put("PDF417", 30);
            put("QRCODE", BarcodeImageFactory.QRCODE);
            put("DATAMATRIX", 31);
            put("AZTECCODE", BarcodeImageFactory.AZTECCODE);
        }
    };

    private final String value;
    private final Map<String, String> parameters = new HashMap<String, String>();

    /**
     * Constructor
     * 
     * @param dataFile The relevant data file object to use as a file name
     * @param value Value to print in the barcode
     * @param parameters parameters for how to print the barcode
     */
    public BarcodeImage(Datafile dataFile, String value, String parameters) {
        super(dataFile);
        this.value = value;
        setParameterMap(parameters);

        // constructs the hashed file name using the value and the parameter attributes
        String hashedFilename = constructHashCode(this.value + parameters);
        setImageFileName(FILENAME_PREFIX + "_" + hashedFilename);
    }

    @Override
    public String executeDllCall() throws BaanDLLCallException, IOException,
            IRException {
        // no DLL call is needed, the barcode is generated locally
        return StringUtils.EMPTY;
    }

    @Override
    public String getImageURL(String targetFilePath) throws IOException, BaanDLLCallException, IRException {
        // The parameter value keeps its case, so fileType "PNG" yields a ".PNG" extension.
        String fileType = getParameterValue(FILETYPE);
        // will throw exceptions, stop execution, at first missing mandatory parameter
        validateParameters();

        // set file type to default for empty entry
        if (StringUtils.isEmpty(fileType)) {
            fileType = DEFAULT_FILETYPE;
        }

        // only jpg and png are supported, any other value leads to an exception
        if (!fileType.equalsIgnoreCase(JPG) && !fileType.equalsIgnoreCase(PNG)) {
            throw new IRException(IRMessage.NOT_SUPPORTED_FILETYPE, fileType);
        }

        // retrieve application path specific to connected system
        String applicationPath = getApplicationPath();
        // construct the file name including its relative path
        String filePath = applicationPath + getImageFileName() + "." + fileType;
        // construct the protected directory and filename for it
        String targetDirectory = targetFilePath + "/" + applicationPath;
        File fileDir = new File(targetDirectory);
        // ensure the directory is where it should be
        if (!fileDir.exists() && !fileDir.mkdirs()) {
            throw new IRException(IRMessage.CREATE_FOLDER_EXCEPTION, targetFilePath);
        }

        // A file already at this path is replaced only if BarcodeImageFactory overwrites it.
        String targetFile = targetFilePath + "/" + filePath;
        BarcodeImageFactory bif;

        try {
            // creates the barcode supporting object, uses the mapping table (local static map) to translate
            // the IR accepted type into a barcode type code.
            bif = new BarcodeImageFactory(TYPES.get(getParameterValue(BARTYPE)), value, parameters, targetFile, fileType);

            bif.createBarcode();
        } catch (NullPointerException ex) {
            // an unknown barcode type yields no entry in the TYPES map
            throw new IRException(IRMessage.NOT_SUPPORTED_BARCODE, getParameterValue(BARTYPE));
        }

        // return the local file name including the relative path
        return filePath;
    }

    /**
     * Checks for all parameters that are required to be non-empty and non-null
     * 
     * @throws IRException On triggered rule violation
     */
    private void validateParameters() throws IRException {

        // check for missing or incorrect height
        if (parameters.containsKey(HEIGHT) && NumberUtils.toInt(parameters.get(HEIGHT)) != 0) {
            // check for missing or incorrect width
            if (parameters.containsKey(WIDTH) && NumberUtils.toInt(parameters.get(WIDTH)) != 0) {
                // all mandatory parameters present
            } else {
                throw new IRException(IRMessage.MISSING_MANDATORY_PARAMETER, WIDTH);
            }
        } else {
            throw new IRException(IRMessage.MISSING_MANDATORY_PARAMETER, HEIGHT);
        }
    }

    /**
     * Builds a string map of the parameters to generate barcode
     * 
     * @param parameters semi-colon delimited string holding key-value pairs, key and value are separated by a = character
     */
    private void setParameterMap(String parameters) {
        // The delimiters are regex character classes because String.split takes a regular
        // expression.
        final String pairDelim = "[;]";
        final String keyValueDelim = "[=]";

        // split into key-value pairs
        String[] tokens = parameters.split(pairDelim);

        // split into separate key and value, store in our parameter map
        for (int i = 0; i < tokens.length; i++) {
            String[] keyValuePair = tokens[i].split(keyValueDelim);
            // Keys and values are trimmed, and a repeated key keeps its last value. For "a=b=c"
            // only "b" is stored. A token without a value, such as "height=" or the empty token
            // of a doubled ";", is passed over.
            if (keyValuePair.length > 1) {
                this.parameters.put(keyValuePair[0].trim(), keyValuePair[1].trim());
            }
        }
    }

    /**
     * Returns the value for the given parameter key. If null, or not found, empty string is returned.
     * 
     * @param key Key to look up value for in parameter map
     * @return Non-null value associated with the key or an empty string
     */
    private String getParameterValue(String key) {
        String param = parameters.get(key);
        // Absent keys read as "", which StringUtils.isEmpty treats as no file type.
        return param != null ? param : "";
    }
}
