/*
 * Turns exceptions, search filters and query results into text for logging. getExceptionDetails
 * and getErrorDetails both print a stack trace into an in-memory buffer and return it as a string.
 * searchFilterToString walks a filter tree recursively, and logQueryResult writes one FINE record
 * per result object. All methods are static and keep no state.
 */
package com.calratec.authentication.util;

import com.cognos.CAM_AAA.authentication.IBaseClass;
import com.cognos.CAM_AAA.authentication.IQueryResult;
import com.cognos.CAM_AAA.authentication.ISearchFilter;
import com.cognos.CAM_AAA.authentication.ISearchFilterConditionalExpression;
import com.cognos.CAM_AAA.authentication.ISearchFilterFunctionCall;
import com.cognos.CAM_AAA.authentication.ISearchFilterRelationExpression;
import com.cognos.CAM_AAA.authentication.UnrecoverableException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Logger;

/**
 * <p>
 * <b> Title: Util
 * </b></p>
 * <p>Description : Utility class to render the stack traces, message details from Exception classes
 * <p>
 */
public class Util {
	/**
	 * Returns the exception details.
	 */
	public static String getExceptionDetails(Exception e)
	{
		String stackTrace;
		StringWriter swError = new StringWriter();
		// The printed trace begins with the exception's own toString line, so that line appears
		// twice in the result: once before "Stack Trace :" and once after it.
		e.printStackTrace( new PrintWriter(swError));
		stackTrace = "\nStack Trace : " + swError.toString();

		return e.toString() + stackTrace;
	}

	/**
	 * Returns the UnrecoverableException details.
	 */
	public static String getErrorDetails(UnrecoverableException e)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(out);
		ps.println(e.getClass().getName() + " : ");
		String[] messages = e.getMessages();
		for (int i = 0; i < messages.length; i++)
		{
			ps.println(messages[i]);
		}
		ps.println();
		e.printStackTrace(ps);
		// Closing flushes the PrintStream so every line is in the byte buffer before it is read
		// back.
		ps.close();
		return out.toString();
	}
	
	/**
	 * Returns the SearchFilterToString value.
	 */
	public static String searchFilterToString(ISearchFilter theSearchFilter)
	{
		StringBuffer sb = new StringBuffer("SearchFilter:");

		if ( theSearchFilter != null )
		{
			// The type codes decide the cast below. Any other code appends nothing, leaving just
			// "SearchFilter:".
			switch (theSearchFilter.getSearchFilterType())
			{
			// relational expression
			case 1:
				sb.append("ISearchFilter.RelationalExpression");
				ISearchFilterRelationExpression relation = (ISearchFilterRelationExpression)theSearchFilter;
				String PropertyName = relation.getPropertyName();
				String Constraint = relation.getConstraint();
				String Operator = relation.getOperator();
				sb.append("/propertyName:" + PropertyName);
				sb.append("/constraint:" + Constraint);
				sb.append("/operator:" + Operator);
				break;
			// conditional expression
			case 3:
				sb.append("ISearchFilter.ConditionalExpression");
				ISearchFilterConditionalExpression conditional = (ISearchFilterConditionalExpression)theSearchFilter;
				String ConditionalOperator = conditional.getOperator();
				ISearchFilter[] filters = conditional.getFilters();
				// Children are rendered by recursion and bracketed. With two relational children
				// joined by "and" this gives ".../filter0:[SearchFilter:...]/operator: and
				// /filter1:[SearchFilter:...]". An empty array leaves only the type label.
				for ( int z=0; z < filters.length; z++ )
				{
					sb.append("/filter" + z + ":[" + searchFilterToString(filters[z]) + "]");
					// The operator is written only between filters, never after the last one.
					if ( z + 1 < filters.length )
					{
						sb.append("/operator: " + ConditionalOperator + " ");
					}
				}
				break;
			// function call
			case 2:
				sb.append("ISearchFilter.FunctionCall");
				ISearchFilterFunctionCall call = (ISearchFilterFunctionCall)theSearchFilter;
				String function = call.getFunctionName();
				// Only these three function names get detail; any other name leaves just the
				// FunctionCall label.
				if ( function.equals("contains") )
				{
					sb.append("/ISearchFilterFunctionCall.Contains");
					String[] parameter = call.getParameters();
					// Assumes at least two parameters; a shorter array throws
					// ArrayIndexOutOfBoundsException here.
					String parameter0 = parameter[0];
	    			String parameter1 = parameter[1];
					sb.append("/parameter0:" + parameter0);
					sb.append("/parameter1:" + parameter1);
				}
				else
				if ( function.equals("starts-with") )
				{
					sb.append("/ISearchFilterFunctionCall.StartsWith");
					String[] parameter = call.getParameters();
					String parameter0 = parameter[0];
	    			String parameter1 = parameter[1];
					sb.append("/parameter0:" + parameter0);
					sb.append("/parameter1:" + parameter1);
				}
				else
				if ( function.equals("ends-with") )
				{
					sb.append("/ISearchFilterFunctionCall.EndsWith");
					String[] parameter = call.getParameters();
					String parameter0 = parameter[0];
	    			String parameter1 = parameter[1];
					sb.append("/parameter0:" + parameter0);
					sb.append("/parameter1:" + parameter1);
				}
				break;
			default:
			}
		}
		else
		{
			sb.append("null");
		}

		return sb.toString();
	}
	
	/**
	 * Logs the Query Result.
	 */
	public static void logQueryResult(Logger logger, IQueryResult result )
	{
		// A null result or null object array logs nothing.
		if ( result != null )
		{
			IBaseClass[] objects = result.getObjects();
			if ( objects != null )
			{
				for (IBaseClass o : objects)
				{
					// Logged at FINE, so these lines appear only when the logger's level lets FINE
					// through.
					logger.fine("result.getObjectID() : " + o.getObjectID());
				}
			}
		}
	}

}
