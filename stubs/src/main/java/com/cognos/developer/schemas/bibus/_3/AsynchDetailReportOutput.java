// Stand-in for the report server SDK class of the same name (com.cognos.developer.schemas.bibus._3),
// which can't be had: only the members the code calls. See README.md, "Report server stand-in".
package com.cognos.developer.schemas.bibus._3;

/**
 * The output of a report run: the key of the output and its properties, which the server keeps on disk.
 */
public class AsynchDetailReportOutput extends AsynchDetail
{
	private static final long serialVersionUID = 1L;

	private String outputKey;

	public AsynchDetailReportOutput(String outputKey)
	{
		this.outputKey = outputKey;
	}

	public String getOutputKey()
	{
		return outputKey;
	}
}
