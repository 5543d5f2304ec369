package com.branerix.erpenterprise.ir.connector.transform;

import com.branerix.erpenterprise.ir.connector.IRException;
import com.branerix.erpenterprise.ir.connector.transform.model.Column;
import com.branerix.erpenterprise.ir.connector.transform.model.Row;

import java.io.OutputStream;
import java.net.URL;

/**
 * <code>ICognosXMLWriter</code> is an interface used to create a valid Cognos dataset XML feed.  Clients of this interface must follow the order of
 * operations used by this writer. 
 * 
 */
public interface ICognosXMLWriter
{
    /**
     * Calls must follow this order: createDataset, startMetadata, addColumn for each column,
     * endMetadata, startData, addRow for each row, endData, closeDataset.
     */
    public void createDataset(OutputStream out) throws IRException;
    public void startMetadata() throws IRException;
    public void addColumn(final Column column) throws IRException;
    public void endMetadata() throws IRException;
    public void startData() throws IRException;
    public void addRow(final Row row) throws IRException;
    public void endData() throws IRException;
    public void closeDataset() throws IRException;
    public URL getOutputFolder();
}
