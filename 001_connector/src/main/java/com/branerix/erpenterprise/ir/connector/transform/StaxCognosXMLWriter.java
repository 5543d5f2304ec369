package com.branerix.erpenterprise.ir.connector.transform;

import com.branerix.erpenterprise.ir.connector.IRException;
import com.branerix.erpenterprise.ir.connector.IRMessage;
import com.branerix.erpenterprise.ir.connector.transform.model.Column;
import com.branerix.erpenterprise.ir.connector.transform.model.Row;

import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.EndDocument;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartDocument;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.apache.log4j.Logger;

/**
 * Implementation of {@link ICognosXMLWriter} which uses StAX API to
 * generate the output Cognos XML.
 * 
 * This implementation writes the Cognos XML document directly
 * to the output stream (no temporary file is used).
 */
public class StaxCognosXMLWriter implements ICognosXMLWriter {

	/**
	 * These three messages are only logged. Callers always receive CANNOT_WRITE_COGNOS_XML with
	 * the output folder.
	 */
	private static final String CANNOT_WRITE_DATA = "Cannot write data to STAX Cognos XML writer.";
	private static final String CANNOT_CLOSE = "Cannot close Cognos XML report.";
	private static final String CANNOT_WRITE_METADATA = "Cannot write metadata to STAX Cognos XML writer.";

	/** The number of tabs used to indent nested xml elements. */
	private static final int NR_TABS = 3;
	/** The xml event factory. */
	private static final XMLEventFactory EVENTFACTORY = XMLEventFactory
			.newInstance();
	/** The output factory from which the {@link XMLEventWriter} will be created. */
	private static final XMLOutputFactory OUTPUTFACTORY = XMLOutputFactory
			.newInstance();
	/** Xml event used for line breaks. */
	private static final XMLEvent END = EVENTFACTORY.createIgnorableSpace("\n");
	/** Xml event used for tabs. */
	private static final XMLEvent TAB = EVENTFACTORY.createIgnorableSpace("\t");

	/** XML default namespace attribute. */
	private static final String NAMESPACE_ATTR = "xmlns";
	/** Name of the default namespace used in Cognos xml documents. Actually it is a URL. */
	private static final String COGNOS_NAMESPACE_NAME = "http://developer.cognos.com/schemas/xmldata/1/";
	/** The first auxiliary namespace used by Cognos. Mapped to http://www.w3.org/2001/XMLSchema-instance.*/
	private static final XMLEvent SCHEMA_NAMESPACE = EVENTFACTORY
			.createNamespace("xs",
					"http://www.w3.org/2001/XMLSchema-instance");

	/** All auxiliary namespaces used by Cognos. */
	private static final List<XMLEvent> NAMESPACES = Arrays
			.asList(SCHEMA_NAMESPACE);

	/** The xml document encoding. **/
	private static final String ENCODING = "utf-8";
	/** The name of the tag that represents a Cognos xml dataset. */
	private static final String DATASET_TAG = "dataset";
	/** The name of the tag that represents the dataset metadata. */
	private static final String METADATA_TAG = "metadata";
	/** The tag used for a field metadata. */
	private static final String ITEM_TAG = "item";
	/** The name of the attribute used for a field in metadata. */
	private static final String ITEM_NAME_ATTR = "name";
	/** The name of the attribute used for a field type in metadata. */
	private static final String ITEM_TYPE_ATTR = "type";
	/** The name of the attribute used for a field length in metadata. */
	private static final String ITEM_LENGTH_ATTR = "length";
	/** The name of the attribute used for a field precision in metadata. */
	private static final String ITEM_PRECISION_ATTR = "precision";
	/** The name of the attribute used for a field scale in metadata. */
	private static final String ITEM_SCALE_ATTR = "scale";
	/** The tag used for the data part of the document. */
	private static final String DATA_TAG = "data";
	/** The tag used for a dataset row. */
	private static final String ROW_TAG = "row";
	/** The tag used for a value for a row and a column. */
	private static final String VALUE_TAG = "value";

	/** The logger used while writing xml documents. */
	private static Logger logger = Logger.getLogger(StaxCognosXMLWriter.class);

	/** The event writer used to write data to the xml document. */
	private XMLEventWriter eventWriter;
	/** The stream which is used to write the Xml document. **/
	private OutputStream currentStream;
	/** Folder where the report will be saved. **/
	private final URL outputFolder;

	/**
	 * Default constructor.
	 * 
	 * @param outputFolder
	 *            the output folder for the Cognos report.
	 */
	public StaxCognosXMLWriter(URL outputFolder) {
		super();
		this.outputFolder = outputFolder;
	}

	/** {@inheritDoc} */
	@Override
	public void createDataset(OutputStream outputStream) throws IRException {
		// The stream is kept so getCurrentReportStream can return it. The writer never closes it,
		// so the caller owns it.
		currentStream = outputStream;

		try {
			// The bytes are encoded with the encoding passed here, for the whole document.
			eventWriter = OUTPUTFACTORY.createXMLEventWriter(currentStream,
					ENCODING);
			initializeDocument();
		} catch (XMLStreamException e) {
			// Every failure path closes the event writer, so an instance cannot be reused after it
			// throws an IRException.
			closeResources();
			logger.error("Cannot create STAX Cognos XML writer.", e);
			throw new IRException(IRMessage.CANNOT_WRITE_COGNOS_XML,
					getOutputFolder().toString());
		}
	}

	/**
	 * Adds the starting tags to the xml document.
	 * 
	 * @throws XMLStreamException
	 */
	private void initializeDocument() throws XMLStreamException {
		StartDocument startDocument = EVENTFACTORY.createStartDocument();
		eventWriter.add(startDocument);
		// setDefaultNamespace only binds the default namespace in the writer's context and writes
		// no declaration. The explicit xmlns attribute below is what puts it into the output.
		eventWriter.setDefaultNamespace(COGNOS_NAMESPACE_NAME);
		eventWriter.add(END);

		// write dataset start tag
		List<XMLEvent> attributes = new ArrayList<>();
		attributes.add(EVENTFACTORY.createAttribute(NAMESPACE_ATTR,
				COGNOS_NAMESPACE_NAME));
		// The dataset element stays open until closeDataset. Expected call order is createDataset,
		// startMetadata, addColumn for each column, endMetadata, startData, addRow for each row,
		// endData, closeDataset.
		createStartTag(DATASET_TAG, attributes, NAMESPACES, 0, true);
	}

	/** {@inheritDoc} */
	@Override
	public void startMetadata() throws IRException {
		try {
			createStartTag(METADATA_TAG, null, null, 1, true);
		} catch (XMLStreamException e) {
			closeResources();
			logger.error(CANNOT_WRITE_METADATA, e);
			throw new IRException(IRMessage.CANNOT_WRITE_COGNOS_XML,
					getOutputFolder().toString());
		}
	}

	/** {@inheritDoc} */
	@Override
	public void addColumn(Column column) throws IRException {
		try {
			List<XMLEvent> attributes = new ArrayList<>();
			attributes.add(EVENTFACTORY.createAttribute(ITEM_NAME_ATTR, column
					.getName()));
			attributes.add(EVENTFACTORY.createAttribute(ITEM_TYPE_ATTR, column
					.getType().typeName()));
			if (column.getLength() != null) {
				attributes.add(EVENTFACTORY.createAttribute(ITEM_LENGTH_ATTR,
						column.getLength().toString()));
			}
			if (column.getPrecision() != null) {
				attributes
						.add(EVENTFACTORY.createAttribute(ITEM_PRECISION_ATTR,
								column.getPrecision().toString()));
			}
			if (column.getScale() != null) {
				attributes.add(EVENTFACTORY.createAttribute(ITEM_SCALE_ATTR,
						column.getScale().toString()));
			}
			// An empty string rather than null means a Characters event is still added between the
			// item start and end tags.
			createSingleLineElement(ITEM_TAG, attributes, null, 3, "");
			// Flushing after each column and row pushes output to the stream as it is produced
			// rather than holding it until the end.
			eventWriter.flush();
		} catch (XMLStreamException e) {
			closeResources();
			logger.error("Cannot write column to STAX Cognos XML writer.", e);
			throw new IRException(IRMessage.CANNOT_WRITE_COGNOS_XML,
					getOutputFolder().toString());
		}
	}

	/** {@inheritDoc} */
	@Override
	public void endMetadata() throws IRException {
		try {
			createEndTag(METADATA_TAG, 1, true);
		} catch (XMLStreamException e) {
			closeResources();
			logger.error(CANNOT_WRITE_METADATA, e);
			throw new IRException(IRMessage.CANNOT_WRITE_COGNOS_XML,
					getOutputFolder().toString());
		}
	}

	/** {@inheritDoc} */
	@Override
	public void startData() throws IRException {
		try {
			createStartTag(DATA_TAG, null, null, 1, true);
		} catch (XMLStreamException e) {
			closeResources();
			logger.error(CANNOT_WRITE_DATA, e);
			throw new IRException(IRMessage.CANNOT_WRITE_COGNOS_XML,
					getOutputFolder().toString());
		}
	}

	/** {@inheritDoc} */
	@Override
	public void addRow(Row row) throws IRException {
		try {
			createStartTag(ROW_TAG, null, null, 2, true);
			// Values carry no column name. Their position must match the order of the item
			// elements written by addColumn, so the Row must be built from the same columns in the
			// same order.
			for (String value : row.getValues()) {
				// A null value writes an empty value element with no text. The writer escapes
				// markup characters in non-null values.
				createSingleLineElement(VALUE_TAG, null, null, 3, value);
			}
			createEndTag(ROW_TAG, 2, true);
			eventWriter.flush();
		} catch (XMLStreamException e) {
			closeResources();
			logger.error("Cannot write row to STAX Cognos XML writer.", e);
			throw new IRException(IRMessage.CANNOT_WRITE_COGNOS_XML,
					getOutputFolder().toString());
		}
	}

	/** {@inheritDoc} */
	@Override
	public void endData() throws IRException {
		try {
			createEndTag(DATA_TAG, 1, true);
		} catch (XMLStreamException e) {
			closeResources();
			logger.error(CANNOT_WRITE_DATA, e);
			throw new IRException(IRMessage.CANNOT_WRITE_COGNOS_XML,
					getOutputFolder().toString());
		}
	}

	/** {@inheritDoc} */
	@Override
	public void closeDataset() throws IRException {
		try {
			// The end tag and end document must come before the flush and close, or the document
			// is left unterminated.
			createEndTag(DATASET_TAG, 0, true);
			EndDocument endDocument = EVENTFACTORY.createEndDocument();
			eventWriter.add(endDocument);
			eventWriter.flush();
			closeResources();
		} catch (XMLStreamException e) {
			logger.error(CANNOT_CLOSE, e);
			throw new IRException(IRMessage.CANNOT_WRITE_COGNOS_XML,
					getOutputFolder().toString());
		}
	}

	/**
	 * Creates an xml element that starts and ends on the same line. It is
	 * useful for elements like column items and values.
	 * 
	 * @param name
	 *            the element name
	 * @param attributes
	 *            the attributes for this tag
	 * @param namespaces
	 *            the namespaces used
	 * @param nrTab
	 *            the number of tabs to be added in front of the tag.
	 * @param value
	 *            the text content of the element, or null for none
	 * @throws XMLStreamException
	 */
	private void createSingleLineElement(String name,
			List<XMLEvent> attributes, List<XMLEvent> namespaces, long nrTab,
			String value) throws XMLStreamException {
		// The start tag gets no line break, so the text and end tag follow on the same line.
		createStartTag(name, attributes, namespaces, nrTab, false);
		if (value != null) {
			Characters characters = EVENTFACTORY.createCharacters(value);
			eventWriter.add(characters);
		}
		// No tabs here, because the end tag continues the line of its start tag.
		createEndTag(name, 0, true);
	}

	/**
	 * Creates the starting tag for an element.
	 * 
	 * @param name
	 *            the tag name
	 * @param attributes
	 *            the attributes for this tag
	 * @param namespaces
	 *            the namespaces used
	 * @param nrTab
	 *            the number of tabs to be added in front of the tag.
	 * @param addReturn
	 *            indicates if a carriage return is added at the end of tag
	 * @throws XMLStreamException
	 */
	private void createStartTag(String name, List<XMLEvent> attributes,
			List<XMLEvent> namespaces, long nrTab, boolean addReturn)
			throws XMLStreamException {
		// Empty prefix and namespace URI place the element in the Cognos default namespace
		// declared on dataset. Null lists become null iterators, meaning no attributes or
		// namespaces.
		StartElement sElement = EVENTFACTORY.createStartElement("", "", name,
				attributes == null ? null : (Iterator) attributes.iterator(),
				namespaces == null ? null : (Iterator) namespaces.iterator());
		for (int i = 0; i < nrTab; i++) {
			eventWriter.add(TAB);
		}
		eventWriter.add(sElement);
		if (addReturn) {
			eventWriter.add(END);
		}
	}

	/**
	 * Creates an ending tag for an element.
	 * 
	 * @param name
	 *            the tag name
	 * @param nrTab
	 *            the number of tabs to be added in front of the tag
	 * @param addReturn
	 *            indicates if a carriage return is added at the end of tag
	 * @throws XMLStreamException
	 */
	private void createEndTag(String name, long nrTab, boolean addReturn)
			throws XMLStreamException {
		EndElement endElement = EVENTFACTORY.createEndElement("", "", name);
		for (int i = 0; i < nrTab; i++) {
			eventWriter.add(TAB);
		}
		eventWriter.add(endElement);
		if (addReturn) {
			eventWriter.add(END);
		}

	}

	/**
	 * @return the stream the current report is written to.
	 */
	public OutputStream getCurrentReportStream() {
		return currentStream;
	}

	/**
	 * Flushes the pending xml events to the output stream.
	 * 
	 * @throws IRException
	 *             if the events cannot be flushed
	 */
	public void flush() throws IRException {
		try {
			// Flushes only the event writer's buffered events. The underlying stream stays open.
			eventWriter.flush();
		} catch (XMLStreamException e) {
			closeResources();
			logger.error("Error while trying to flush outputStream", e);
			throw new IRException(IRMessage.CANNOT_WRITE_COGNOS_XML,
					getOutputFolder().toString());
		}
	}

	/** {@inheritDoc} */
	@Override
	public URL getOutputFolder() {
		return outputFolder;
	}

	/**
	 * Closes the opened resources used while writing to xml.
	 */
	private void closeResources() {
		try {
			// Closing the event writer does not close the underlying OutputStream; that stays with
			// the caller.
			eventWriter.close();
		} catch (XMLStreamException e) {
			// do nothing
		}
	}

}
