// Stand-in for the report server's authentication SDK (com.cognos.CAM_AAA.authentication), which can't be had:
// the result that a namespace fills.
package com.cognos.CAM_AAA.authentication;

import java.util.ArrayList;
import java.util.List;

/**
 * The objects a search found, in the order they were added.
 */
public class QueryResult implements IQueryResult {

	private final List<IBaseClass> objects = new ArrayList<IBaseClass>();

	public void addObject(IBaseClass theObject) {
		objects.add(theObject);
	}

	@Override
	public IBaseClass[] getObjects() {
		return objects.toArray(new IBaseClass[objects.size()]);
	}
}
