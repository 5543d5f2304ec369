package com.branerix.erpenterprise.ir.connector.transform;

import com.branerix.erpenterprise.ir.connector.ConnectorConstants;
import com.branerix.erpenterprise.ir.connector.IRMessage;
import com.branerix.erpenterprise.ir.connector.ResultMessage;
import com.branerix.erpenterprise.ir.connector.caching.Datafile;
import com.branerix.erpenterprise.ir.connector.caching.RetentionMap;
import com.branerix.erpenterprise.ir.connector.images.ImageCacheEntry;
import com.branerix.erpln.jca.ConnectionImpl;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * <code>MainReport</code> transforms a main report: its own data sets are written like those of a
 * regular report, and every sub data file it names by a <code>DatafileName</code> property is
 * transferred as a regular report, cached under the file name part of that property.
 *
 */
public class MainReport extends RegularReport
{
    private final List<String> subDatafileNames = new ArrayList<String>();

    /**
     * @param imageCache the image cache of the connections; not needed here, as the sub data files
     *        share the main report's connection and so its image cache entry
     */
    public MainReport(final Datafile dataFile, final RetentionMap<String, Datafile> dataFileCache, final Map<ConnectionImpl, ImageCacheEntry> imageCache)
    {
        super(dataFile, dataFileCache);
    }

    /**
     * Transforms the main report, then each sub data file; the first failure is the result.
     */
    @Override
    public ResultMessage transform()
    {
        ResultMessage resultMessage = super.transform();
        for (final String subDatafileName : subDatafileNames)
        {
            if (resultMessage.getCode() != IRMessage.OK.messageCode())
                break;
            final Datafile subDatafile = new Datafile(new File(subDatafileName).getName(), subDatafileName, dataFile.getOutputFolder(),
                    dataFile.getConnection(), dataFile.getIrEndpoint(), dataFile.getIrCredentials());
            resultMessage = new RegularReport(subDatafile, dataFileCache).transform();
        }
        return resultMessage;
    }

    /**
     * @return a handler that also collects the values of the <code>DatafileName</code> properties
     */
    @Override
    protected InforIRHandler createHandler() throws MalformedURLException
    {
        return new InforIRHandler(new File(dataFile.getOutputFolder()).toURI().toURL(), dataFile)
        {
            private final StringBuilder value = new StringBuilder();
            private boolean datafileNameReading;

            @Override
            public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) throws SAXException
            {
                datafileNameReading = "PROPERTY".equalsIgnoreCase(qName)
                        && ConnectorConstants.DATAFILE_NAME_PROPERTY.equals(attributes.getValue("NAME"));
                value.setLength(0);
                super.startElement(uri, localName, qName, attributes);
            }

            @Override
            public void characters(final char[] ch, final int start, final int length) throws SAXException
            {
                if (datafileNameReading)
                    value.append(ch, start, length);
                super.characters(ch, start, length);
            }

            @Override
            public void endElement(final String uri, final String localName, final String qName) throws SAXException
            {
                if (datafileNameReading && value.toString().trim().length() > 0)
                    subDatafileNames.add(value.toString().trim());
                datafileNameReading = false;
                super.endElement(uri, localName, qName);
            }
        };
    }
}
