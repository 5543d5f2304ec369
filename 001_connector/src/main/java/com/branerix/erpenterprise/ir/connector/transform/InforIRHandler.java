/*
 * SAX handler that streams an IR report XML document into three Cognos dataset files in the output
 * folder: field data (name suffix "-f"), properties ("-p") and labels ("-l"). startElement and
 * endElement dispatch element names to helpers that drive three ICognosXMLWriter instances in the
 * writer's required order: create, metadata, data, close. Character text is buffered only while
 * valueReading is set. When a value element ends, the buffered text becomes a row cell, and
 * properties and labels are also stored in the datafile's property and label caches. Column tags
 * collected under COLUMNS let later ROW children be recognised as cells. All three output streams
 * are closed at the end of REPORTS or on any failure.
 */
package com.branerix.erpenterprise.ir.connector.transform;

import com.branerix.erpenterprise.ir.connector.IRException;
import com.branerix.erpenterprise.ir.connector.IRMessage;
import com.branerix.erpenterprise.ir.connector.caching.Datafile;
import com.branerix.erpenterprise.ir.connector.caching.Label;
import com.branerix.erpenterprise.ir.connector.transform.model.CognosDatatype;
import com.branerix.erpenterprise.ir.connector.transform.model.Column;
import com.branerix.erpenterprise.ir.connector.transform.model.IRDatatype;
import com.branerix.erpenterprise.ir.connector.transform.model.Row;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <code>InforIRHandler</code> is an implementation of an XML SAX Parser.  This class parses an Infor Inforsense Report Engine
 * output file.  
 * 
 */
public class InforIRHandler extends DefaultHandler
{
	/**
	 * Enumeration used as references to all elements expected in an Infor INFORSENSE Report Engine XML document.
	 *
	 */
	enum IERElement
	{
		REPORTS("REPORTS"), REPORT("REPORT"), PROPERTIES("PROPERTIES"), PROPERTY("PROPERTY"),
		LABELS("LABELS"), LABEL("LABEL"), COLUMNS("COLUMNS"), COLUMN("COLUMN"), ROWS("ROWS"),
		ROW("ROW");


		private final String elementName;

		IERElement(final String elementName)
		{
			this.elementName = elementName;
		}

		/**
		 * Linear, case-insensitive search. An unknown name is only logged, and null is returned;
		 * both SAX callbacks then ignore that element.
		 */
		public static IERElement fromName(final String elementName)
		{
			IERElement element = null;
			for (IERElement e : IERElement.values())
			{
				if (e.getElementName().equalsIgnoreCase(elementName))
				{
					element = e;
					break;
				}
			}

			if (element == null)
				if (logger.isEnabledFor(Level.ERROR))
					logger.error("Invalid IER file.", new IllegalArgumentException("Invalid element " + elementName));

			return element;
		}

		/**
		 * @return the elementName
		 */
		public String getElementName()
		{
			return elementName;
		}
	}

	private static Logger logger = Logger.getLogger(InforIRHandler.class);
	
	// Define XML attributes that contain necessary parsing information
    private static final String COLUMN_TYPE = "TYPE";
    private static final String COLUMN_LENGTH = "DISPLENGTH";
    private static final String COLUMN_PRECISION = "PRECISION";
    private static final String COLUMN_SCALE = "SCALE";
    private static final String COLUMN_TAG = "TAG";
    private static final String NAME_ATTR = "NAME";
    private static final String LABEL_HEIGHT = "HEIGHT";
    private static final String LABEL_LENGTH = "LENGTH";
    private static final String LABEL_ORIGNAME = "ORIGNAME";   
    private static final String PROPERTY_HIDDEN = "HIDDEN";

	// Instance Variables
	private final StringBuilder temporaryElementValue = new StringBuilder();
	/**
	 * Used both as the property-cache key and as the dataset column name.
	 */
	private String currentProperty;
	/**
	 * A hidden property is still cached, but gets no column or value in the properties dataset.
	 */
	private boolean currentPropertyHidden;
	/**
	 * For PROPERTIES and LABELS, a single row collects the values of every child element. For
	 * report data, a fresh row is created for each ROW.
	 */
	private Row currentRow;
	private Column currentColumn;
	private final Datafile datafile;
	private Label currentLabel;
	/**
	 * Gates characters(), so text is collected only inside PROPERTY, LABEL and column-tag
	 * elements.
	 */
	private boolean valueReading;

	private final URL outputFolder;

	private OutputStream currentReportStream;
	private OutputStream labelsStream;
	private OutputStream propertiesStream;
	
	/**
	 * Set only when a start tag matched a column tag name. endElement uses it to know that the
	 * closing element is a cell.
	 */
	private String currentTag;
	/**
	 * columns and columnTagNames are filled side by side by startColumnElement. They stay null
	 * until the first REPORT, so tag matching is skipped before that.
	 */
	private List<Column> columns;
	private List<String> columnTagNames;
	private final ICognosXMLWriter fieldsDatasetWriter;
	private final ICognosXMLWriter propertiesDatasetWriter;
	private final ICognosXMLWriter labelsDatasetWriter;

	/**
	 * Each of the twelve entries maps to the same-named Cognos type. Any IR type not put here
	 * yields a null column type.
	 */
	static private final Map<IRDatatype,CognosDatatype> TYPE_MAPPING;
	
	// Static Constructor
	static
	{
		final Map<IRDatatype,CognosDatatype> typeMapping = new EnumMap<IRDatatype, CognosDatatype>(IRDatatype.class);
		
		typeMapping.put(IRDatatype.BOOLEAN, CognosDatatype.BOOLEAN);
		typeMapping.put(IRDatatype.BYTE, CognosDatatype.BYTE);
		typeMapping.put(IRDatatype.DATE, CognosDatatype.DATE);
		typeMapping.put(IRDatatype.DOUBLE, CognosDatatype.DOUBLE);
		typeMapping.put(IRDatatype.ENUMERATED, CognosDatatype.ENUMERATED);
		typeMapping.put(IRDatatype.FLOAT, CognosDatatype.FLOAT);
		typeMapping.put(IRDatatype.INTEGER, CognosDatatype.INTEGER);
		typeMapping.put(IRDatatype.LONG, CognosDatatype.LONG);
		typeMapping.put(IRDatatype.MULTIBYTE_STRING, CognosDatatype.MULTIBYTE_STRING);
		typeMapping.put(IRDatatype.STRING, CognosDatatype.STRING);
		typeMapping.put(IRDatatype.TEXT, CognosDatatype.TEXT);
		typeMapping.put(IRDatatype.UTC_DATE_TIME, CognosDatatype.UTC_DATE_TIME);		
		
		TYPE_MAPPING = Collections.unmodifiableMap(typeMapping);
	}
	
	/**
	 * Constructs an <code>InforIRHandler</code> instance.
	 */
	public InforIRHandler(final URL outputFolder, final Datafile datafile)
	{
		// One writer per dataset kind, because each kind is written to its own file stream.
		fieldsDatasetWriter = new StaxCognosXMLWriter(outputFolder);
		propertiesDatasetWriter = new StaxCognosXMLWriter(outputFolder);
		labelsDatasetWriter = new StaxCognosXMLWriter(outputFolder);
		this.outputFolder = outputFolder;
		this.datafile = datafile;
	}
	

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) throws SAXException
	{
		// Reset at every start tag. PROPERTY, LABEL and tag-named cells turn it back on.
		valueReading = false;
		currentTag = null;
		if (columnTagNames != null)
		{
			// Checked before the IERElement lookup, so a column tag takes priority over an element
			// of the same name and is not logged as invalid.
			if (columnTagNames.contains(qName))
			{
				valueReading = true;
				currentTag = qName;
				return;
			}
		}

		final IERElement element = IERElement.fromName(qName);
		if (element != null)
			try
			{
				switch (element)
				{
					case REPORT:
						startReportElement();
						break;
					case PROPERTIES:
						startPropertiesElement();
						break;
					case PROPERTY:
						startPropertyElement(attributes);
						break;
					case LABELS:
						startLabelsElement();
						break;
					case LABEL:
						startLabelElement(attributes);
						break;
					case COLUMNS:
						fieldsDatasetWriter.startMetadata();
						break;
					case COLUMN:
						startColumnElement(attributes);
						break;
					case ROWS:
						fieldsDatasetWriter.startData();
						break;
					case ROW:
						startRowElement();
						break;
				}
			}
			catch (IRException | RuntimeException e)
			{
				// Open output files are closed before the failure (also e.g. a non-numeric label
				// HEIGHT) is passed back to the parser as a SAXException.
				closeResources();
				throw new SAXException(e);
			}
	}


	private void startPropertiesElement() throws IRException
	{
		// Metadata stays open while PROPERTY elements follow. Each visible property adds its
		// column in endPropertyElement.
		propertiesStream = createOutputStreamForDataset(IERElement.PROPERTIES);
		propertiesDatasetWriter.createDataset(propertiesStream);
		propertiesDatasetWriter.startMetadata();
		// Passes null as the column list, unlike data rows, which get the report's columns. Values
		// are keyed by property name.
		currentRow = new Row(null);		
	}


	private void startPropertyElement(final Attributes attributes)
	{
        currentProperty = attributes.getValue(NAME_ATTR);
        final String hidden = attributes.getValue(PROPERTY_HIDDEN);
        // Parsed as Boolean, so only "true" (in any case) hides the property. A missing attribute
        // counts as visible.
        currentPropertyHidden = (hidden != null) ?  (new Boolean(hidden)).booleanValue() : false;
        
        // Text is collected even for hidden properties, because every property goes to the
        // property cache.
        valueReading = true;

        if (!currentPropertyHidden)
        {
			currentColumn = new Column();
			currentColumn.setName(currentProperty);
			currentColumn.setType(CognosDatatype.STRING);
        }
	}


			
	private void startLabelsElement() throws IRException
	{
		labelsStream = createOutputStreamForDataset(IERElement.LABELS);
		labelsDatasetWriter.createDataset(labelsStream);
		labelsDatasetWriter.startMetadata();
		currentRow = new Row(null);
	}

	private void startLabelElement(final Attributes attributes)
	{
		currentLabel = new Label();
		// ORIGNAME serves as the cache label name, the column name and the row key.
		currentLabel.setName(attributes.getValue(LABEL_ORIGNAME));
		// HEIGHT and LENGTH are required. A missing or non-numeric value throws
		// NumberFormatException, which startElement passes on as a SAXException.
		currentLabel.setHeight(new Integer(attributes.getValue(LABEL_HEIGHT)));
		currentLabel.setLength(new Integer(attributes.getValue(LABEL_LENGTH)));
		valueReading = true;

		currentColumn = new Column();
		currentColumn.setName(currentLabel.getName());
		currentColumn.setType(CognosDatatype.STRING);
	}

	private void startReportElement() throws IRException
	{
		// Every REPORT starts with empty column and tag lists. The two lists are filled in step by
		// startColumnElement. The output files of an earlier REPORT are closed before its data set
		// file is opened again.
		closeResources();
		columnTagNames = new ArrayList<String>();
		columns = new ArrayList<Column>();
		// The fields dataset is created here, but its metadata is only started when COLUMNS opens.
		currentReportStream = createOutputStreamForDataset(IERElement.REPORT);
		fieldsDatasetWriter.createDataset(currentReportStream);

	}

	private OutputStream createOutputStreamForDataset(final IERElement datasetType) throws IRException
	{
		// For example, a folder URL whose file part is "/out" and a datafile named "abc" give
		// "/out/abc-f" for a REPORT.
		final String outputFileName = outputFolder.getFile() + "/" + getOutputFilename(datasetType);
		final File file = new File(outputFileName);
		OutputStream stream;
		
		
		try
		{
			// An existing file with the same name is overwritten.
			stream = new FileOutputStream(file);
		}
		catch (FileNotFoundException e)
		{
			logger.error("Cannot create file output stream for file '" +outputFileName + "'." , e);
			// FileNotFoundException also covers a missing folder, or a directory with that name.
			throw new IRException(IRMessage.CANNOT_WRITE_COGNOS_XML, outputFileName);
		}
		
		return stream;
	}


	private void startColumnElement(final Attributes attributes)
	{
		currentColumn = new Column();
		final String columnName = attributes.getValue(NAME_ATTR);
		currentColumn.setName(columnName);
		final String irTagName = attributes.getValue(COLUMN_TAG);
		currentColumn.setIRName(irTagName);
		final String columnType = attributes.getValue(COLUMN_TYPE);
		currentColumn.setType(TYPE_MAPPING.get(IRDatatype.fromValue(columnType)));
		
		final String columnLength = attributes.getValue(COLUMN_LENGTH);
		// Length, precision and scale are optional. A present but non-numeric value throws
		// NumberFormatException, which startElement wraps in a SAXException.
		if (columnLength != null)
			currentColumn.setLength(new Integer(columnLength));
		
		final String precision = attributes.getValue(COLUMN_PRECISION);
		if (precision != null)
			currentColumn.setPrecision(new Integer(precision));
		
		final String scale = attributes.getValue(COLUMN_SCALE);
		if (scale != null)
			currentColumn.setScale(new Integer(scale));

		// Registers the tag so that ROW children with this name are read as cell values. Both
		// lists keep declaration order.
		columnTagNames.add(irTagName);
		columns.add(currentColumn);		
	}

	private void startRowElement()
	{
		currentRow = new Row(columns);
	}
	
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void endElement(final String uri, final String localName, final String qName) throws SAXException
	{
		if (currentTag != null)
		{
			// The cell text goes through getColumnValue for date conversion and is stored under
			// the tag name.
			currentRow.addValue(currentTag, getColumnValue());
			currentTag = null;
            valueReading = false;
            // Cleared so the next cell starts from empty text.
            temporaryElementValue.setLength(0);            
			return;
		}
		final IERElement element = IERElement.fromName(qName);
		if (element != null)
			try
			{
				switch (element)
				{
					case REPORT:
						// Finishes the fields dataset. The stream itself is closed by
						// closeResources at the next REPORT or at the end of REPORTS.
						fieldsDatasetWriter.closeDataset();
						break;
					case PROPERTIES:
						endPropertiesElement();
						break;
					case PROPERTY:
						endPropertyElement();
						break;
					case LABELS:
						endLabelsElement();
						break;
					case LABEL:
						endLabelElement();
						break;
					case COLUMNS:
						fieldsDatasetWriter.endMetadata();
						break;
					case COLUMN:
						endColumnElement();
						break;
					case ROWS:
						fieldsDatasetWriter.endData();
						break;
					case ROW:
						endRowElement();
						break;
					case REPORTS:
						// Closes all three streams once the whole document has been read.
						closeResources();
						break;
				}
			}
			catch (IRException e)
			{
				closeResources();
				throw new SAXException(e);
			}
	}

	/**
	 * Uses the first column whose IR name matches currentTag case-insensitively. DATE and
	 * UTC_DATE_TIME values go through LNDate. Any other type, or no matching column, keeps the raw
	 * text. For example, the DATE value "719164" is 1 day after 719163, giving
	 * "1970-01-02T00:00:00", while "0" gives "".
	 */
	private String getColumnValue()
	{
		String columnValue = temporaryElementValue.toString();
		for (Column column : columns)
		{
			if (!column.getIRName().equalsIgnoreCase(currentTag))
				continue;
			
			switch (column.getType())
			{
				case UTC_DATE_TIME:
					columnValue = new LNDate(temporaryElementValue.toString()).convertUTCToCognosFormat();
					break;
				case DATE:
					columnValue = new LNDate(temporaryElementValue.toString()).convertDateToCognosFormat();
					break;
				default:
					columnValue = temporaryElementValue.toString();
					break;
			}
			
			break;
		}
		return columnValue;
	}

	private void endPropertiesElement() throws IRException
	{
		// Metadata closes only after every property column has been added. Then the single row
		// holding all visible values is written between startData and endData.
		propertiesDatasetWriter.endMetadata();
		propertiesDatasetWriter.startData();
		propertiesDatasetWriter.addRow(currentRow);
		currentRow = null;
		propertiesDatasetWriter.endData();
		propertiesDatasetWriter.closeDataset();
	}

	private void endPropertyElement() throws IRException
	{
		valueReading = false;
		// Every property, hidden or not, is cached with its raw text.
		datafile.getPropertyCache().addProperty(currentProperty, temporaryElementValue.toString());
		if (!currentPropertyHidden)
		{
			propertiesDatasetWriter.addColumn(currentColumn);
			currentColumn = null;
			currentRow.addValue(currentProperty, temporaryElementValue
					.toString());
		}
		// Cleared after caching so the next property's text does not append to this one.
		temporaryElementValue.setLength(0);
	}
	
	private void endLabelsElement() throws IRException
	{
		labelsDatasetWriter.endMetadata();
		labelsDatasetWriter.startData();
		labelsDatasetWriter.addRow(currentRow);
		currentRow = null;
		labelsDatasetWriter.endData();
		labelsDatasetWriter.closeDataset();
	}

	private void endLabelElement() throws IRException
	{
		valueReading = false;
		currentLabel.setValue(temporaryElementValue.toString());
		// Every LABEL is cached, but only the first label with a given name gets a dataset column
		// and value. For example, two labels named "x" yield one column "x" holding the first
		// value.
		datafile.getLabelCache().addLabel(currentLabel);
		if (!currentRow.hasValueForColumn(currentLabel.getName()))
		{
			labelsDatasetWriter.addColumn(currentColumn);
			currentRow.addValue(currentLabel.getName(), temporaryElementValue
					.toString());
		}
		// Dropped on both paths so that a duplicate's column is never reused.
		currentColumn = null;
		temporaryElementValue.setLength(0);
	}


	private void endRowElement() throws IRException
	{
		// The row is written when ROW closes, after all of its cells have been added.
		fieldsDatasetWriter.addRow(currentRow);
		currentRow = null;
	}

	private void endColumnElement() throws IRException
	{
		fieldsDatasetWriter.addColumn(currentColumn);
		currentColumn = null;
	}
	
	/**
	 * A document that can't be parsed further closes the open output files before the parser
	 * throws.
	 */
	@Override
	public void fatalError(final SAXParseException e) throws SAXException
	{
		closeResources();
		throw e;
	}

	/**
	 * SAX may deliver one text node in several chunks, so the chunks are appended rather than
	 * assigned.
	 */
	public void characters(final char ch[], final int start, final int length) throws SAXException
	{
		if (valueReading)
		{
			temporaryElementValue.append(ch, start, length);			
		}
		
		super.characters(ch, start, length);
	}
	
	/**
	 * Only REPORT, PROPERTIES and LABELS are passed in. Any other kind would get the bare datafile
	 * name.
	 */
	private String getOutputFilename(final IERElement outputKind)
	{
		String filename = datafile.getName();
		
		switch (outputKind)
		{
			case REPORT:
				filename += "-f";
				break;
			case PROPERTIES:
				filename += "-p";
				break;
			case LABELS:
				filename += "-l";
				break;
			default:
				break;
		}
		
		
		return filename;
	}

    /**
     * Streams are not set to null after closing, so one stream may be closed again later, for
     * example at REPORTS after an error. Under the Closeable contract, a second close has no
     * effect.
     */
    private void closeResources()
    {
        try
        {
            if (currentReportStream != null)
                currentReportStream.close();

            if (labelsStream != null)
                labelsStream.close();

            if (propertiesStream != null)
                propertiesStream.close();
        }
        catch (final IOException ignore)
        {
        }
    }
}
