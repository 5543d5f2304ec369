/*
 * Describes the company logo image. The constructor names its cache file from the CompanyNumber
 * property. executeDllCall fetches the logo through the image DLL, first with a per-company call
 * and, if that throws, through a call without parameters. Either way it returns the DLL's string
 * result.
 */
package com.branerix.erpenterprise.ir.connector.images;

import com.branerix.erpenterprise.ir.connector.IRException;
import com.branerix.erpenterprise.ir.connector.caching.Datafile;
import com.branerix.erpln.jca.dllclient.BaanDLLCall;
import com.branerix.erpln.jca.dllclient.BaanDLLCallException;
import com.branerix.erpln.jca.dllclient.Parameter;

/**
 * @invisible Represents a company logo.
 */
public class CompanyLogo extends AbstractImageDescriptor {

    private static final String METHOD_NAME_FALLBACK = "GetCompanyLogo";

    private static final String METHOD_NAME = "GetCompanyLogoForComp";

    private static final String FILENAME_PREFIX = "0";

    private static final String FILENAME = "CompanyLogo";


    /**
     * Creates a new instance
     * 
     * @param dataFile
     *            The datafile descriptor
     */
    public CompanyLogo(Datafile dataFile) {
        super(dataFile);

        // A missing or empty CompanyNumber is replaced by "000", so the file name never contains
        // null. For example, company 100 gives "0_100_CompanyLogo".
        String compnr = dataFile.getPropertyCache().getProperties().properties.get("CompanyNumber");
        if(compnr == null || compnr.isEmpty()) {
            compnr = "000";
        }

        this.setImageFileName(FILENAME_PREFIX + FILENAME_SEPARATOR + compnr + FILENAME_SEPARATOR + FILENAME );
    }

    
    /**
     * (non-Javadoc)
     * @see com.branerix.erpenterprise.ir.connector.images.AbstractImageDescriptor#executeDllCall()
     */
    @Override
    public String executeDllCall() throws BaanDLLCallException, IRException {
        try {
            BaanDLLCall call = new BaanDLLCall();
            call.attachConnection(super.connection);

            call.setDLL(LIBRARY_NAME);
            call.setFunction(METHOD_NAME);

            Parameter companyParameter = new Parameter("company", "in");
            companyParameter.setType("i8");
            // The company number is sent as an i8. If the property is absent or not numeric,
            // Long.valueOf throws and the catch below takes the fallback path.
            companyParameter.setValue(Long.valueOf(this.getPropertyValue("CompanyNumber")).longValue());

            call.setParameters(new Parameter[] { companyParameter });

            call.execute();
            return call.getReturnStringValue();
        } catch(Exception e) 
        {
            // Fall back to GetCompanyLogo if the call to GetCompanyLogoForComp fails
            BaanDLLCall call = new BaanDLLCall();
            // Any exception from the per-company call leads here, not only an unknown function.
            // Errors from this second call are not caught and reach the caller.
            call.attachConnection(super.connection);

            call.setDLL(LIBRARY_NAME);
            call.setFunction(METHOD_NAME_FALLBACK);

            call.execute();
            return call.getReturnStringValue();
        }
        
    }
}
