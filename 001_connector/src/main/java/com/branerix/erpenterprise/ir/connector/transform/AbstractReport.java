/*
 * Base for report transformers: it holds the datafile being transformed and the shared cache of
 * datafiles, and opens named data files through the datafile's connection. For a runtime file, the
 * stream from the connection is fully LZC-decompressed into memory and replaced by a byte-array
 * stream over the result. For any other file, the connection's stream is returned unchanged. Any
 * failure is logged, the partly opened stream is closed quietly, and the failure is rethrown as an
 * IRException carrying IRMessage.FAULT and the cause's message.
 */
package com.branerix.erpenterprise.ir.connector.transform;

import com.googlecode.compress_j2me.lzc.LZCInputStream;
import com.branerix.erpenterprise.ir.connector.IRException;
import com.branerix.erpenterprise.ir.connector.IRMessage;
import com.branerix.erpenterprise.ir.connector.caching.Datafile;
import com.branerix.erpenterprise.ir.connector.caching.RetentionMap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * <code>AbstractReport</code> is a skeleton implementation of <code>IReport</code>.
 *
 */
public abstract class AbstractReport implements IReport
{
    private static Logger logger = Logger.getLogger(AbstractReport.class);
    protected final Datafile dataFile;
    protected final RetentionMap<String, Datafile> dataFileCache;

    public AbstractReport(final Datafile dataFile, final RetentionMap<String, Datafile> dataFileCache)
    {
        this.dataFile = dataFile;
        this.dataFileCache = dataFileCache;
    }

    
    public InputStream getInputStream(final String dataFileName) throws IRException
    {
        InputStream is = null;
        try
        {
            final boolean isRuntimeFile = dataFile.isRuntimeFile();
            is = dataFile.getConnection().openForRead(dataFileName, !isRuntimeFile);
            if (isRuntimeFile)
            {
                final ByteArrayOutputStream os = new ByteArrayOutputStream();
                // The whole decompressed file is held in memory. The connection stream is closed
                // right after, so only the in-memory copy remains open.
                LZCInputStream.uncompress(is, os);
                is.close();
                is = new ByteArrayInputStream(os.toByteArray());
                if (logger.isInfoEnabled())
                    logger.info(String.format("Subreport file '%s' decompressed.", dataFileName));
            }
        }
        catch (final Exception ex)
        {
            logger.error(String.format("Unable to open input stream '%s'", dataFileName), ex);
            // is is still null if openForRead itself failed, and it may be the half-read
            // connection stream if decompression failed.
            IOUtils.closeQuietly(is);
            throw new IRException(IRMessage.FAULT, ex.getMessage());
        }

        // The caller owns the returned stream and must close it.
        return is;
    }
}
