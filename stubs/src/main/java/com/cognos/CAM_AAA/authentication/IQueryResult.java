// Stand-in for the report server's authentication SDK (com.cognos.CAM_AAA.authentication), which can't be had:
// the result of a search.
package com.cognos.CAM_AAA.authentication;

/**
 * The result of a search.
 */
public interface IQueryResult {

	public IBaseClass[] getObjects();
}
