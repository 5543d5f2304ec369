/*
 * Describes the icon for one enum value. The constructor names the cached file
 * "3_<domain>_<value>". executeDllCall asks the image DLL's GetEnumIcon for that domain and value
 * and returns the DLL's string result. There is no fallback call, so errors from the call
 * propagate to the caller.
 */
package com.branerix.erpenterprise.ir.connector.images;

import com.branerix.erpenterprise.ir.connector.caching.Datafile;
import com.branerix.erpln.jca.dllclient.BaanDLLCall;
import com.branerix.erpln.jca.dllclient.BaanDLLCallException;
import com.branerix.erpln.jca.dllclient.Parameter;

/**
 * @invisible
 * Represents an enum file.
 */
public class EnumFile extends AbstractImageDescriptor {

    /**
     * The enum domain.
     */
    private final String enumDomain;
    /**
     * The enum value.
     */
    private final int enumValue;

    private static final String METHOD_NAME = "GetEnumIcon";

    private static final String FILENAME_PREFIX = "3";

    /**
     * Creates a new instance.
     * 
     * @param dataFile
     *            The datafile info.
     * @param domain
     *            The enum domain.
     * @param value
     *            The enum value.
     */
    public EnumFile(Datafile dataFile, String domain, int value) {
        super(dataFile);

        enumDomain = domain;
        enumValue = value;

        // The domain and value go into the file name unchanged, so domain "x" with value 2 gives
        // "3_x_2".
        this.setImageFileName(FILENAME_PREFIX + FILENAME_SEPARATOR + domain + FILENAME_SEPARATOR + value);
    }

    /**
     * (non-Javadoc)
     * @see com.branerix.erpenterprise.ir.connector.images.AbstractImageDescriptor#executeDllCall()
     */
    @Override
    public String executeDllCall() throws BaanDLLCallException {
        BaanDLLCall call = new BaanDLLCall();
        call.attachConnection(super.connection);

        call.setDLL(LIBRARY_NAME);
        call.setFunction(METHOD_NAME);

        Parameter enumDomainParameter = new Parameter("domain", "in");
        enumDomainParameter.setType("string");
        enumDomainParameter.setValue(enumDomain);

        Parameter enumValueParameter = new Parameter("value", "in");
        enumValueParameter.setType("i8");
        // The int value is widened to long for the i8 parameter. Domain and value are passed in
        // that order.
        enumValueParameter.setValue(Long.valueOf(enumValue).longValue());

        call.setParameters(new Parameter[] { enumDomainParameter, enumValueParameter });

        call.execute();
        return call.getReturnStringValue();
    }

}
