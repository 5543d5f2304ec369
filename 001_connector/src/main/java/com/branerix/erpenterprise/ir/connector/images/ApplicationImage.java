package com.branerix.erpenterprise.ir.connector.images;

import com.branerix.erpenterprise.ir.connector.IRException;
import com.branerix.erpenterprise.ir.connector.caching.Datafile;
import com.branerix.erpln.jca.dllclient.BaanDLLCall;
import com.branerix.erpln.jca.dllclient.BaanDLLCallException;
import com.branerix.erpln.jca.dllclient.Parameter;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Class that contains implementation to get a Baan application image via the UID.
 * 
 *
 */
public class ApplicationImage extends AbstractImageDescriptor {

    private static final String METHOD_NAME = "GetApplicationImage";
    /**
     * Prefix "2" marks application images in the file name.
     */
    private static final String FILENAME_PREFIX = "2";

    private static Logger logger = Logger.getLogger(ApplicationImage.class);

    private final String guid;

    /**
     * Constructor
     * 
     * @param dataFile Identifies the file to which this image is related, and holds the calling context to the DLL
     * @param guid Unique identifier used to retrieve Baan application image
     */
    public ApplicationImage(Datafile dataFile, String guid) {
        super(dataFile);
        this.guid = guid;
        // Example: guid "ab?c" gives "2_ab%3F%c".
        setImageFileName(FILENAME_PREFIX + "_" + replaceIllegalCharacters(guid));
    }

    @Override
    public String executeDllCall() throws BaanDLLCallException, IRException {
        BaanDLLCall call = new BaanDLLCall();
        call.attachConnection(connection);
        call.setDLL("ottrpidllimage");
        call.setFunction(METHOD_NAME);

        Parameter guidParameter = new Parameter("guid", "in");
        guidParameter.setType("string");
        guidParameter.setValue(guid);

        Parameter companyParameter = new Parameter("company", "in");
        companyParameter.setType("i8");
        // the company number property is parsed to a long for the i8 parameter
        companyParameter.setValue(Long.valueOf(getPropertyValue("CompanyNumber")).longValue());

        call.setParameters(new Parameter[] { guidParameter, companyParameter });
        call.execute();

        return call.getReturnStringValue();
    }

    @Override
    public String getImageURL(String targetFilePath) throws IOException, BaanDLLCallException, IRException {
        // default to empty gif (transparent image)
        String filePath = EMPTY_GIF;

        // A blank guid returns EMPTY_GIF without any DLL call.
        if (!guid.trim().isEmpty()) {
            try {
                filePath = super.getImageURL(targetFilePath);
                // replace error image with blank image
                if (ERROR_GIF.equals(filePath)) {
                    filePath = EMPTY_GIF;
                }
            } catch (Exception ex) {
                logger.error("Failed to get application image URL for GUID " + guid, ex);
                // return the error image on failure
                filePath = ERROR_GIF;
            }

        }
        return filePath;
    }
}
