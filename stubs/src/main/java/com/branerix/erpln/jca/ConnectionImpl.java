// Stand-in for the ERP back-end's JCA connection (com.branerix.erpln.jca.ConnectionImpl), which
// can't be had: it checks a ticket against the users kept under the folder named by the system
// property "erpln.root" and reads and writes the files kept there. See README.md, "ERP back-end stand-in".
package com.branerix.erpln.jca;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javax.resource.ResourceException;

/**
 * A connection to the ERP back-end stand-in, opened for a JCA URI and a ticket ("user, password").
 */
public class ConnectionImpl {

	/** The system property that names the root folder of the stand-in. */
	public static final String ROOT_PROPERTY = "erpln.root";

	/** The users file under the root: one "user=password" line per user. */
	public static final String USERS_FILE = "users.properties";

	private final String jcaUri;

	private final Path root;

	private boolean closed;

	/**
	 * Opens a connection; the ticket "user, password" must name a user kept in the users file.
	 *
	 * @param jcaUri the JCA URI ("tcp://host:port"); no server is contacted
	 * @param ticket the ticket "user, password"
	 * @throws ResourceException when the root is not set or the ticket is refused
	 */
	public ConnectionImpl(String jcaUri, String ticket) throws ResourceException {
		this.jcaUri = jcaUri;
		String rootName = System.getProperty(ROOT_PROPERTY);
		if (rootName == null || rootName.isEmpty()) {
			throw new ResourceException("System property " + ROOT_PROPERTY + " is not set");
		}
		root = new File(rootName).getAbsoluteFile().toPath().normalize();
		int comma = ticket == null ? -1 : ticket.indexOf(',');
		if (comma < 0) {
			throw new ResourceException("Malformed ticket for " + jcaUri);
		}
		String user = ticket.substring(0, comma).trim();
		String password = ticket.substring(comma + 1).trim();
		Properties users = new Properties();
		try (Reader reader = Files.newBufferedReader(root.resolve(USERS_FILE), StandardCharsets.UTF_8)) {
			users.load(reader);
		} catch (IOException e) {
			throw new ResourceException("Cannot read the users of " + root + ": " + e.getMessage());
		}
		if (!password.equals(users.getProperty(user))) {
			throw new ResourceException("Logon refused for user '" + user + "' at " + jcaUri);
		}
	}

	/**
	 * Opens a file kept under the root for reading; text and binary files are read alike.
	 */
	public InputStream openForRead(String name, boolean binary) throws ResourceException {
		File file = resolve(name).toFile();
		try {
			return new FileInputStream(file);
		} catch (FileNotFoundException e) {
			throw new ResourceException("Cannot open '" + name + "' for reading: " + e.getMessage());
		}
	}

	/**
	 * Opens a file under the root for writing, creating its parent folders.
	 */
	public OutputStream openForWrite(String name, boolean binary) throws ResourceException {
		File file = resolve(name).toFile();
		try {
			file.getParentFile().mkdirs();
			return new FileOutputStream(file);
		} catch (IOException e) {
			throw new ResourceException("Cannot open '" + name + "' for writing: " + e.getMessage());
		}
	}

	/**
	 * Closes the connection; later calls on it fail.
	 */
	public void close() throws ResourceException {
		closed = true;
	}

	/**
	 * Resolves an ERP file name under the root: a drive ("C:") is dropped, backslashes separate
	 * folders, and an absolute name is taken relative to the root.
	 */
	Path resolve(String name) throws ResourceException {
		checkOpen();
		String relative = name.replace('\\', '/');
		if (relative.matches("^[A-Za-z]:.*")) {
			relative = relative.substring(2);
		}
		relative = relative.replaceFirst("^/+", "");
		Path path = root.resolve(relative).normalize();
		if (relative.isEmpty() || !path.startsWith(root)) {
			throw new ResourceException("File name '" + name + "' is outside the ERP file system");
		}
		return path;
	}

	private void checkOpen() throws ResourceException {
		if (closed) {
			throw new ResourceException("Connection to " + jcaUri + " is closed");
		}
	}
}
