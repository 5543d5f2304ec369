// Part of the report server stand-in (the report server can't be had): its plain renderer, which
// renders a report from the data sets its parameters name into PDF (over Apache PDFBox), HTML, CSV
// or XML. See README.md, "Report server stand-in".
package standin.reportserver;

import com.cognos.developer.schemas.bibus._3.Option;
import com.cognos.developer.schemas.bibus._3.ParameterValue;
import com.cognos.developer.schemas.bibus._3.ParmValueItem;
import com.cognos.developer.schemas.bibus._3.RunOptionEnum;
import com.cognos.developer.schemas.bibus._3.RunOptionStringArray;
import com.cognos.developer.schemas.bibus._3.SimpleParmValueItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Renders a report: its title (the report's title, else its name) and each data set that the
 * parameter values name as a {@code file:} URL (a data set of the connector: its items' names and
 * its rows' values). The output goes to {@code <installation>/temp/<id>.<extension>}, its
 * properties (output, format, report, rows) to {@code <installation>/temp/<id>.properties}; the key
 * answered is {@code <installation>/temp/<id>} as an absolute path.
 */
public class PlainRenderer
{
	private static final String[] FORMATS = {"PDF", "HTML", "CSV", "XML"};
	private static final float FONT_SIZE = 9;
	private static final float LEADING = 12;
	private static final float MARGIN = 40;

	/** A data set: its name, its items' names and its rows. */
	private static class DataSet
	{
		String name;
		final List<String> items = new ArrayList<String>();
		final List<List<String>> rows = new ArrayList<List<String>>();
	}

	private final String title;
	private final List<DataSet> dataSets = new ArrayList<DataSet>();

	/**
	 * Reads the data sets the parameter values name.
	 */
	public PlainRenderer(String title, ParameterValue[] parameterValues) throws RemoteException
	{
		this.title = title;
		for (ParameterValue parameter : parameterValues == null ? new ParameterValue[0] : parameterValues)
		{
			for (ParmValueItem item : parameter.getValue() == null ? new ParmValueItem[0] : parameter.getValue())
			{
				String use = ((SimpleParmValueItem) item).getUse();
				try
				{
					dataSets.add(read(new URL(use)));
				}
				catch (Exception e)
				{
					throw new RemoteException("Cannot read the data set " + use, e);
				}
			}
		}
	}

	private static DataSet read(URL url) throws Exception
	{
		DataSet dataSet = new DataSet();
		dataSet.name = new File(url.getPath()).getName();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document document = factory.newDocumentBuilder().parse(url.openStream());
		NodeList items = document.getElementsByTagNameNS("*", "item");
		for (int i = 0; i < items.getLength(); i++)
		{
			dataSet.items.add(((Element) items.item(i)).getAttribute("name"));
		}
		NodeList rows = document.getElementsByTagNameNS("*", "row");
		for (int i = 0; i < rows.getLength(); i++)
		{
			List<String> row = new ArrayList<String>();
			NodeList values = ((Element) rows.item(i)).getElementsByTagNameNS("*", "value");
			for (int j = 0; j < values.getLength(); j++)
			{
				row.add(values.item(j).getTextContent());
			}
			dataSet.rows.add(row);
		}
		return dataSet;
	}

	/**
	 * @return the output format the options name
	 */
	public static String format(Option[] options) throws RemoteException
	{
		for (Option option : options == null ? new Option[0] : options)
		{
			if (option instanceof RunOptionStringArray && ((RunOptionStringArray) option).getName() == RunOptionEnum.outputFormat)
			{
				String format = ((RunOptionStringArray) option).getValue()[0];
				for (String supported : FORMATS)
				{
					if (supported.equals(format))
					{
						return format;
					}
				}
				throw new RemoteException("Unsupported output format " + format);
			}
		}
		throw new RemoteException("No output format given.");
	}

	/**
	 * Renders the output and stores it and its properties in the folder.
	 *
	 * @return the key of the output
	 */
	public String store(String format, String reportPath, File folder) throws RemoteException
	{
		String id = "i" + UUID.randomUUID().toString().replace("-", "");
		File output = new File(folder, id + "." + format.toLowerCase());
		File properties = new File(folder, id + ".properties");
		folder.mkdirs();
		int rowCount = 0;
		for (DataSet dataSet : dataSets)
		{
			rowCount += dataSet.rows.size();
		}
		Properties values = new Properties();
		values.setProperty("output", output.getName());
		values.setProperty("format", format);
		values.setProperty("report", reportPath);
		values.setProperty("rows", String.valueOf(rowCount));
		try (OutputStream out = new FileOutputStream(output))
		{
			out.write(render(format));
		}
		catch (Exception e)
		{
			throw new RemoteException("Cannot render " + reportPath, e);
		}
		try (OutputStream out = new FileOutputStream(properties))
		{
			values.store(out, "Output of " + reportPath);
		}
		catch (IOException e)
		{
			throw new RemoteException("Cannot store the properties of " + output, e);
		}
		return new File(folder, id).getAbsolutePath();
	}

	byte[] render(String format) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if ("PDF".equals(format))
		{
			pdf(bytes);
		}
		else if ("XML".equals(format))
		{
			xml(bytes);
		}
		else
		{
			try (PrintWriter out = new PrintWriter(new OutputStreamWriter(bytes, StandardCharsets.UTF_8)))
			{
				if ("HTML".equals(format))
				{
					html(out);
				}
				else
				{
					csv(out);
				}
			}
		}
		return bytes.toByteArray();
	}

	private void html(PrintWriter out)
	{
		out.println("<!DOCTYPE html>");
		out.println("<html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body>");
		out.println("<h1>" + escape(title) + "</h1>");
		for (DataSet dataSet : dataSets)
		{
			out.println("<h2>" + escape(dataSet.name) + "</h2>");
			out.println("<table border=\"1\">");
			out.println(htmlRow("th", dataSet.items));
			for (List<String> row : dataSet.rows)
			{
				out.println(htmlRow("td", row));
			}
			out.println("</table>");
		}
		out.println("</body></html>");
	}

	private static String htmlRow(String cell, List<String> values)
	{
		StringBuilder row = new StringBuilder("<tr>");
		for (String value : values)
		{
			row.append('<').append(cell).append('>').append(escape(value)).append("</").append(cell).append('>');
		}
		return row.append("</tr>").toString();
	}

	private static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Each data set as its header line and rows, data sets separated by an empty line.
	 */
	private void csv(PrintWriter out)
	{
		for (int i = 0; i < dataSets.size(); i++)
		{
			if (i > 0)
			{
				out.print("\r\n");
			}
			out.print(csvLine(dataSets.get(i).items));
			for (List<String> row : dataSets.get(i).rows)
			{
				out.print(csvLine(row));
			}
		}
	}

	private static String csvLine(List<String> values)
	{
		StringBuilder line = new StringBuilder();
		for (String value : values)
		{
			if (line.length() > 0)
			{
				line.append(',');
			}
			boolean quote = value.contains(",") || value.contains("\"") || value.contains("\n") || value.contains("\r");
			line.append(quote ? '"' + value.replace("\"", "\"\"") + '"' : value);
		}
		return line.append("\r\n").toString();
	}

	private void xml(OutputStream out) throws Exception
	{
		XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8");
		xml.writeStartDocument("UTF-8", "1.0");
		xml.writeStartElement("output");
		xml.writeAttribute("title", title);
		for (DataSet dataSet : dataSets)
		{
			xml.writeStartElement("dataset");
			xml.writeAttribute("name", dataSet.name);
			for (List<String> row : dataSet.rows)
			{
				xml.writeStartElement("row");
				for (int i = 0; i < row.size(); i++)
				{
					xml.writeStartElement("value");
					xml.writeAttribute("item", i < dataSet.items.size() ? dataSet.items.get(i) : "");
					xml.writeCharacters(row.get(i));
					xml.writeEndElement();
				}
				xml.writeEndElement();
			}
			xml.writeEndElement();
		}
		xml.writeEndElement();
		xml.writeEndDocument();
		xml.close();
	}

	/**
	 * The title, then for each data set its name, its items and its rows, one text line each
	 * (values separated by " | "), on as many pages as they take.
	 */
	private void pdf(OutputStream out) throws IOException
	{
		List<String> lines = new ArrayList<String>();
		for (DataSet dataSet : dataSets)
		{
			lines.add("");
			lines.add(dataSet.name);
			lines.add(String.join(" | ", dataSet.items));
			for (List<String> row : dataSet.rows)
			{
				lines.add(String.join(" | ", row));
			}
		}
		PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
		PDType1Font bold = new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD);
		try (PDDocument document = new PDDocument())
		{
			int next = 0;
			do
			{
				PDPage page = new PDPage();
				document.addPage(page);
				try (PDPageContentStream content = new PDPageContentStream(document, page))
				{
					content.beginText();
					content.newLineAtOffset(MARGIN, page.getMediaBox().getHeight() - MARGIN);
					content.setFont(bold, FONT_SIZE + 5);
					content.showText(printable(bold, title));
					content.setFont(font, FONT_SIZE);
					content.setLeading(LEADING);
					content.newLine();
					float y = page.getMediaBox().getHeight() - MARGIN - LEADING;
					while (next < lines.size() && y > MARGIN)
					{
						content.newLine();
						content.showText(printable(font, lines.get(next++)));
						y -= LEADING;
					}
					content.endText();
				}
			}
			while (next < lines.size());
			document.save(out);
		}
	}

	/**
	 * @return the text with the characters the font can't show replaced by '?'
	 */
	private static String printable(PDType1Font font, String text)
	{
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < text.length(); i++)
		{
			String character = String.valueOf(text.charAt(i));
			try
			{
				font.encode(character);
				result.append(character);
			}
			catch (IllegalArgumentException | IOException e)
			{
				result.append('?');
			}
		}
		return result.toString();
	}
}
