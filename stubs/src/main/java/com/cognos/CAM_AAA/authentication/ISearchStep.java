// Stand-in for the report server's authentication SDK (com.cognos.CAM_AAA.authentication), which can't be had:
// a step of a search expression.
package com.cognos.CAM_AAA.authentication;

/**
 * A search step: its axis (a number) and its filter (or null).
 */
public interface ISearchStep {

	public int getAxis();

	public ISearchFilter getPredicate();
}
