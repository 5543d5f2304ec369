package com.branerix.erpenterprise.ir.connector.transform;

import com.branerix.erpenterprise.ir.connector.ConnectorConstants;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * The <code>LNDate</code> class wraps a LN String representation of date/time to a Java long primitive type (Unix EPOC).  It can convert a Infor
 * LN/IR String produced date/time to a Cognos valid date/time format String.
 * 
 */
public class LNDate
{
	/**
	 * Offset applied to day-count dates: a value of 719164 gives 719164 - 719163 = 1 day,
	 * formatted as "1970-01-02T00:00:00".
	 */
	private static final long NUMBER_OF_DAYS_TO_1970 = 719163;
	private static final DateFormat COGNOS_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'00:00:00");
	/**
	 * Both formats are fixed to GMT in the static block, so the output does not depend on the
	 * server's time zone. A DateFormat is not thread-safe, so each shared format is used under its
	 * own lock.
	 */
	private static final DateFormat COGNOS_UTC_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

	private final String lnValue;
	
	static
	{
		final TimeZone gmtTimeZone = TimeZone.getTimeZone("GMT");

		COGNOS_DATE_FORMAT.setTimeZone(gmtTimeZone);
		COGNOS_UTC_FORMAT.setTimeZone(gmtTimeZone);
	}
	
	/**
	 * Constructs an instance of a <code>LNDate</code> using the supplied <tt>lnValue</tt>.
	 * @param lnValue
	 */
	public LNDate(final String lnValue)
	{
		this.lnValue = lnValue;
	}
		

	/**
	 * The value is read as seconds since 1970 in GMT, so 86400 gives "1970-01-02T00:00:00". Zero
	 * gives an empty string, and a non-numeric value throws NumberFormatException.
	 */
	public String convertUTCToCognosFormat()
	{
		final long dateValue = Long.parseLong(lnValue);
		final long lnUtcDate = dateValue * ConnectorConstants.SECOND;
		
		synchronized (COGNOS_UTC_FORMAT)
		{
			return (dateValue == 0 ? "" : COGNOS_UTC_FORMAT.format(lnUtcDate));
		}
	}


	/**
	 * The value is a day count shifted by NUMBER_OF_DAYS_TO_1970, and the time of day is always
	 * 00:00:00. Zero gives an empty string.
	 */
	public String convertDateToCognosFormat()
	{
		final long dateValue = Long.parseLong(lnValue);
		final long lnDate = dateValue - NUMBER_OF_DAYS_TO_1970;
		
		synchronized (COGNOS_DATE_FORMAT)
		{
			return (dateValue == 0 ? "" : COGNOS_DATE_FORMAT.format(TimeUnit.MILLISECONDS.convert(lnDate, TimeUnit.DAYS)));
		}
	}
}
