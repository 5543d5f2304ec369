// Host example for an authentication provider: does the report server's part (the host that loads the
// provider can't be had). It builds the namespace configuration, creates the provider by class name,
// calls init, logon with a request read from a file, search, the visa's credential calls and logoff,
// and prints what they give. See README.md, "Authentication provider".
package standin.authhost;

import com.cognos.CAM_AAA.authentication.IAccount;
import com.cognos.CAM_AAA.authentication.IBaseClass;
import com.cognos.CAM_AAA.authentication.IBiBusHeader2;
import com.cognos.CAM_AAA.authentication.ICredential;
import com.cognos.CAM_AAA.authentication.IDisplayObject;
import com.cognos.CAM_AAA.authentication.INamespaceAuthenticationProvider2;
import com.cognos.CAM_AAA.authentication.INamespaceConfiguration;
import com.cognos.CAM_AAA.authentication.IQuery;
import com.cognos.CAM_AAA.authentication.IRole;
import com.cognos.CAM_AAA.authentication.ISearchExpression;
import com.cognos.CAM_AAA.authentication.ISearchFilter;
import com.cognos.CAM_AAA.authentication.ISearchFilterRelationExpression;
import com.cognos.CAM_AAA.authentication.ISearchStep;
import com.cognos.CAM_AAA.authentication.IVisa;
import com.cognos.CAM_AAA.authentication.ReadOnlyDisplayObject;
import com.cognos.CAM_AAA.authentication.UnrecoverableException;
import com.cognos.CAM_AAA.authentication.UserRecoverableException;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Runs one logon through a provider.
 * <p>
 * Arguments: provider class, namespace ID, display name, install location, request file. The request file has
 * one item a line, {@code KIND NAME=VALUE}, with KIND one of {@code credential}, {@code trustedCredential},
 * {@code cookie}, {@code formField}; a line {@code contentLocale TAG} sets the request's locale (default: the
 * default locale); a name given twice has two values; {@code #} starts a comment line.
 */
public class AuthenticationHost {

	/** The search axis the host asks with. */
	public static final int SEARCH_AXIS = 5;

	public static void main(String[] args) throws Exception {
		if (args.length != 5) {
			System.err.println("Arguments: providerClass namespaceID displayName installLocation requestFile");
			System.exit(2);
		}
		INamespaceAuthenticationProvider2 provider = (INamespaceAuthenticationProvider2) Class.forName(args[0])
				.getDeclaredConstructor().newInstance();
		provider.init(new NamespaceConfiguration(args[1], args[2], args[3]));
		System.out.println("init: namespace " + provider.getObjectID());
		run(provider, Request.read(Paths.get(args[4])), System.out);
	}

	/**
	 * Logs on with the request and, with the visa, searches for the namespace and the visa's account, generates
	 * the credentials and logs off. A failed logon prints the failure (and the form it asks for) and ends.
	 *
	 * @return the visa (destroyed by the logoff), or null when the logon failed
	 */
	public static IVisa run(INamespaceAuthenticationProvider2 provider, Request request, PrintStream out)
			throws Exception {
		IVisa visa;
		try {
			visa = provider.logon(request);
		} catch (UserRecoverableException e) {
			out.println("logon: form asked: " + e.getCaption() + " " + e.getMessage());
			for (IDisplayObject field : e.getDisplayObjects()) {
				out.println("  " + field.getClass().getSimpleName() + " " + field.getName() + " \"" + field.getLabel()
						+ "\"" + (field instanceof ReadOnlyDisplayObject ? " = " + ((ReadOnlyDisplayObject) field).getValue() : ""));
			}
			return null;
		} catch (UnrecoverableException e) {
			out.println("logon: failed: " + e.getCaption() + " " + String.join(" ", e.getMessages()));
			return null;
		}
		Locale locale = request.getContentLocale();
		IAccount account = visa.getAccount();
		out.println("logon: account " + account.getObjectID() + " userName=" + account.getUserName() + " name="
				+ account.getName(locale) + " givenName=" + account.getGivenName() + " surname=" + account.getSurname()
				+ " email=" + account.getEmail());
		for (String name : account.getCustomPropertyNames()) {
			out.println("  custom " + name + "=" + account.getCustomPropertyValue(name));
		}
		for (IRole role : visa.getRoles()) {
			out.println("  role " + role.getObjectID() + " " + role.getName(locale));
		}
		print(out, "search namespace",
				provider.search(visa, new Query(null, new Relation("objectClass", "=", "namespace"))).getObjects(), locale);
		print(out, "search account", provider.search(visa, new Query(account.getObjectID(), null)).getObjects(), locale);
		print(out, "credential", visa.generateCredential(request));
		print(out, "trusted credential", visa.generateTrustedCredential(request));
		provider.logoff(visa, request);
		out.println("logoff: visa account " + (visa.getAccount() == null ? "cleared" : visa.getAccount().getObjectID()));
		return visa;
	}

	private static void print(PrintStream out, String title, IBaseClass[] objects, Locale locale) {
		out.println(title + ": " + objects.length + " found");
		for (IBaseClass object : objects) {
			out.println("  " + object.getObjectID() + " " + object.getName(locale));
		}
	}

	private static void print(PrintStream out, String title, ICredential credential) {
		out.println(title + ":");
		for (String name : credential.getCredentialNames()) {
			out.println("  " + name + "=" + String.join(",", credential.getCredentialValue(name)));
		}
	}

	/** The configuration the host gives the namespace. */
	public static class NamespaceConfiguration implements INamespaceConfiguration {
		private final String id;
		private final String displayName;
		private final String installLocation;

		public NamespaceConfiguration(String id, String displayName, String installLocation) {
			this.id = id;
			this.displayName = displayName;
			this.installLocation = installLocation;
		}

		@Override
		public String getID() {
			return id;
		}

		@Override
		public String getDisplayName() {
			return displayName;
		}

		@Override
		public String getInstallLocation() {
			return installLocation;
		}
	}

	/** A logon request: credentials, trusted credentials, cookies and form fields, each name with its values. */
	public static class Request implements IBiBusHeader2 {
		private final Map<String, List<String>> items = new HashMap<String, List<String>>();
		private Locale contentLocale = Locale.getDefault();

		/** Reads a request file (see the class comment). */
		public static Request read(Path file) throws IOException {
			Request request = new Request();
			for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] kindAndItem = line.split("\\s+", 2);
				if (kindAndItem[0].equals("contentLocale")) {
					request.contentLocale = Locale.forLanguageTag(kindAndItem[1]);
					continue;
				}
				int equals = kindAndItem[1].indexOf('=');
				request.add(kindAndItem[0], kindAndItem[1].substring(0, equals).trim(), kindAndItem[1].substring(equals + 1).trim());
			}
			return request;
		}

		/**
		 * Adds a value.
		 *
		 * @param kind credential, trustedCredential, cookie or formField
		 */
		public Request add(String kind, String name, String value) {
			items.computeIfAbsent(kind + " " + name, k -> new ArrayList<String>()).add(value);
			return this;
		}

		private String[] get(String kind, String name) {
			List<String> values = items.get(kind + " " + name);
			return values == null ? null : values.toArray(new String[values.size()]);
		}

		@Override
		public String[] getCredentialValue(String theName) {
			return get("credential", theName);
		}

		@Override
		public String[] getTrustedCredentialValue(String theName) {
			return get("trustedCredential", theName);
		}

		@Override
		public String[] getCookieValue(String theName) {
			return get("cookie", theName);
		}

		@Override
		public String[] getFormFieldValue(String theName) {
			return get("formField", theName);
		}

		@Override
		public Locale getContentLocale() {
			return contentLocale;
		}
	}

	/** A search with one step on {@link #SEARCH_AXIS}: from an object (null: the namespace itself), with a filter or none. */
	public static class Query implements IQuery, ISearchExpression, ISearchStep {
		private final String objectID;
		private final ISearchFilter filter;

		public Query(String objectID, ISearchFilter filter) {
			this.objectID = objectID;
			this.filter = filter;
		}

		@Override
		public ISearchExpression getSearchExpression() {
			return this;
		}

		@Override
		public String getObjectID() {
			return objectID;
		}

		@Override
		public ISearchStep[] getSteps() {
			return new ISearchStep[] { this };
		}

		@Override
		public int getAxis() {
			return SEARCH_AXIS;
		}

		@Override
		public ISearchFilter getPredicate() {
			return filter;
		}
	}

	/** A relational expression. */
	public static class Relation implements ISearchFilterRelationExpression {
		private final String propertyName;
		private final String operator;
		private final String constraint;

		public Relation(String propertyName, String operator, String constraint) {
			this.propertyName = propertyName;
			this.operator = operator;
			this.constraint = constraint;
		}

		@Override
		public int getSearchFilterType() {
			return 1;
		}

		@Override
		public String getPropertyName() {
			return propertyName;
		}

		@Override
		public String getConstraint() {
			return constraint;
		}

		@Override
		public String getOperator() {
			return operator;
		}
	}
}
