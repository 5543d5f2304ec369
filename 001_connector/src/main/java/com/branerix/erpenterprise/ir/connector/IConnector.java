package com.branerix.erpenterprise.ir.connector;

import com.branerix.erpenterprise.ir.connector.caching.Label;
import com.branerix.erpenterprise.ir.connector.caching.PropertyMap;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.ws.Holder;

/**
 * This interface describes the Infor Reporting Connector Web Application. It contains
 * all operations (web methods) which can be called and executed by the API client.
 */
@WebService(targetNamespace="http://www.branerix.com/erpenterprise/irconnector",
		portName="ConnectorPort",
		serviceName = "ConnectorService")
public interface IConnector {
	//------------------- The general procedures --------------------------------------

	/**
	 * This method returns a unique name of a temporary folder.
	 * 
	 * @return the parentfolder-unique session-like name of the folder created.
	 */
	@WebMethod(operationName="getTemporaryFolderName", action="urn:GetTemporaryFolderName")
	String getTemporaryFolderName();
	
	/**
	 * This method transfers a data file from an Infor ERP eB2.1/ELN enterprise environment to 
	 * an Infor10 Reporting installation. It will be the first method to be called in a sequential 
	 * series of method calls required to retrieve a report from Infor10 Reporting.
	 *
	 * @param jcaUri					the Baan specific URI value identifying the Baan company used
	 * @param jcaTicket					the Baan-specific ticket ("username, password" combination)
	 * @param dataFileName				the name of the source data file
	 * @param destinationLocation		the location where the file is to be created
	 * @param destinationFileName		the name of the new (=temporary) file created
	 * @param inforReportingEndPoint	the url of the soap endpoint to the infor reporting server
	 * @param inforReportingCredentials the credentials "encrypted userid like password" of the user on whose behalf this call will be executed
	 * 
	 * @returns A ResultMessage containing 0 on success and 1 on error. In case of an error, the 
	 * 			message will contain an error text.
	 */
	@WebMethod(operationName="transferFile", action="urn:TransferFile")
	public ResultMessage transferFile(@WebParam(name = "jcaUri", mode = WebParam.Mode.IN)String jcaUri,
			@WebParam(name = "jcaTicket", mode = WebParam.Mode.IN)String jcaTicket,
			@WebParam(name = "dataFileName", mode = WebParam.Mode.IN)String dataFileName,
			@WebParam(name = "destinationLocation", mode = WebParam.Mode.IN)String destinationLocation,
			@WebParam(name = "destinationFileName", mode = WebParam.Mode.IN)String destinationFileName,
			@WebParam(name = "inforReportingEndPoint", mode = WebParam.Mode.IN)String inforReportingEndPoint,
			@WebParam(name = "inforReportingCredentials", mode = WebParam.Mode.IN)String inforReportingCredentials);

	/**
	 * This method makes a synchronization request based on a new or altered tenants file
	 * 
	 * @returns A ResultMessage containing 0 on success and 1 on error. In case of an error, the 
	 * 			message will contain an error text.
	 */	
	@WebMethod(operationName="syncTenants", action="urn:SyncTenants")
	public ResultMessage syncTenants();
	
	/**
	 * <p>This method retrieves a company logo image from Infor ERP, and stores it in a temporary directory
	 * under the Infor10 Reporting installation. This method must be called before the images can be accessed by
	 * Infor10 Reporting.
	 * 
	 * @param imageURL 		A URL pointing to the retrieved image, usable by Infor10 Reporting.
	 * @param dataFileName	The name of the data file from which the image is to be retrieved.		
	 * 
	 * @returns A ResultMessage containing 0 on success and 1 on error. In case of an error, the 
	 * 			message will contain an error text.
	 */
	@WebMethod(operationName="getCompanyLogo", action="urn:GetCompanyLogo")
	public ResultMessage getCompanyLogo(@WebParam(name = "imageURL", mode = WebParam.Mode.OUT)Holder<String> imageURL, 
			@WebParam(name = "dataFileName", mode = WebParam.Mode.IN)String dataFileName);

	/**
	 * <p>This method retrieves an image from Infor ERP using the Presentation Server, and stores it in a temporary directory
	 * under the Infor10 Reporting installation. This method must be called before the images can be accessed by
	 * Infor10 Reporting.
	 * 
	 * @param imageURL 		A URL pointing to the retrieved image, usable by Infor10 Reporting.
	 * @param dataFileName	The name of the data file from which the image is to be retrieved.		
	 * @param imageguid		The Baan-specific guid identifying the image to be retrieved.
	 * 
	 * @returns A ResultMessage containing 0 on success and 1 on error. In case of an error, the 
	 * 			message will contain an error text.
	 */
	@WebMethod(operationName="getApplicationImage", action="urn:GetApplicationImage")
	public ResultMessage getApplicationImage(@WebParam(name = "imageURL", mode = WebParam.Mode.OUT)Holder<String> imageURL, 
			@WebParam(name = "dataFileName", mode = WebParam.Mode.IN)String dataFileName,
			@WebParam(name = "imageguid", mode = WebParam.Mode.IN)String imageguid);

	/**
	 * <p>This method returns an image representing the provided &quot;sensitivity&quot; value.
	 * &quot;Sensivity&quot; is a Baan-specific measure based on the relative importance of an
	 * object. &quot;C&quot; is the most precious and should be treated with care, whereas 
	 * &quot;P&quot; is to be publicly shown and may be reproduced in public and in the open.
	 * 
	 * @param imageURL 		A URL pointing to the retrieved image, usable by Infor10 Reporting.
	 * @param dataFileName	The name of the data file from which the image is to be retrieved.		
	 * @param height 		The desired output height of the image.
	 * @param width			The desired output width of the image.
	 * 
	 * @returns A ResultMessage containing 0 on success and 1 on error. In case of an error, the 
	 * 			message will contain an error text.
	 */
	@WebMethod(operationName="getSensitivityImage", action="urn:SensitivityImage")
	public ResultMessage getSensitivityImage(@WebParam(name = "imageURL", mode = WebParam.Mode.OUT)Holder<String> imageURL, 
			@WebParam(name = "dataFileName", mode = WebParam.Mode.IN)String dataFileName, 
			@WebParam(name = "height", mode = WebParam.Mode.IN)int height, 
			@WebParam(name = "width", mode = WebParam.Mode.IN)int width);
	
	/**
	 * <p>This method returns an image containing a barcode encoding a string.
	 * 
	 * @param imageURL 			A URL pointing to the retrieved image, usable by Infor10 Reporting.
	 * @param dataFileName		The name of the data file from which the image is to be retrieved.		
	 * @param value 			The string to be encoded.
	 * @param parameters 		A string containing a semicolon-separated set of (key, to be encoded) data pairs. 
	 * 							Parameters that can be used are <i>type</i>, <i>height</i>, <i>width</i> and <i>checksum</i>.
	 * 							When these values are omitted, default values will be used instead.
	 * 
	 * @returns A ResultMessage containing 0 on success and 1 on error. In case of an error, the 
	 * 			message will contain an error text.
	 */
	@WebMethod(operationName="getBarcodeImage", action="urn:GetBarcodeImage")
	public ResultMessage getBarcodeImage(@WebParam(name = "imageURL",		mode=WebParam.Mode.OUT)Holder<String> imageURL, 
			@WebParam(name = "dataFileName",	mode = WebParam.Mode.IN)String dataFileName, 
			@WebParam(name = "value",			mode = WebParam.Mode.IN)String value, 
			@WebParam(name = "parameters",		mode = WebParam.Mode.IN)String parameters);

	/**
	 * <p>This method retrieves an image used to map an enumeration value to its Baan-specific 
	 * background color.. This method must be called before the images can be accessed by
	 * Infor10 Reporting.
	 * 
	 * @param imageURL 		A URL pointing to the retrieved image, usable by Infor10 Reporting.
	 * @param dataFileName	The name of the data file from which the image is to be retrieved.		
	 * @param enumDomain	The name of the ERP enumeration domain from which an enum value is to be colored
	 * @param enumValue 	The enumeration value (the depicted text) to be colored
	 * 
	 * @returns A ResultMessage containing 0 on success and 1 on error. In case of an error, the 
	 * 			message will contain an error text.
	 */
	@WebMethod(operationName="getEnumImage", action="urn:GetEnumImage")
	public ResultMessage getEnumImage(@WebParam(name = "imageURL", mode = WebParam.Mode.OUT)Holder<String> imageURL, 
			@WebParam(name = "dataFileName", mode = WebParam.Mode.IN)String dataFileName, 
			@WebParam(name = "enumDomain", mode = WebParam.Mode.IN)String enumDomain, 
			@WebParam(name = "enumValue", mode = WebParam.Mode.IN)int enumValue);

	/**
	 * <p>This method retrieves an additional file used in a report from Infor10 Reporting. 
	 * 
	 * @param imageURL 				A URL pointing to the retrieved file, usable by Infor10 Reporting.
	 * @param dataFileName			The name of the data file from which the file is to be retrieved.
	 * @param packageCode 			The four-letter package code from which the requested file is to be retrieved
	 * @param moduleCode 			The ERP module code of the program to be used to retrieve the file
	 * @param additionalFileName 	The name of the external file to be loaded
	 * 
	 * @returns A ResultMessage containing 0 on success and 1 on error. In case of an error, the 
	 * 			message will contain an error text.
	 */
	@WebMethod(operationName="getAdditionalFile", action="urn:GetAdditionalFile")
	public ResultMessage getAdditionalFile(@WebParam(name = "imageURL", mode = WebParam.Mode.OUT)Holder<String> imageURL,
			@WebParam(name = "dataFileName", mode = WebParam.Mode.IN)String dataFileName,
			@WebParam(name = "packageCode", mode = WebParam.Mode.IN)String packageCode,
			@WebParam(name = "moduleCode", mode = WebParam.Mode.IN)String moduleCode,
			@WebParam(name = "additionalFileName", mode = WebParam.Mode.IN)String additionalFileName);

	/**
	 * Retrieves a currency format based on the specified currency code and language.
	 * @param formatString      The currency format resulting.
	 * @param isUSLocale		The actual usage of the en-US locale.
	 * @param dataFileName		The name of the data file from which the file is to be retrieved.
	 * @param formatCode		A four-letter code indicating the type of format required.
	 * @param currencyCode		The currency code for which we retrieve the format.
	 * 
	 * @returns A ResultMessage containing 0 on success and 1 on error. In case of an error, the 
	 * 			message will contain an error text.
	 */
	@WebMethod(operationName="getCurrencyFormat", action="urn:GetCurrencyFormat")
	public ResultMessage getCurrencyFormat(@WebParam(name = "formatString", mode = WebParam.Mode.OUT)Holder<String> formatString,
			@WebParam(name = "isUSLocale", mode = WebParam.Mode.OUT)Holder<Boolean> isUSLocale,
			@WebParam(name = "dataFileName", mode = WebParam.Mode.IN)String dataFileName,
			@WebParam(name = "formatCode", mode = WebParam.Mode.IN)String formatCode,
			@WebParam(name = "currencyCode", mode = WebParam.Mode.IN)String currencyCode);

	/**
	 * Retrieves a user-defined text based on the specified text number and data file.
	 * @param text			The retrieved text.
	 * @param dataFileName	The name of the data file from which the text is to be retrieved.
	 * @param textNumber	The identifying number of the text to be retrieved.
	 * 
	 * @returns A ResultMessage containing 0 on success and 1 on error. In case of an error, the 
	 * 			message will contain an error text.
	 */
	@WebMethod(operationName="getText", action="urn:GetText")
	public ResultMessage getText(@WebParam(name = "text", mode = WebParam.Mode.OUT)Holder<String> text,
			@WebParam(name = "dataFileName", mode = WebParam.Mode.IN)String dataFileName,
			@WebParam(name = "textNumber", mode = WebParam.Mode.IN)int textNumber);

	/**
	 * <p>Retrieves an array of label variants, identified by their language and gender. 
	 * 
	 * @param labelVariants     The collection of variants to be retrieved.
	 * @param dataFileName		The name of the data file from which the file is to be retrieved.
	 * @param labelCode			The four-letter code identifying the label to be retrieved
	 * 
	 * @returns A ResultMessage containing 0 on success and 1 on error. In case of an error, the 
	 * 			message will contain an error text.
	 */
	@WebMethod(operationName="getLabelVariants", action="urn:GetLabelVariants")
	public ResultMessage getLabelVariants(@WebParam(name = "labelVariants", mode = WebParam.Mode.OUT)Holder<Label[]> labelVariants,
			@WebParam(name = "dataFileName", mode = WebParam.Mode.IN)String dataFileName,
			@WebParam(name = "labelCode", mode = WebParam.Mode.IN)String labelCode);

	/**
	 * <p>Retrieves a message description based on the specified message code and data file.
	 * 
	 * @param messageDescription	The retrieved message description.
	 * @param dataFileName			The name of the datafile from which the message is to be retrieved.
	 * @param messageCode			A four-letter code indicating the message identifier required
	 * 
	 * @returns A ResultMessage containing 0 on success and 1 on error. In case of an error, the 
	 * 			message will contain an error text.
	 */
	@WebMethod(operationName="getMessage", action="urn:GetMessage")
	public ResultMessage getMessage(@WebParam(name = "messageDescription", mode = WebParam.Mode.OUT)Holder<String> messageDescription,
			@WebParam(name = "dataFileName", mode = WebParam.Mode.IN)String dataFileName,
			@WebParam(name = "messageCode", mode = WebParam.Mode.IN)String messageCode);

	
	/**
	 * This method retrieves all localized labels used in a data file.
	 * 
	 * @param dataFileName		The name of the data file from which the file is to be retrieved.
	 * 
	 * @returns the list of {@link Label Label} objects correctly initialized.
	 */
	@WebMethod(operationName="getLabelsForDatafile", action="urn:GetLabelsForDatafile") 
	@WebResult(name = "label") 
	public Label[] getLabelsForDatafile(@WebParam(name = "dataFileName", mode = WebParam.Mode.IN)String dataFileName);

	/**
	 * This method retrieves the actual properties (dimensions) of images and fonts and ther fallback 
	 * values as used in the specified data file.
	 * 
	 * @param dataFileName	The name of the data file from which the file is to be retrieved.
	 * 
	 * @returns the map of properties used in the data file.
	 */
	@WebMethod(operationName="getPropertiesForDatafile", action="urn:GetPropertiesForDatafile") 
	public PropertyMap getPropertiesForDatafile(@WebParam(name = "dataFileName", mode = WebParam.Mode.IN)String dataFileName);

	/**
	 * <p>Exports an Infor10 Reporting report to a ZIP file stored in the specified location.
	 * 
	 * @param jcaUri					the Baan specific URI value identifying the Baan company used
	 * @param jcaTicket					the Baan-specific ticket ("username, password" combination)
	 * @param reportName				the name of the Infor10 Reporting report to be exported. Trailing 
	 * 									spaces in the name will be removed. 
	 * @param reportFolder				the ASP relative path of the folder where the report is located.
	 * 									The folder name is to start and end with a slash. Example: "/user/erpln/example/" 
	 * @param destinationFilename		the absolute path where the zip file is to be exported to.
	 * @param inforReportingEndPoint	the url of the soap endpoint to the infor reporting server
	 * @param inforReportingCredentials the credentials "encrypted userid like password" of the user on whose behalf this call will be executed
	 * 
	 * @returns A ResultMessage containing 0 on success and 1 on error. In case of an error, the 
	 * 			message will contain an error text.
	 */
	@WebMethod(operationName="exportReport", action="urn:ExportReport")
	public ResultMessage exportReport(@WebParam(name = "jcaUri", mode = WebParam.Mode.IN)String jcaUri,
			@WebParam(name = "jcaTicket", mode = WebParam.Mode.IN)String jcaTicket,
			@WebParam(name = "reportName", mode = WebParam.Mode.IN)String reportName,
			@WebParam(name = "reportFolder", mode = WebParam.Mode.IN)String reportFolder,
			@WebParam(name = "destinationFilename", mode = WebParam.Mode.IN)String destinationFilename,
			@WebParam(name = "inforReportingEndPoint", mode = WebParam.Mode.IN)String inforReportingEndPoint,
			@WebParam(name = "inforReportingCredentials", mode = WebParam.Mode.IN)String inforReportingCredentials);

	/**
	 * <p>Imports an Infor10 Reporting report to the specified location from a ZIP file.
	 * 
	 * @param jcaUri					the Baan specific URI value identifying the Baan company used
	 * @param jcaTicket					the Baan-specific ticket ("username, password" combination)
	 * @param reportName				the name of the Infor10 Reporting report to be imported. Trailing 
	 * 									spaces in the name will be removed. 
	 * @param reportFolder				the ASP path of the folder where the report is located.
	 * 									The folder name is to start and end with a slash. Example: "/user/erpln/example/" 
	 * @param sourceFilename			the absolute path where the zip file is imported from.
	 * @param inforReportingEndPoint	the url of the soap endpoint to the infor reporting server
	 * @param inforReportingCredentials the credentials "encrypted userid like password" of the user on whose behalf this call will be executed
	 * 
	 * @returns A ResultMessage containing 0 on success and 1 on error. In case of an error, the 
	 * 			message will contain an error text.
	 */
	@WebMethod(operationName="importReport", action="urn:ImportReport")
	public ResultMessage importReport(@WebParam(name = "jcaUri", mode = WebParam.Mode.IN)String jcaUri,
			@WebParam(name = "jcaTicket", mode = WebParam.Mode.IN)String jcaTicket,
			@WebParam(name = "reportName", mode = WebParam.Mode.IN)String reportName,
			@WebParam(name = "reportFolder", mode = WebParam.Mode.IN)String reportFolder,
			@WebParam(name = "sourceFilename", mode = WebParam.Mode.IN)String sourceFilename,
			@WebParam(name = "inforReportingEndPoint", mode = WebParam.Mode.IN)String inforReportingEndPoint,
			@WebParam(name = "inforReportingCredentials", mode = WebParam.Mode.IN)String inforReportingCredentials);

	/**
	 * <p>This operation:
	 * 
	 * <li>+ calls the Infor10 Reporting Report Server, sending it the necessary report and
	 * data file references</li>
	 * <li>+ intercepts the Infor10 Reporting SOAP response when the report has been rendered</li>
	 * <li>+ retrieves the key to access the properties of the rendered report</li>
	 * <li>+ reads the report from disk</li>
	 * <li>+ removes the report and its properties from disk.</li>
	 * 
	 * This call is required because an Infor10 Reporting SOAP response does not contain any report
	 * output, but only the means to access that output. In order to avoid clients having to call 
	 * three "download" operations (request for image report URL, request for image report properties, 
	 * request for image itself), this combined code block is to be used.
	 * 
	 * @param dataFileName				the name of the datafile
	 * @param reportPath				the path of the main report and its secondaries
	 * @param format					the format key identifying the format
	 * @param destinationFileName		the fully qualified name under which the image is to be stored
	 * 									if the name contains no extension, one will be added
	 * 
	 * @returns A ResultMessage containing 0 on success and 1 on error. In case of an error, the 
	 * 			message will contain an error text.
	 */
	@WebMethod(operationName="renderReport", action="urn:RenderReport")
	public ResultMessage renderReport(@WebParam(name = "dataFileName", mode = WebParam.Mode.IN)String dataFileName,
			@WebParam(name = "reportPath", mode = WebParam.Mode.IN)String reportPath,
			@WebParam(name = "format", mode = WebParam.Mode.IN)String format,
			@WebParam(name = "destinationFileName", mode = WebParam.Mode.IN)String destinationFileName);
	
	//------------------------- code to help customers -----------------------------------
	/**
	 * <p>Performes a linewise copy of an input string to an output string. A line is either
	 * a row ending with a line break or a sequence of one or more rows ending in a row ending
	 * with whitespace, e.g. '\ '. During the filter process, text matching the specified
	 * search pattern is replaced with the specified replace pattern.
	 * 
	 * @param outputText		Holder for the filtered output.
	 * @param inputText			The text to be filtered as a single string.
	 * @param searchPattern		The (regex!) pattern to be searched for
	 * @param replacePattern	The replacement value for the matched search pattern.
	 * 
	 * @returns	A ResultMessage containing 0 on success and 1 on error.
	 * 						In case of an error, the message will contain an error text.
	*/										
	@WebMethod(operationName="filterTextLinewise", action="urn:FilterTextLinewise")
	public ResultMessage filterTextLinewise(@WebParam(name = "outputText",		mode=WebParam.Mode.OUT)Holder<String> outputText,
											@WebParam(name = "inputText",		mode=WebParam.Mode.IN)String inputText,
											@WebParam(name = "searchPattern",	mode=WebParam.Mode.IN)String searchPattern,
											@WebParam(name = "replacePattern",	mode=WebParam.Mode.IN)String replacePattern);

	/**
	 * <p>Performs a blockwise copy of an input string to an output string. A block is a sequence of
	 * rows between the lines check block (in and stop) markers (e.g. tab) and may start on any row. 
	 * During the filter process, text in unmarked blocks or unmarked lines that matches the specified
	 * search pattern is replaced with the specified replace pattern.
	 * 
	 * @param outputText		Holder for the filtered output.
	 * @param inputText			The text to be filtered as a single string.
	 * @param includeStart		The value of a 'start include' marker.
	 * @param includeEnd		the value of an 'end include' marker.
	 * @param excludeStart		The value of a 'start exclude' marker
	 * @param excludeEnd		The value of an 'end exclude' marker
	 * @param includeUnmarkedLines If true, unmarked blocks and unmarked lines are included in the output.
	 * 
	 * @returns	A ResultMessage containing 0 on success and 1 on error.
	 * 						In case of an error, the message will contain an error text.
	*/										
	@WebMethod(operationName="filterTextBlockwise", action="urn:FilterTextBlockwise")
	public ResultMessage filterTextBlockwise(@WebParam(name = "outputText",				mode=WebParam.Mode.OUT)Holder<String> outputText,
											 @WebParam(name = "inputText",				mode=WebParam.Mode.IN)String inputText,
											 @WebParam(name = "includeStart",			mode=WebParam.Mode.IN)String includeStart,
											 @WebParam(name = "includeEnd",				mode=WebParam.Mode.IN)String includeEnd,
											 @WebParam(name = "excludeStart",			mode=WebParam.Mode.IN)String excludeStart,
											 @WebParam(name = "excludeEnd",				mode=WebParam.Mode.IN)String excludeEnd,
											 @WebParam(name = "includeUnmarkedLines",	mode=WebParam.Mode.IN)boolean includeUnmarkedLines);
}
