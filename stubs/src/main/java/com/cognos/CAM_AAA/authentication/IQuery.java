// Stand-in for the report server's authentication SDK (com.cognos.CAM_AAA.authentication), which can't be had:
// a search the host asks a namespace for.
package com.cognos.CAM_AAA.authentication;

/**
 * A search.
 */
public interface IQuery {

	public ISearchExpression getSearchExpression();
}
