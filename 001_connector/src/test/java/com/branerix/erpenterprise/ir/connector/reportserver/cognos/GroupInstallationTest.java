/*
 * Runs GroupInstallation.main as its command line would, against a report server started with two
 * accounts and four platform roles. setUp captures stdout and stderr in buffers, and tearDown
 * restores them. run passes the job name, the dispatcher URL and an optional admin user, password
 * and namespace, fails on any stderr output, and returns the trimmed stdout. state prints every
 * object under the CAMID root with its members and every policy under /content, so a second run
 * can be checked for changes.
 */
package com.branerix.erpenterprise.ir.connector.reportserver.cognos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branerix.erpenterprise.ir.connector.CoreFakes;
import com.cognos.developer.schemas.bibus._3.Permission;
import com.cognos.developer.schemas.bibus._3.Policy;
import com.cognos.developer.schemas.bibus._3.PropEnum;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.reportserver.ContentStore;
import standin.reportserver.ReportServer;
import standin.reportserver.StoreObject;

/**
 * The group installation tool's jobs against the report server stand-in, in-process on a free port.
 */
public class GroupInstallationTest
{
	/**
	 * The server knows these roles as infor.irplatform.<role>, and the job is expected to create
	 * infor.ln.<role> groups as members of them.
	 */
	private static final String[] ROLES = {"administrator", "consumer", "businessauthor", "professionalauthor"};

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private ReportServer mServer;
	private ContentStore mStore;
	/**
	 * The original streams are kept so tearDown can put them back; otherwise later tests would
	 * print into these buffers.
	 */
	private final PrintStream mStdout = System.out;
	private final PrintStream mStderr = System.err;
	private final ByteArrayOutputStream mOut = new ByteArrayOutputStream();
	private final ByteArrayOutputStream mErr = new ByteArrayOutputStream();

	@Before
	public void setUp() throws Exception
	{
		// The join yields
		// "roles=infor.irplatform.administrator,infor.irplatform.consumer,infor.irplatform.businessauthor,infor.irplatform.professionalauthor".
		mServer = CoreFakes.startReportServer(temp.getRoot(), "account.InforReportingPlatform.Inf0r10=PLATFORM_PASSWORD_PLACEHOLDER\n"
				+ "account.Directory.lnadmin=pw\npreference.contentLocale=en-us\nroles=infor.irplatform."
				+ String.join(",infor.irplatform.", ROLES) + "\n");
		mStore = mServer.getStore();
		System.setOut(new PrintStream(mOut, true));
		System.setErr(new PrintStream(mErr, true));
	}

	@After
	public void tearDown()
	{
		System.setOut(mStdout);
		System.setErr(mStderr);
		mServer.stop();
	}

	/** Runs the job with the admin user, password and namespace given, and answers what it printed. */
	private String run(String aJob, String... aAdmin)
	{
		// Only stdout is reset; stderr is never cleared, so each assert on it covers everything
		// printed so far in the test.
		mOut.reset();
		List<String> l_args = new ArrayList<String>(Arrays.asList(aJob, mServer.getDispatcherURL()));
		l_args.addAll(Arrays.asList(aAdmin));
		GroupInstallation.main(l_args.toArray(new String[0]));
		assertEquals("", mErr.toString());
		return mOut.toString().trim();
	}

	private StoreObject one(String aPath) throws Exception
	{
		return mStore.resolveOne(aPath, null);
	}

	/** Each object's search path, members and policies. */
	private String state() throws Exception
	{
		StringBuilder l_state = new StringBuilder();
		for (StoreObject l_object : mStore.resolve("CAMID(\":\")//*", null))
		{
			l_state.append(mStore.searchPath(l_object)).append(l_object.getMembers()).append('\n');
		}
		for (StoreObject l_object : mStore.resolve("/content//*", null))
		{
			// Policies are read through toClient, asking for only the policies property.
			for (Policy l_policy : mStore.toClient(l_object, new PropEnum[] {PropEnum.policies}).getPolicies().getValue())
			{
				l_state.append(mStore.searchPath(l_object)).append(l_policy.getSecurityObject().getSearchPath().getValue());
				for (Permission l_permission : l_policy.getPermissions())
				{
					l_state.append(' ').append(l_permission.getAccess()).append(' ').append(l_permission.getName());
				}
				l_state.append('\n');
			}
		}
		return l_state.toString();
	}

	@Test
	public void createLNGroups() throws Exception
	{
		run("createLNGroups", "lnadmin", "pw", "Directory");
		for (String l_role : ROLES)
		{
			StoreObject l_group = one("CAMID(\":\")/group[@name='infor.ln." + l_role + "']");
			// Each platform role holds exactly the one matching LN group.
			assertEquals(Arrays.asList(l_group), one("CAMID(\":\")/role[@name='infor.irplatform." + l_role + "']").getMembers());
		}
		// The business author group is found both by its name and by its display name.
		assertEquals(one("CAMID(\":\")//group[@name='infor.ln.businessauthor']"), one("CAMID(\":\")//group[@name='LN Business Authors']"));
		// The admin account passed on the command line is the administrator group's only member.
		assertEquals(Arrays.asList(one("CAMID(\"Directory:u:lnadmin\")")), one("CAMID(\":\")/group[@name='infor.ln.administrator']").getMembers());
		String l_state = state();
		// The last policy line shows the infor.ln folder under i10r granting the business author
		// group read, write, execute and traverse.
		assertTrue(l_state, l_state.endsWith("/content/folder[@name='i10r']/folder[@name='infor.ln']"
				+ "CAMID(\":\")/group[@name='infor.ln.businessauthor'] grant read grant write grant execute grant traverse\n"));

		// A second run reports each object as already present, says nothing "has been" done, and
		// leaves the state unchanged.
		String l_second = run("createLNGroups", "lnadmin", "pw", "Directory");
		assertTrue(l_second.contains("Group 'infor.ln.consumer' will not be created (already present)"));
		assertTrue(l_second.contains("Folder 'infor.ln' will not be created (already present)"));
		assertTrue(l_second.contains("User 'lnadmin' is already member of role 'infor.ln.administrator'"));
		assertFalse(l_second.contains("has been"));
		assertEquals(l_state, state());
	}

	@Test
	public void countLNAdmins() throws Exception
	{
		// Before any groups exist the job prints -1.
		assertEquals("-1", run("countLNAdmins"));
		// Without admin arguments the groups are created but get no admin member, so the count
		// becomes 0.
		run("createLNGroups");
		assertEquals("0", run("countLNAdmins"));
		// Naming lnadmin adds it to the administrator group, giving 1.
		run("createLNGroups", "lnadmin", "pw", "Directory");
		assertEquals("1", run("countLNAdmins"));
	}
}
