// Stand-in for the report server's authentication SDK (com.cognos.CAM_AAA.authentication), which can't be had:
// the expression of a search.
package com.cognos.CAM_AAA.authentication;

/**
 * A search expression: the object it starts from (null for the namespace itself) and its steps.
 */
public interface ISearchExpression {

	public String getObjectID();

	public ISearchStep[] getSteps();
}
