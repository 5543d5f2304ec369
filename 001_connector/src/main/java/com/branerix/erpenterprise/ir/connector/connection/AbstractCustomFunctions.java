package com.branerix.erpenterprise.ir.connector.connection;

import com.branerix.erpenterprise.ir.connector.IRException;
import com.branerix.erpenterprise.ir.connector.IRMessage;
import com.branerix.erpenterprise.ir.connector.caching.Datafile;
import com.branerix.erpln.jca.ConnectionImpl;

/**
 * Base of the functions that call the ERP back-end (DLL calls) on behalf of a data file: they use
 * the data file's connection and read its properties.
 */
public abstract class AbstractCustomFunctions {

    /** The back-end connection of the data file. */
    protected final ConnectionImpl connection;

    private final Datafile dataFile;

    public AbstractCustomFunctions(Datafile dataFile) {
        this.dataFile = dataFile;
        this.connection = dataFile.getConnection();
    }

    /**
     * Returns the value of a property of the data file.
     *
     * @param name the name of the property
     * @return the value of the property
     * @throws IRException EMPTY_REPORT_PROPERTY when the property is missing or empty
     */
    public String getPropertyValue(String name) throws IRException {
        String value = dataFile.getPropertyCache().getProperties().properties.get(name);
        if (value == null || value.isEmpty()) {
            throw new IRException(IRMessage.EMPTY_REPORT_PROPERTY, name, dataFile.getName());
        }
        return value;
    }
}
