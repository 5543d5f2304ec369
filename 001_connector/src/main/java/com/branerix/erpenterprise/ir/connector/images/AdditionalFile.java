package com.branerix.erpenterprise.ir.connector.images;

import com.branerix.erpenterprise.ir.connector.caching.Datafile;
import com.branerix.erpln.jca.dllclient.BaanDLLCall;
import com.branerix.erpln.jca.dllclient.BaanDLLCallException;
import com.branerix.erpln.jca.dllclient.Parameter;

/**
 * Class that contains an implementation to get an application image from an additional file on Baan.
 * 
 *
 */
public class AdditionalFile extends AbstractImageDescriptor {

    private static final String METHOD_NAME = "GetImage";

    /**
     * The numeric prefix keeps names from different descriptor kinds apart ("2" application image,
     * "4" additional file, "5" barcode).
     */
    private static final String FILENAME_PREFIX = "4";

    private final String packageCode;
    private final String moduleCode;
    private final String additionalFile;

    /**
     * Constructor
     * 
     * @param dataFile Identifies the file to which this image is related, and holds the calling context to the DLL
     * @param packageCode Identifies the code of a Application package
     * @param moduleCode Identifies a module code inside the package
     * @param additionalFile Identifies an additional file code within the module
     */
    public AdditionalFile(Datafile dataFile, String packageCode, String moduleCode, String additionalFile) {
        super(dataFile);
        this.packageCode = packageCode;
        this.moduleCode = moduleCode;
        this.additionalFile = additionalFile;
        // Example: package "tc", module "ibd" and file "x/y" give "4_tc_ibd_x%2F%y".
        setImageFileName(FILENAME_PREFIX + "_" + replaceIllegalCharacters(packageCode) + "_" + replaceIllegalCharacters(moduleCode) + "_"
                + replaceIllegalCharacters(additionalFile));
    }

    @Override
    public String executeDllCall() throws BaanDLLCallException {
        BaanDLLCall call = new BaanDLLCall();
        call.attachConnection(connection);
        call.setDLL("ottrpidllimage");
        call.setFunction(METHOD_NAME);

        Parameter packageParameter = new Parameter("package", "in");
        packageParameter.setType("string");
        packageParameter.setValue(packageCode);

        Parameter moduleParameter = new Parameter("module", "in");
        moduleParameter.setType("string");
        moduleParameter.setValue(moduleCode);

        Parameter additionalFileParameter = new Parameter("additionalFile", "in");
        additionalFileParameter.setType("string");
        additionalFileParameter.setValue(additionalFile);

        // The parameters are passed to the DLL in this order: package, module, additional file.
        call.setParameters(new Parameter[] { packageParameter, moduleParameter, additionalFileParameter });
        call.execute();

        // getImageURL expects this string to be Base64 image data; an empty result leads to
        // ERROR_GIF.
        return call.getReturnStringValue();

    }
}
