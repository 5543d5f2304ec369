package com.branerix.erpenterprise.ir.connector.transform;

import com.branerix.erpenterprise.ir.connector.IRException;
import com.branerix.erpenterprise.ir.connector.IRMessage;
import com.branerix.erpenterprise.ir.connector.ResultMessage;
import com.branerix.erpenterprise.ir.connector.caching.Datafile;
import com.branerix.erpenterprise.ir.connector.caching.RetentionMap;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;

import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

/**
 * <code>RegularReport</code> transforms one data file into its field, property and label data sets
 * and caches the data file under its name.
 *
 */
public class RegularReport extends AbstractReport
{
    private static Logger logger = Logger.getLogger(RegularReport.class);

    public RegularReport(final Datafile dataFile, final RetentionMap<String, Datafile> dataFileCache)
    {
        super(dataFile, dataFileCache);
    }

    /**
     * Parses the data file with an {@link InforIRHandler} writing into the data file's output
     * folder. On failure the result is DATA_FILE_NOT_TRANSFERRED, with the cause as detail when
     * it is known.
     */
    @Override
    public ResultMessage transform()
    {
        try
        {
            try (InputStream is = getInputStream(dataFile.getOriginatingFileName()))
            {
                SAXParserFactory.newInstance().newSAXParser().parse(is, createHandler());
            }
            dataFileCache.put(dataFile.getName(), dataFile);
            if (logger.isInfoEnabled())
                logger.info(String.format("Data file '%s' transferred as '%s'.", dataFile.getOriginatingFileName(), dataFile.getName()));
            return new ResultMessage(IRMessage.OK);
        }
        catch (final Exception e)
        {
            logger.error(String.format("Unable to transfer data file '%s'", dataFile.getOriginatingFileName()), e);
            final ResultMessage resultMessage = new ResultMessage(IRMessage.DATA_FILE_NOT_TRANSFERRED, dataFile.getOriginatingFileName());
            final Exception cause = (e instanceof SAXException) ? ((SAXException) e).getException() : e;
            if (cause instanceof IRException)
                resultMessage.setDetailedMessage(new ResultMessage(((IRException) cause).getIRMessage().messageCode(), cause.getMessage()));
            return resultMessage;
        }
    }

    /**
     * @return the handler writing the data sets into the data file's output folder
     */
    protected InforIRHandler createHandler() throws MalformedURLException
    {
        return new InforIRHandler(new File(dataFile.getOutputFolder()).toURI().toURL(), dataFile);
    }
}
