package com.calratec.authentication.adapters;

import com.cognos.CAM_AAA.authentication.INamespace;
import com.cognos.CAM_AAA.authentication.INamespaceConfiguration;
import com.cognos.CAM_AAA.authentication.ISearchFilter;
import com.cognos.CAM_AAA.authentication.ISearchFilterConditionalExpression;
import com.cognos.CAM_AAA.authentication.ISearchFilterFunctionCall;
import com.cognos.CAM_AAA.authentication.ISearchFilterRelationExpression;
import com.cognos.CAM_AAA.authentication.UnrecoverableException;

import java.util.Locale;

/**
 * The namespace as an object of its own searches. Its properties are objectID, defaultName (its name in the
 * default locale) and objectClass ("namespace").
 */
public class Namespace extends UiClass implements INamespace {

	public Namespace() {
		super(null);
	}

	/**
	 * Takes the namespace ID from the configuration as the object ID.
	 * 
	 * @param theNamespaceConfiguration the configuration of the namespace
	 * @throws UnrecoverableException on error
	 */
	public void init(INamespaceConfiguration theNamespaceConfiguration) throws UnrecoverableException {
		setObjectID(theNamespaceConfiguration.getID());
	}

	/**
	 * Evaluates a search filter against the properties of this namespace: a relational expression (=, !=, <,
	 * <=, >, >=), a function call (contains, starts-with, ends-with; parameter 0 the property, parameter 1 the
	 * value) or a conditional expression (and, or). An unknown property, operator or function does not match.
	 * 
	 * @param theFilter the filter
	 * @return true if this namespace matches the filter
	 */
	public boolean matchesFilter(ISearchFilter theFilter) {
		switch (theFilter.getSearchFilterType()) {
			// relational expression
			case 1:
				ISearchFilterRelationExpression relation = (ISearchFilterRelationExpression) theFilter;
				String value = getPropertyValue(relation.getPropertyName());
				if (value == null) {
					return false;
				}
				int comparison = value.compareTo(relation.getConstraint());
				String operator = relation.getOperator();
				return operator.equals("=") && comparison == 0 || operator.equals("!=") && comparison != 0
						|| operator.equals("<") && comparison < 0 || operator.equals("<=") && comparison <= 0
						|| operator.equals(">") && comparison > 0 || operator.equals(">=") && comparison >= 0;
			// function call
			case 2:
				ISearchFilterFunctionCall call = (ISearchFilterFunctionCall) theFilter;
				String[] parameters = call.getParameters();
				String propertyValue = getPropertyValue(parameters[0]);
				if (propertyValue == null) {
					return false;
				}
				String function = call.getFunctionName();
				return function.equals("contains") && propertyValue.contains(parameters[1])
						|| function.equals("starts-with") && propertyValue.startsWith(parameters[1])
						|| function.equals("ends-with") && propertyValue.endsWith(parameters[1]);
			// conditional expression
			case 3:
				ISearchFilterConditionalExpression conditional = (ISearchFilterConditionalExpression) theFilter;
				boolean and = conditional.getOperator().equals("and");
				if (!and && !conditional.getOperator().equals("or")) {
					return false;
				}
				for (ISearchFilter filter : conditional.getFilters()) {
					if (matchesFilter(filter) != and) {
						return !and;
					}
				}
				return and;
			default:
				return false;
		}
	}

	private String getPropertyValue(String thePropertyName) {
		if (thePropertyName.equals("objectID")) {
			return getObjectID();
		}
		if (thePropertyName.equals("defaultName")) {
			return getName(Locale.getDefault());
		}
		if (thePropertyName.equals("objectClass")) {
			return "namespace";
		}
		return null;
	}

}
