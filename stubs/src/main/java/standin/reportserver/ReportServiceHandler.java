// Part of the report server stand-in (the report server can't be had): the report service.
// See README.md, "Report server stand-in".
package standin.reportserver;

import com.cognos.developer.schemas.bibus._3.AsynchDetail;
import com.cognos.developer.schemas.bibus._3.AsynchDetailReportOutput;
import com.cognos.developer.schemas.bibus._3.AsynchReply;
import com.cognos.developer.schemas.bibus._3.Option;
import com.cognos.developer.schemas.bibus._3.ParameterValue;
import com.cognos.developer.schemas.bibus._3.SearchPathSingleObject;

import java.io.File;
import java.rmi.RemoteException;

/**
 * The report service. A service method of the SDK's ReportService_PortType is answered by a
 * public method of the same name here, taking the {@link Call} and then the method's arguments.
 */
public class ReportServiceHandler
{
	/**
	 * Renders the report at the search path from the data sets the parameter values name, in the
	 * format the options name, into the installation's temp folder (see {@link PlainRenderer}).
	 *
	 * @return the key of the output and its properties
	 */
	public AsynchReply run(Call call, SearchPathSingleObject objectPath, ParameterValue[] parameterValues, Option[] options)
			throws RemoteException
	{
		call.requireSession();
		StoreObject report = call.getStore().resolveOne(objectPath.get_value(), call.getAccount());
		if (!"report".equals(report.getObjectClass()))
		{
			throw new RemoteException("Not a report: " + objectPath.get_value());
		}
		String format = PlainRenderer.format(options);
		Object title = report.getValue(Deployments.TITLE);
		PlainRenderer renderer = new PlainRenderer(title != null ? (String) title : report.getDefaultName(), parameterValues);
		String key = renderer.store(format, objectPath.get_value(), new File(call.getServer().getInstallationFolder(), "temp"));
		return new AsynchReply(new AsynchDetail[] {new AsynchDetailReportOutput(key)});
	}
}
