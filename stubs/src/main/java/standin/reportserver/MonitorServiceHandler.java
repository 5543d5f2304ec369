// Part of the report server stand-in (the report server can't be had): the monitor service.
// See README.md, "Report server stand-in".
package standin.reportserver;

import com.cognos.developer.schemas.bibus._3.AsynchReply;
import com.cognos.developer.schemas.bibus._3.ExportDeployment;
import com.cognos.developer.schemas.bibus._3.ImportDeployment;
import com.cognos.developer.schemas.bibus._3.Option;
import com.cognos.developer.schemas.bibus._3.ParameterValue;
import com.cognos.developer.schemas.bibus._3.SearchPathSingleObject;

import java.rmi.RemoteException;

/**
 * The monitor service. A service method of the SDK's MonitorService_PortType is answered by a
 * public method of the same name here, taking the {@link Call} and then the method's arguments.
 */
public class MonitorServiceHandler
{
	static
	{
		ContentStore.register("exportDeployment", ExportDeployment.class);
		ContentStore.register("importDeployment", ImportDeployment.class);
	}

	/**
	 * Runs the export or import deployment at the search path (see {@link Deployments}).
	 */
	public AsynchReply run(Call call, SearchPathSingleObject objectPath, ParameterValue[] parameterValues, Option[] options)
			throws RemoteException
	{
		call.requireSession();
		new Deployments(call).run(objectPath.get_value());
		return new AsynchReply(null);
	}
}
