// Stand-in for the report server's authentication SDK (com.cognos.CAM_AAA.authentication), which can't be had:
// a search filter.
package com.cognos.CAM_AAA.authentication;

/**
 * A search filter. Its type is 1 for a relational expression, 2 for a function call and 3 for a
 * conditional expression.
 */
public interface ISearchFilter {

	public int getSearchFilterType();
}
