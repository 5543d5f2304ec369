// Stand-in for the report server (a host that can't be had): it serves the SDK's service stubs
// over HTTP on 127.0.0.1, keeps a content store and sessions, and checks logons against the
// accounts in its settings. See README.md, "Report server stand-in".
package standin.reportserver;

import com.cognos.developer.schemas.bibus._3.BiBusRequest;
import com.cognos.developer.schemas.bibus._3.BiBusResponse;
import com.cognos.developer.schemas.bibus._3.SetCookieVar;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The report server stand-in. Start it with {@code main(installationFolder, port)} or in-process with
 * {@link #start(File, int)} (port 0 picks a free port; {@link #getDispatcherURL()} tells the URL,
 * {@link #stop()} ends it).
 * <p>
 * Each request is a {@link BiBusRequest}: the server hands it to the handler registered for its
 * service ({@link #register(String, Object)}), calling the handler's public method of the request's
 * method name with the {@link Call} and the request's arguments, and answers a {@link BiBusResponse}.
 */
public class ReportServer
{
	/** The name of the session cookie in the response header. */
	public static final String SESSION_COOKIE = "passport";

	/** The path of the dispatcher; the server answers any path. */
	public static final String DISPATCH_PATH = "/p2pd/servlet/dispatch";

	/** The server's settings, in the installation folder. */
	public static final String SETTINGS_FILE = "configuration/standin.properties";

	private static final String ACCOUNT_PREFIX = "account.";
	private static final String PREFERENCE_PREFIX = "preference.";

	private final File installationFolder;
	private final Properties settings = new Properties();
	private final Map<String, String> preferences = new LinkedHashMap<String, String>();
	private final ContentStore store;
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private final Map<String, Object> services = new HashMap<String, Object>();
	private HttpServer http;
	private ExecutorService executor;

	/**
	 * Reads the settings of an installation folder and makes the content store.
	 */
	public ReportServer(File installationFolder) throws IOException
	{
		this.installationFolder = installationFolder;
		try (InputStream in = new FileInputStream(new File(installationFolder, SETTINGS_FILE)))
		{
			settings.load(in);
		}
		Set<String> namespaces = new LinkedHashSet<String>();
		for (String key : settings.stringPropertyNames())
		{
			if (key.startsWith(ACCOUNT_PREFIX) && key.indexOf('.', ACCOUNT_PREFIX.length()) > 0)
			{
				namespaces.add(key.substring(ACCOUNT_PREFIX.length(), key.indexOf('.', ACCOUNT_PREFIX.length())));
			}
			else if (key.startsWith(PREFERENCE_PREFIX))
			{
				preferences.put(key.substring(PREFERENCE_PREFIX.length()), settings.getProperty(key));
			}
		}
		List<String> roles = new ArrayList<String>();
		for (String role : settings.getProperty("roles", "").split(","))
		{
			if (!role.trim().isEmpty())
			{
				roles.add(role.trim());
			}
		}
		store = new ContentStore(namespaces, roles, settings.getProperty("locale", "en"));
		register("contentManagerService", new ContentManagerHandler());
		register("monitorService", new MonitorServiceHandler());
		register("reportService", new ReportServiceHandler());
	}

	/**
	 * Starts a server on 127.0.0.1.
	 *
	 * @param installationFolder the installation folder, holding the settings
	 * @param port the port; 0 picks a free one
	 * @return the running server
	 */
	public static ReportServer start(File installationFolder, int port) throws IOException
	{
		ReportServer server = new ReportServer(installationFolder);
		server.listen(port);
		return server;
	}

	/**
	 * Starts the server: {@code main <installation folder> <port>}.
	 */
	public static void main(String[] args) throws IOException
	{
		if (args.length != 2)
		{
			System.err.println("Usage: ReportServer <installation folder> <port>");
			System.exit(1);
		}
		ReportServer server = start(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("Report server stand-in listening at " + server.getDispatcherURL());
	}

	private void listen(int port) throws IOException
	{
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		executor = Executors.newCachedThreadPool();
		http.setExecutor(executor);
		http.start();
	}

	/**
	 * Stops the server.
	 */
	public void stop()
	{
		http.stop(0);
		executor.shutdownNow();
	}

	/** The port the server listens on. */
	public int getPort()
	{
		return http.getAddress().getPort();
	}

	/** The dispatcher URL to give the SDK's service locators, e.g. http://127.0.0.1:9300/p2pd/servlet/dispatch. */
	public String getDispatcherURL()
	{
		return "http://127.0.0.1:" + getPort() + DISPATCH_PATH;
	}

	public File getInstallationFolder()
	{
		return installationFolder;
	}

	public ContentStore getStore()
	{
		return store;
	}

	/**
	 * Registers the handler of a service: its public methods, taking the {@link Call} first, answer
	 * the service methods of the same name.
	 */
	public void register(String service, Object handler)
	{
		services.put(service, handler);
	}

	/**
	 * @return whether the settings hold the account with this password
	 */
	boolean isAccount(String namespace, String username, String password)
	{
		String expected = settings.getProperty(ACCOUNT_PREFIX + namespace + "." + username);
		return expected != null && expected.equals(password);
	}

	Session openSession(StoreObject account)
	{
		Session session = new Session(UUID.randomUUID().toString(), account, preferences);
		sessions.put(session.getId(), session);
		return session;
	}

	void endSession(Session session)
	{
		sessions.remove(session.getId());
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		try
		{
			if (!"POST".equals(exchange.getRequestMethod()))
			{
				byte[] message = "The dispatcher answers POST requests of the SDK's service stubs only.".getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(405, message.length);
				exchange.getResponseBody().write(message);
				return;
			}
			BiBusRequest request;
			try (ObjectInputStream in = new ObjectInputStream(exchange.getRequestBody()))
			{
				request = (BiBusRequest) in.readObject();
			}
			catch (ClassNotFoundException | ClassCastException e)
			{
				throw new IOException("Not a request of the SDK's service stubs.", e);
			}
			BiBusResponse response = dispatch(request);
			exchange.getResponseHeaders().set("Content-Type", BiBusRequest.CONTENT_TYPE);
			exchange.sendResponseHeaders(200, 0);
			try (OutputStream out = exchange.getResponseBody(); ObjectOutputStream oos = new ObjectOutputStream(out))
			{
				oos.writeObject(response);
			}
		}
		catch (IOException | RuntimeException e)
		{
			byte[] message = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(400, message.length);
			exchange.getResponseBody().write(message);
		}
		finally
		{
			exchange.close();
		}
	}

	/**
	 * Calls the handler method for a request, one request at a time.
	 */
	synchronized BiBusResponse dispatch(BiBusRequest request)
	{
		Session session = null;
		if (request.getHeader() != null && request.getHeader().getHdrSession() != null
				&& request.getHeader().getHdrSession().getSetCookieVars() != null)
		{
			for (SetCookieVar cookie : request.getHeader().getHdrSession().getSetCookieVars())
			{
				if (SESSION_COOKIE.equals(cookie.getName()) && sessions.containsKey(cookie.getValue()))
				{
					session = sessions.get(cookie.getValue());
				}
			}
		}
		Call call = new Call(this, request.getHeader(), session);
		Object[] args = request.getArgs() == null ? new Object[0] : request.getArgs();
		Object handler = services.get(request.getService());
		Method method = null;
		if (handler != null)
		{
			for (Method candidate : handler.getClass().getMethods())
			{
				if (candidate.getName().equals(request.getMethod()) && candidate.getParameterCount() == args.length + 1
						&& candidate.getParameterTypes()[0] == Call.class)
				{
					method = candidate;
				}
			}
		}
		if (method == null)
		{
			return new BiBusResponse(null, "Unknown method " + request.getService() + "." + request.getMethod(), call.responseHeader());
		}
		Object[] callArgs = new Object[args.length + 1];
		callArgs[0] = call;
		System.arraycopy(args, 0, callArgs, 1, args.length);
		try
		{
			Object result = method.invoke(handler, callArgs);
			return new BiBusResponse(result, null, call.responseHeader());
		}
		catch (InvocationTargetException e)
		{
			Throwable cause = e.getCause();
			String fault = cause.getMessage() != null ? cause.getMessage() : cause.toString();
			return new BiBusResponse(null, fault, call.responseHeader());
		}
		catch (IllegalAccessException | IllegalArgumentException e)
		{
			return new BiBusResponse(null, "Cannot call " + request.getService() + "." + request.getMethod() + ": " + e,
					call.responseHeader());
		}
	}
}
