// Stand-in for the report server's authentication SDK (com.cognos.CAM_AAA.authentication), which can't be had:
// a filter comparing a property with a constraint.
package com.cognos.CAM_AAA.authentication;

/**
 * A relational expression: property, operator (=, !=, <, <=, >, >=) and constraint.
 */
public interface ISearchFilterRelationExpression extends ISearchFilter {

	public String getPropertyName();

	public String getConstraint();

	public String getOperator();
}
