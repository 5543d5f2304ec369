// Stand-in for the report server's authentication SDK (com.cognos.CAM_AAA.authentication), which can't be had:
// filters joined by and / or.
package com.cognos.CAM_AAA.authentication;

/**
 * Filters joined by an operator (and, or).
 */
public interface ISearchFilterConditionalExpression extends ISearchFilter {

	public String getOperator();

	public ISearchFilter[] getFilters();
}
