// Stand-in for the report server's authentication SDK (com.cognos.CAM_AAA.authentication), which can't be had:
// a filter calling a function on a property.
package com.cognos.CAM_AAA.authentication;

/**
 * A function call (contains, starts-with, ends-with) with its parameters: the property name and the value.
 */
public interface ISearchFilterFunctionCall extends ISearchFilter {

	public String getFunctionName();

	public String[] getParameters();
}
