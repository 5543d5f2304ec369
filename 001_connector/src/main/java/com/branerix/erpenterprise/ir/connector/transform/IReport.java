package com.branerix.erpenterprise.ir.connector.transform;

import com.branerix.erpenterprise.ir.connector.ResultMessage;

/**
 * <code>IReport</code> defines the interface for a class that will parse out and transform an IR report for use within Cognos.
 *
 */
public interface IReport
{
    /**
     * The outcome is reported through the returned ResultMessage.
     */
    public ResultMessage transform();
}
