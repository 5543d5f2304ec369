/*
 * Tests the custom authentication provider end to end against a report server started once for the
 * whole class. Class setup writes the server's account and role configuration and the provider's
 * install configuration into one temporary folder, copies the setup files beside them, and then
 * initialises a single provider that every test shares. The tests log on through the different
 * request kinds (credentials, trusted credentials, federated claim cookies, form fields) and check
 * the visa's account, its roles and the generated credentials. They also check the role
 * memberships that federated logons write to the server's store, search, logoff and filter
 * matching. Role memberships written by one test stay in the shared store for later tests.
 */
package com.calratec.authentication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calratec.authentication.adapters.Namespace;
import com.calratec.authentication.adapters.platform.PlatformAuthenticationProvider;
import com.cognos.CAM_AAA.authentication.IAccount;
import com.cognos.CAM_AAA.authentication.IBaseClass;
import com.cognos.CAM_AAA.authentication.ICredential;
import com.cognos.CAM_AAA.authentication.IDisplayObject;
import com.cognos.CAM_AAA.authentication.ISearchFilter;
import com.cognos.CAM_AAA.authentication.ISearchFilterConditionalExpression;
import com.cognos.CAM_AAA.authentication.ISearchFilterFunctionCall;
import com.cognos.CAM_AAA.authentication.IVisa;
import com.cognos.CAM_AAA.authentication.ReadOnlyDisplayObject;
import com.cognos.CAM_AAA.authentication.TextNoEchoDisplayObject;
import com.cognos.CAM_AAA.authentication.UnrecoverableException;
import com.cognos.CAM_AAA.authentication.UserRecoverableException;
import standin.authhost.AuthenticationHost.NamespaceConfiguration;
import standin.authhost.AuthenticationHost.Query;
import standin.authhost.AuthenticationHost.Relation;
import standin.authhost.AuthenticationHost.Request;
import standin.reportserver.ReportServer;
import standin.reportserver.StoreObject;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CustomAuthenticationProviderTest {

	/**
	 * Must equal the account name written to the server's properties file, and the name that the
	 * copied setup files decrypt to, because one test compares both with the values the provider
	 * loads.
	 */
	private static final String ADMIN = "Inf0r10";
	private static final String ADMIN_PW = "PLATFORM_PASSWORD_PLACEHOLDER";
	/**
	 * Prefix of the claim cookie names for identity, tenant, accounting entity and security role.
	 */
	private static final String CLAIMS = "http://schemas.branerix.com/claims/";

	/**
	 * As a class rule, the folder exists before start() runs and is deleted after every test has
	 * finished, so the server home and the provider install live exactly as long as the class.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Shared by all tests, so store changes such as role members carry over from one test to the
	 * next.
	 */
	private static ReportServer server;
	private static CustomAuthenticationProvider provider;

	@BeforeClass
	public static void start() throws Exception {
		// Creates reportserver/configuration; the properties file goes into it and the server is
		// started with its parent folder.
		Path home = tmp.newFolder("reportserver", "configuration").toPath();
		// The first line gives the server an account in the InforReportingPlatform namespace; the
		// roles line creates the four roles whose members the federated test reads.
		Files.write(home.resolve("standin.properties"), ("account.InforReportingPlatform." + ADMIN + "=" + ADMIN_PW
				+ "\nroles=System Administrators,admin,author,consumer\n").getBytes());
		// Must run before the provider configuration is written, because that file embeds this
		// server's dispatcher URL.
		server = ReportServer.start(home.getParent().toFile(), 0);
		Path config = tmp.newFolder("host", "install", "configuration").toPath();
		// Names the provider class to load for the namespace and points it at the running server;
		// ir.suid names the user that the form-logon test later uses as its federated user.
		Files.write(config.resolve("InforReportingConfig_InforReportingPlatform.properties"),
				("authentication.inforreportingplatform.class=" + PlatformAuthenticationProvider.class.getName()
						+ "\nir.dispatcher=" + server.getDispatcherURL() + "\nir.activate=true\nir.suid=irsystem\n").getBytes());
		// The setup files of the sample configuration, encrypted for the admin above
		Path setup = tmp.newFolder("host", "setup").toPath();
		for (String name : new String[] { "platformsun.txt", "platformsup.txt" }) {
			// Paths.get with a relative path resolves against the working directory, so the test
			// must run from a folder beside stubs.
			Files.copy(Paths.get("../stubs/auth-host/setup", name), setup.resolve(name));
		}
		// Passes host/install, whose configuration subfolder holds the properties file written
		// above; the setup folder sits beside install under host.
		provider = newProvider(config.getParent().toFile());
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	private static CustomAuthenticationProvider newProvider(File install) throws Exception {
		// Instantiates by class name through the public no-argument constructor, so that
		// constructor must stay present and public.
		CustomAuthenticationProvider p = (CustomAuthenticationProvider) Class
				.forName(CustomAuthenticationProvider.class.getName()).getDeclaredConstructor().newInstance();
		p.init(new NamespaceConfiguration("InforReportingPlatform", "Reporting Platform", install.getPath()));
		return p;
	}

	/**
	 * Builds a request whose cookies carry the federated user plus fixed given name, surname,
	 * email, identity, tenant and accounting entity claims. The roles argument is one
	 * colon-separated string, e.g. "author:consumer" names two roles.
	 */
	private static Request federated(String user, String roles) {
		return new Request().add("cookie", "federatedUser", user)
				.add("cookie", "http://schemas.xmlsoap.org/ws/2005/05/identity/claims/givenname", "John")
				.add("cookie", "http://schemas.xmlsoap.org/ws/2005/05/identity/claims/surname", "Doe")
				.add("cookie", "http://schemas.xmlsoap.org/ws/2005/05/identity/claims/emailaddress", "jd@example.com")
				.add("cookie", CLAIMS + "Identity", "jd-id").add("cookie", CLAIMS + "Tenant", "T1")
				.add("cookie", CLAIMS + "AccountingEntity", "100_A").add("cookie", CLAIMS + "SecurityRole", roles);
	}

	private static List<String> members(String role) throws Exception {
		List<String> names = new ArrayList<String>();
		// The role name is placed inside the quoted search path as it is, so it must contain no
		// single quote; the names come back in the store's member order.
		for (StoreObject member : server.getStore().resolveOne("CAMID(\":\")//role[@name='" + role + "']", null).getMembers()) {
			names.add(member.getDefaultName());
		}
		return names;
	}

	/**
	 * Checks an ID of the form "u:name": substring(2) drops the "u:", so "u:jdoe" must give the
	 * user name "jdoe". The custom property names must match exactly and in order, and passing
	 * none requires an empty list. The first role of every visa checked here must be r:public.
	 */
	private static void assertAccount(IVisa visa, String id, String givenName, String... custom) {
		IAccount account = visa.getAccount();
		assertEquals(id, account.getObjectID());
		assertEquals(id.substring(2), account.getUserName());
		assertEquals(givenName, account.getGivenName());
		assertArrayEquals(custom, account.getCustomPropertyNames());
		assertEquals("r:public", visa.getRoles()[0].getObjectID());
	}

	@Test
	public void initCreatesTheConfiguredProviderWithTheDecryptedAdmin() throws Exception {
		// Init is expected to fill these static fields from the decrypted setup files, so they
		// equal the configured admin account.
		assertEquals(ADMIN, com.calratec.authentication.util.IORConstants.PLATFORM_ADMIN_USERID);
		assertEquals(ADMIN_PW, com.calratec.authentication.util.IORConstants.PLATFORM_ADMIN_PW);
		// A search with no visa and an empty query must return the configured namespace object
		// first, carrying the ID and name given to init.
		IBaseClass[] found = provider.search(null, new Query(null, null)).getObjects();
		assertTrue(found[0] instanceof PlatformAuthenticationProvider);
		assertEquals("InforReportingPlatform", found[0].getObjectID());
		assertEquals("Reporting Platform", found[0].getName(null));
	}

	@Test
	public void logonAsPlatformAdmin() throws Exception {
		// The tenantID credential becomes the only custom property of the admin account.
		IVisa visa = provider.logon(new Request().add("credential", "username", ADMIN)
				.add("credential", "password", ADMIN_PW).add("credential", "tenantID", "T9"));
		assertAccount(visa, "u:" + ADMIN, null, "tenantID");
		assertEquals("T9", visa.getAccount().getCustomPropertyValue("tenantID"));
	}

	@Test
	public void logonWithTrustedCredential() throws Exception {
		IVisa admin = provider.logon(new Request().add("trustedCredential", "username", ADMIN));
		assertAccount(admin, "u:" + ADMIN, null);
		// For the admin, the regenerated trusted credential carries the username alone.
		assertArrayEquals(new String[] { "username" }, admin.generateTrustedCredential(new Request()).getCredentialNames());
		IVisa visa = provider.logon(new Request().add("trustedCredential", "username", "jdoe")
				.add("trustedCredential", "givenName", "John").add("trustedCredential", "tenantID", "T1")
				.add("trustedCredential", "accountingEntities", "100_A"));
		// Identity is listed first even though this request gives no identity, and a missing
		// surname reads as an empty string, not null.
		assertAccount(visa, "u:jdoe", "John", "identity", "tenantID", "accountingEntities");
		assertEquals("", visa.getAccount().getSurname());
		assertEquals("T1", visa.getAccount().getCustomPropertyValue("tenantID"));
		assertEquals("100_A", visa.getAccount().getCustomPropertyValue("accountingEntities"));
	}

	@Test
	public void federatedLogonTakesClaimsAndSynchronisesRoles() throws Exception {
		// The claim names consumer, System Administrators and admin; the asserts expect jfed only
		// in admin and consumer afterwards, with author and System Administrators left empty.
		IVisa visa = provider.logon(federated("jfed", "consumer:System Administrators:admin"));
		assertAccount(visa, "u:jfed", "John", "identity", "tenantID", "accountingEntities");
		IAccount account = visa.getAccount();
		assertEquals("Doe", account.getSurname());
		assertEquals("jd@example.com", account.getEmail());
		assertEquals("jd-id", account.getCustomPropertyValue("identity"));
		assertEquals("T1", account.getCustomPropertyValue("tenantID"));
		assertEquals("100_A", account.getCustomPropertyValue("accountingEntities"));
		assertEquals("[jfed]", members("admin").toString());
		assertEquals("[jfed]", members("consumer").toString());
		assertEquals("[]", members("author").toString());
		assertEquals("[]", members("System Administrators").toString());
		// The logon must also leave an options value on the user's account object in the store.
		assertNotNull(server.getStore().resolveOne("CAMID(\"InforReportingPlatform:u:jfed\")", null).getValue("options"));

		// a second user keeps the first; a new claim adds the role and drops the ones no longer named
		provider.logon(federated("jsec", "consumer"));
		// jfed's new claim puts jfed in author, removes jfed from admin and keeps consumer, where
		// jsec stays too; the expected order in consumer is jfed, jsec.
		provider.logon(federated("jfed", "author:consumer"));
		assertEquals("[]", members("admin").toString());
		assertEquals("[jfed]", members("author").toString());
		assertEquals("[jfed, jsec]", members("consumer").toString());
	}

	@Test
	public void loginPromptForTheServerUserWithWrongFormCredentials() throws Exception {
		try {
			// The federated user is the ir.suid user and the form gives that same user, so the
			// provider must answer with a logon prompt instead of a visa.
			provider.logon(new Request().add("cookie", "federatedUser", "irsystem").add("formField", "CAMUsername", "irsystem")
					.add("formField", "CAMPassword", ADMIN_PW));
			fail();
		} catch (UserRecoverableException e) {
			IDisplayObject[] fields = e.getDisplayObjects();
			// The prompt has three fields in a fixed order: the namespace name read-only, the
			// username field, and the password field without echo.
			assertEquals("Reporting Platform", ((ReadOnlyDisplayObject) fields[0]).getValue());
			assertEquals("CAMUsername", fields[1].getName());
			assertTrue(fields[2] instanceof TextNoEchoDisplayObject);
			assertEquals("CAMPassword", fields[2].getName());
		}
		// The same federated cookie with the admin's form credentials logs on as the admin, not as
		// the federated user.
		IVisa visa = provider.logon(new Request().add("cookie", "federatedUser", "irsystem")
				.add("formField", "CAMUsername", ADMIN).add("formField", "CAMPassword", ADMIN_PW));
		assertAccount(visa, "u:" + ADMIN, null);
	}

	@Test
	public void noIdentifiableUserIsUnrecoverable() throws Exception {
		// An empty request, an empty federated user and a wrong password must each fail with the
		// same unrecoverable message, not with a prompt.
		for (Request request : new Request[] { new Request(), new Request().add("cookie", "federatedUser", ""),
				new Request().add("credential", "username", ADMIN).add("credential", "password", "wrong") }) {
			try {
				provider.logon(request);
				fail();
			} catch (UnrecoverableException e) {
				assertEquals("Logon failed - Unable to identify user.", e.getMessages()[0]);
			}
		}
	}

	@Test
	public void searchFindsTheNamespaceAndAccounts() throws Exception {
		IVisa visa = provider.logon(new Request().add("trustedCredential", "username", "jdoe"));
		assertEquals(1, provider.search(visa, new Query(null, new Relation("objectClass", "=", "namespace"))).getObjects().length);
		assertEquals(0, provider.search(visa, new Query(null, new Relation("objectClass", "=", "account"))).getObjects().length);
		// Looking up the logged-on user's own ID returns the visa's account instance itself, while
		// an unknown user ID yields a new account named by its ID without the "u:".
		assertSame(visa.getAccount(), provider.search(visa, new Query("u:jdoe", null)).getObjects()[0]);
		IBaseClass other = provider.search(visa, new Query("u:other", null)).getObjects()[0];
		assertEquals("u:other", other.getObjectID());
		assertEquals("other", other.getName(null));
		// The public role is not returned by a search on its ID.
		assertEquals(0, provider.search(visa, new Query("r:public", null)).getObjects().length);
	}

	@Test
	public void logoffDestroysTheVisa() throws Exception {
		IVisa visa = provider.logon(new Request().add("trustedCredential", "username", "jdoe"));
		// After logoff the same visa object must answer null for both account and roles.
		provider.logoff(visa, new Request());
		assertNull(visa.getAccount());
		assertNull(visa.getRoles());
	}

	@Test
	public void visaGeneratesCredentials() throws Exception {
		// An empty roles claim is passed, so this logon names no roles.
		Request request = federated("jcred", "");
		IVisa visa = provider.logon(request);
		ICredential credential = visa.generateCredential(request);
		assertArrayEquals(new String[] { "username" }, credential.getCredentialNames());
		assertArrayEquals(new String[] { "jcred" }, credential.getCredentialValue("username"));
		ICredential trusted = visa.generateTrustedCredential(request);
		// The trusted credential carries seven names, the identity, given name and accounting
		// entity among them.
		assertEquals(7, trusted.getCredentialNames().length);
		assertEquals("jd-id", trusted.getCredentialValue("identity")[0]);
		assertEquals("John", trusted.getCredentialValue("givenName")[0]);
		assertEquals("100_A", trusted.getCredentialValue("accountingEntities")[0]);
	}

	@Test
	public void matchesFilterEvaluatesEveryFilterKind() {
		// Calls matchesFilter on the provider directly, where objectID and defaultName are the
		// configured ID and name and objectClass is "namespace".
		Namespace ns = provider;
		assertTrue(ns.matchesFilter(new Relation("objectID", "=", "InforReportingPlatform")));
		assertTrue(ns.matchesFilter(new Relation("defaultName", "!=", "Other")));
		// The comparison operators compare strings: "namespace" sorts before "namespaces", so "<"
		// is true, while ">" against the equal string is false and ">=" is true.
		assertTrue(ns.matchesFilter(new Relation("objectClass", "<", "namespaces")));
		assertTrue(ns.matchesFilter(new Relation("objectClass", ">=", "namespace")));
		assertFalse(ns.matchesFilter(new Relation("objectClass", ">", "namespace")));
		// A relation on userName fails even with "!=", and an unknown operator, function or
		// conditional operator evaluates to false.
		assertFalse(ns.matchesFilter(new Relation("userName", "!=", "x")));
		assertFalse(ns.matchesFilter(new Relation("objectClass", "~", "namespace")));
		assertTrue(ns.matchesFilter(new FunctionCall("contains", "defaultName", "ing Pla")));
		assertTrue(ns.matchesFilter(new FunctionCall("starts-with", "objectID", "Infor")));
		assertTrue(ns.matchesFilter(new FunctionCall("ends-with", "objectID", "Platform")));
		assertFalse(ns.matchesFilter(new FunctionCall("ends-with", "objectID", "Infor")));
		assertFalse(ns.matchesFilter(new FunctionCall("matches", "objectID", "Infor")));
		Relation yes = new Relation("objectClass", "=", "namespace");
		Relation no = new Relation("objectClass", "=", "role");
		assertFalse(ns.matchesFilter(new Conditional("and", yes, no)));
		assertTrue(ns.matchesFilter(new Conditional("or", no, yes)));
		// Conditionals nest, e.g. and(yes, or(no, yes)) gives and(true, true), which is true.
		assertTrue(ns.matchesFilter(new Conditional("and", yes, new Conditional("or", no, yes))));
		assertFalse(ns.matchesFilter(new Conditional("or", no, new Conditional("and", yes, no))));
		assertFalse(ns.matchesFilter(new Conditional("xor", yes, no)));
	}

	@Test
	public void initAndLogonWithoutAConfigurationThrow() throws Exception {
		// Created directly, without init succeeding, so the provider stays uninitialised for the
		// logon below.
		CustomAuthenticationProvider unconfigured = new CustomAuthenticationProvider();
		try {
			// The empty folder holds no configuration, so init must fail with the initialization
			// message.
			unconfigured.init(new NamespaceConfiguration("InforReportingPlatform", "Reporting Platform", tmp.newFolder("empty").getPath()));
			fail();
		} catch (UnrecoverableException e) {
			assertTrue(e.getMessages()[0].startsWith("Provider initialization failure."));
		}
		try {
			// After the failed init, logon refuses with its own message before looking at the
			// credentials.
			unconfigured.logon(new Request().add("trustedCredential", "username", ADMIN));
			fail();
		} catch (UnrecoverableException e) {
			assertEquals("Authenticator is not initialized", e.getMessages()[0]);
		}
	}

	/** A function call: contains, starts-with or ends-with, with the property name and the value. */
	private static class FunctionCall implements ISearchFilterFunctionCall {
		private final String functionName;
		private final String[] parameters;

		/**
		 * The parameters are the property name followed by the value, e.g. "objectID" and "Infor".
		 */
		public FunctionCall(String functionName, String... parameters) {
			this.functionName = functionName;
			this.parameters = parameters;
		}

		@Override
		public int getSearchFilterType() {
			return 2;
		}

		@Override
		public String getFunctionName() {
			return functionName;
		}

		@Override
		public String[] getParameters() {
			return parameters;
		}
	}

	/** Filters joined by and / or. */
	private static class Conditional implements ISearchFilterConditionalExpression {
		private final String operator;
		private final ISearchFilter[] filters;

		/**
		 * The filters are the operands, in order, joined by the operator, which the tests pass as
		 * "and", "or" or the unknown "xor".
		 */
		public Conditional(String operator, ISearchFilter... filters) {
			this.operator = operator;
			this.filters = filters;
		}

		@Override
		public int getSearchFilterType() {
			return 3;
		}

		@Override
		public String getOperator() {
			return operator;
		}

		@Override
		public ISearchFilter[] getFilters() {
			return filters;
		}
	}
}
