// Part of the report server stand-in (the report server can't be had): its deployments, the export
// of a report into an archive of the deployment folder and the import of such an archive under a
// folder. See README.md, "Report server stand-in".
package standin.reportserver;

import com.cognos.developer.schemas.bibus._3.DeploymentOption;
import com.cognos.developer.schemas.bibus._3.DeploymentOptionArrayProp;
import com.cognos.developer.schemas.bibus._3.DeploymentOptionBoolean;
import com.cognos.developer.schemas.bibus._3.DeploymentOptionEnum;
import com.cognos.developer.schemas.bibus._3.DeploymentOptionString;
import com.cognos.developer.schemas.bibus._3.PropEnum;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Runs the export and import deployments kept in /adminFolder.
 * <p>
 * An archive {@code <deploymentPath>/<archive>.zip} holds one package: the entry {@code package.xml},
 * {@code <package><report name="report" title="..."/></package>}. An export writes the report its
 * exportObject option names as the package's report "report"; an import adds the package, named
 * after the archive, under the folder its importTarget option names (creating missing folders of
 * /content), replacing a package of that name.
 */
public class Deployments
{
	/** The entry of an archive that holds its package. */
	public static final String PACKAGE_ENTRY = "package.xml";

	/** The property of a report holding its title. */
	public static final String TITLE = "title";

	private static final String REPORT_IN_PACKAGE = "report";
	private static final Pattern FOLDER_STEP = Pattern.compile("/folder\\[@name='([^']*)'\\]");

	private final Call call;

	public Deployments(Call call)
	{
		this.call = call;
	}

	/**
	 * Runs the export or import deployment at the search path.
	 */
	public void run(String deploymentPath) throws RemoteException
	{
		StoreObject deployment = call.getStore().resolveOne(deploymentPath, call.getAccount());
		DeploymentOptionArrayProp options = (DeploymentOptionArrayProp) deployment.getValue(PropEnum.deploymentOptions.name());
		String archiveName = (String) option(options, DeploymentOptionEnum.archive);
		File archive = new File(deploymentFolder(), archiveName + ".zip");
		if ("exportDeployment".equals(deployment.getObjectClass()))
		{
			Object overwrite = option(options, DeploymentOptionEnum.archiveOverwrite);
			export((String) option(options, DeploymentOptionEnum.exportObject), archive, Boolean.TRUE.equals(overwrite));
		}
		else if ("importDeployment".equals(deployment.getObjectClass()))
		{
			importArchive(archive, archiveName, (String) option(options, DeploymentOptionEnum.importTarget));
		}
		else
		{
			throw new RemoteException("Not a deployment: " + deploymentPath);
		}
	}

	private void export(String reportPath, File archive, boolean overwrite) throws RemoteException
	{
		StoreObject report = call.getStore().resolveOne(reportPath, call.getAccount());
		if (!"report".equals(report.getObjectClass()))
		{
			throw new RemoteException("Not a report: " + reportPath);
		}
		if (archive.exists() && !overwrite)
		{
			throw new RemoteException("The archive " + archive + " exists.");
		}
		archive.getParentFile().mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive)))
		{
			zip.putNextEntry(new ZipEntry(PACKAGE_ENTRY));
			XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(zip, "UTF-8");
			xml.writeStartDocument("UTF-8", "1.0");
			xml.writeStartElement("package");
			xml.writeEmptyElement("report");
			xml.writeAttribute("name", REPORT_IN_PACKAGE);
			if (report.getValue(TITLE) != null)
			{
				xml.writeAttribute(TITLE, (String) report.getValue(TITLE));
			}
			xml.writeEndElement();
			xml.writeEndDocument();
			xml.flush();
			zip.closeEntry();
		}
		catch (IOException | XMLStreamException e)
		{
			throw new RemoteException("Cannot write the archive " + archive, e);
		}
	}

	private void importArchive(File archive, String packageName, String targetPath) throws RemoteException
	{
		Document content = null;
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(archive)))
		{
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry())
			{
				if (PACKAGE_ENTRY.equals(entry.getName()))
				{
					content = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(zip.readAllBytes()));
				}
			}
		}
		catch (Exception e)
		{
			throw new RemoteException("Cannot read the archive " + archive, e);
		}
		if (content == null)
		{
			throw new RemoteException("The archive " + archive + " holds no " + PACKAGE_ENTRY);
		}
		StoreObject target = folder(targetPath);
		StoreObject existing = child(target, "package", packageName);
		if (existing != null)
		{
			call.getStore().remove(existing);
		}
		StoreObject pack = named(call.getStore().add(target, "package"), packageName);
		NodeList reports = content.getElementsByTagName("report");
		for (int i = 0; i < reports.getLength(); i++)
		{
			Element element = (Element) reports.item(i);
			StoreObject report = named(call.getStore().add(pack, "report"), element.getAttribute("name"));
			if (element.hasAttribute(TITLE))
			{
				report.setValue(TITLE, element.getAttribute(TITLE));
			}
		}
	}

	/**
	 * @return the folder a path of folder steps under /content names, its missing folders added
	 */
	private StoreObject folder(String path) throws RemoteException
	{
		if (path == null || !path.startsWith(ContentStore.CONTENT_PATH))
		{
			throw new RemoteException("Not a folder of " + ContentStore.CONTENT_PATH + ": " + path);
		}
		StoreObject folder = call.getStore().resolveOne(ContentStore.CONTENT_PATH, call.getAccount());
		Matcher step = FOLDER_STEP.matcher(path);
		int position = ContentStore.CONTENT_PATH.length();
		while (position < path.length())
		{
			if (!step.find(position) || step.start() != position)
			{
				throw new RemoteException("Not a folder of " + ContentStore.CONTENT_PATH + ": " + path);
			}
			StoreObject next = child(folder, "folder", step.group(1));
			folder = next != null ? next : named(call.getStore().add(folder, "folder"), step.group(1));
			position = step.end();
		}
		return folder;
	}

	private static StoreObject child(StoreObject parent, String objectClass, String name)
	{
		for (StoreObject child : parent.getChildren())
		{
			if (child.getObjectClass().equals(objectClass) && name.equals(child.getDefaultName()))
			{
				return child;
			}
		}
		return null;
	}

	private static StoreObject named(StoreObject object, String name)
	{
		object.defaultName = name;
		return object;
	}

	private static Object option(DeploymentOptionArrayProp options, DeploymentOptionEnum name) throws RemoteException
	{
		for (DeploymentOption option : options == null || options.getValue() == null ? new DeploymentOption[0] : options.getValue())
		{
			if (option.getName() == name)
			{
				return option instanceof DeploymentOptionBoolean ? (Object) ((DeploymentOptionBoolean) option).getValue()
						: ((DeploymentOptionString) option).getValue();
			}
		}
		throw new RemoteException("The deployment has no option " + name);
	}

	/**
	 * @return the deployment folder: the deploymentPath of configuration/cogstartup.xml, a relative
	 *         one taken from the configuration folder
	 */
	private File deploymentFolder() throws RemoteException
	{
		File configuration = new File(call.getServer().getInstallationFolder(), "configuration");
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document startup = factory.newDocumentBuilder().parse(new File(configuration, "cogstartup.xml"));
			NodeList parameters = startup.getElementsByTagNameNS("*", "parameter");
			for (int i = 0; i < parameters.getLength(); i++)
			{
				Element parameter = (Element) parameters.item(i);
				if ("deploymentPath".equals(parameter.getAttribute("name")))
				{
					File path = new File(parameter.getElementsByTagNameNS("*", "value").item(0).getTextContent().trim());
					return path.isAbsolute() ? path : new File(configuration, path.getPath());
				}
			}
		}
		catch (Exception e)
		{
			throw new RemoteException("Cannot read the deployment path of " + configuration, e);
		}
		throw new RemoteException("No deploymentPath in " + new File(configuration, "cogstartup.xml"));
	}
}
