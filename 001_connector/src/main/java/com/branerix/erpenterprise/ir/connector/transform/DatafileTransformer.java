/*
 * Transforms one datafile by choosing a report implementation: main reports go to MainReport,
 * which also receives the image cache, and all other datafiles go to RegularReport. Any Exception
 * thrown by either is caught and turned into a DATA_FILE_NOT_TRANSFERRED result that names the
 * originating file. Because of this, callers receive a ResultMessage for both success and failure
 * instead of an exception.
 */
package com.branerix.erpenterprise.ir.connector.transform;

import com.branerix.erpenterprise.ir.connector.IRMessage;
import com.branerix.erpenterprise.ir.connector.ResultMessage;
import com.branerix.erpenterprise.ir.connector.caching.Datafile;
import com.branerix.erpenterprise.ir.connector.caching.RetentionMap;
import com.branerix.erpenterprise.ir.connector.images.ImageCacheEntry;
import com.branerix.erpln.jca.ConnectionImpl;

import java.util.Map;

import org.apache.log4j.Logger;

public class DatafileTransformer 
{
    private static Logger logger = Logger.getLogger(DatafileTransformer.class);
    
    private final Datafile datafile;
    private final RetentionMap<String, Datafile> dataFileCache;
    /**
     * Keyed by connection and passed only to MainReport.
     */
    private final Map<ConnectionImpl, ImageCacheEntry> imageCache;

    public DatafileTransformer(final Datafile datafile, final RetentionMap<String, Datafile> dataFileCache, final Map<ConnectionImpl, ImageCacheEntry> imageCache)
    {
        this.datafile = datafile;
        this.dataFileCache = dataFileCache;
        this.imageCache = imageCache;
    }
    
    public ResultMessage transform()
    {
        // Read before the try so the name is still available for the failure result if the
        // transformation throws.
        final String origFile = datafile.getOriginatingFileName();
                
        ResultMessage resultMessage;
        try
        {

            if (datafile.isMainReport())
            {
                resultMessage = new MainReport(datafile, dataFileCache, imageCache).transform();
            } else
            {
                resultMessage = new RegularReport(datafile, dataFileCache).transform();
            }
                
        } catch (final Exception e)
        {
            resultMessage = new ResultMessage(IRMessage.DATA_FILE_NOT_TRANSFERRED, origFile);
            // The message description is used as a format string, with the originating file name
            // filled in for the log.
            logger.error(String.format(resultMessage.getDescription(), origFile), e);
        }

        return resultMessage;
    }


}
