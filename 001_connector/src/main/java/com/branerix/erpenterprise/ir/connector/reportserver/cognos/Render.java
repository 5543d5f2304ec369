package com.branerix.erpenterprise.ir.connector.reportserver.cognos;

import com.cognos.developer.schemas.bibus._3.AsynchDetailReportOutput;
import com.cognos.developer.schemas.bibus._3.AsynchReply;
import com.cognos.developer.schemas.bibus._3.Option;
import com.cognos.developer.schemas.bibus._3.ParameterValue;
import com.cognos.developer.schemas.bibus._3.ParmValueItem;
import com.cognos.developer.schemas.bibus._3.RunOptionEnum;
import com.cognos.developer.schemas.bibus._3.RunOptionStringArray;
import com.cognos.developer.schemas.bibus._3.SearchPathSingleObject;
import com.cognos.developer.schemas.bibus._3.SimpleParmValueItem;
import com.branerix.erpenterprise.ir.connector.ConnectorConstants;
import com.branerix.erpenterprise.ir.connector.IRException;
import com.branerix.erpenterprise.ir.connector.IRMessage;
import com.branerix.erpenterprise.ir.connector.caching.Datafile;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Renders a report from the data sets of a data file. The report service stores the output and
 * its properties on disk and answers their key; the output is read and both files are removed.
 */
public class Render
{
	/** The supported output formats. */
	private static final String[] FORMATS = {"PDF", "HTML", "CSV", "XML"};

	/** The report parameter receiving the data sets, as file: URLs. */
	private static final String DATAFILE_PARAMETER = "p_datafile";

	/** The data set suffixes of a data file: fields, properties and labels. */
	private static final String[] DATASET_SUFFIXES = {ConnectorConstants.FIELDS_FILENAME_SUFFIX,
			ConnectorConstants.PROPERTIES_FILENAME_SUFFIX, ConnectorConstants.LABELS_FILENAME_SUFFIX};

	/** The extension of the properties file kept beside the output. */
	private static final String PROPERTIES_EXTENSION = ".properties";

	/** The property naming the output file. */
	private static final String OUTPUT_PROPERTY = "output";

	private static Logger logger = Logger.getLogger(Render.class);

	private final CognosReportServer reportServer;
	private final Datafile dataFile;
	private final String reportName;
	private final String format;

	public Render(CognosReportServer reportServer, Datafile dataFile, String reportName, String format)
	{
		this.reportServer = reportServer;
		this.dataFile = dataFile;
		this.reportName = reportName;
		this.format = format;
	}

	/**
	 * Runs the report with the data file's data sets and reads its output.
	 * 
	 * @return the rendered output
	 * @throws IRException	UNSUPPORTED_REPORT_RENDERING_FORMAT or CANNOT_RENDER_REPORT
	 */
	public byte[] executeReport() throws IRException
	{
		if (!Arrays.asList(FORMATS).contains(format))
		{
			throw new IRException(IRMessage.UNSUPPORTED_REPORT_RENDERING_FORMAT, format, String.join(", ", FORMATS));
		}

		// the data sets the transfer wrote (a data file without labels has no labels data set)
		List<ParmValueItem> dataSets = new ArrayList<ParmValueItem>();
		for (String suffix : DATASET_SUFFIXES)
		{
			File dataSet = new File(dataFile.getOutputFolder(), dataFile.getName() + suffix);
			if (dataSet.isFile())
			{
				dataSets.add(new SimpleParmValueItem(ConnectorConstants.URL_PREFIX + dataSet.getAbsolutePath()));
			}
		}
		ParameterValue parameter = new ParameterValue(DATAFILE_PARAMETER, dataSets.toArray(new ParmValueItem[dataSets.size()]));
		Option[] options = {new RunOptionStringArray(RunOptionEnum.outputFormat, new String[] {format})};

		try
		{
			AsynchReply reply = reportServer.getReportService(true).run(new SearchPathSingleObject(reportName),
					new ParameterValue[] {parameter}, options);
			String key = ((AsynchDetailReportOutput) reply.getDetails()[0]).getOutputKey();

			// the key names the properties, and they name the output
			File propertiesFile = new File(key + PROPERTIES_EXTENSION);
			Properties properties = new Properties();
			try (InputStream input = new FileInputStream(propertiesFile))
			{
				properties.load(input);
			}
			File outputFile = new File(propertiesFile.getParentFile(), properties.getProperty(OUTPUT_PROPERTY));
			byte[] output = Files.readAllBytes(outputFile.toPath());
			Files.delete(outputFile.toPath());
			Files.delete(propertiesFile.toPath());
			if (logger.isInfoEnabled())
			{
				logger.info(String.format("Report '%s' rendered as %s (%d bytes).", reportName, format, output.length));
			}
			return output;
		}
		catch (Exception e)
		{
			logger.error(String.format("Cannot render report '%s'.", reportName), e);
			throw new IRException(IRMessage.CANNOT_RENDER_REPORT, reportName);
		}
	}
}
