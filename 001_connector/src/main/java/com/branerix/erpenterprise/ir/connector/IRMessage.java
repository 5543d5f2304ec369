/*
 * Defines the connector's result messages, each pairing a numeric code with an English text
 * template that may hold '%s' placeholders. Callers read the code and either the raw template or
 * the text from format, which fills the placeholders with String.format. ResultMessage copies both
 * into its own fields, and the servlets log the formatted text.
 */
package com.branerix.erpenterprise.ir.connector;

/**
 * This file contains a static list of connector messages.
 */
public enum IRMessage
{
    /**
     * Codes run from 1 to 41 in declaration order, one step apart, so no two constants share a
     * code and the code alone identifies a message.
     */
    OK(1, "Ok."),
    
    FAULT (2, "Failure."),
    
    CANNOT_OPEN_CONNECTION (3, "Unable to open back-end connection."),
    
    DATA_FILE_NOT_TRANSFERRED (4, "Unable to transfer data file '%s'."),
    
    DATA_FILE_NOT_FOUND (5, "Data file '%s' not found."),
    
    /**
     * This template has no placeholder, so format returns it unchanged whatever arguments are
     * passed.
     */
    MALFORMED_URI (6, "Malformed JCA URI. Expected: 'tcp://[hostname]:[portnumber]"),
    
    CANNOT_WRITE_COGNOS_XML (7, "Unable to convert data file and write Cognos XML in '%s'."),
    
    /**
     * Two placeholders, filled in order: the property name first, then the data file name.
     */
    EMPTY_REPORT_PROPERTY (8, "Missing or empty report property '%s' in data file '%s'."),
    
    CREATE_FOLDER_EXCEPTION (9, "Unable to create folder '%s'."),
    
    UNAUTHORIZED_LAUNCH_REPORT_VIEWER (10, "Not authorized to launch report viewer for data file '%s'."),
    
    UNKNOWN_SENSITIVITY_LEVEL (11, "Unknown sensitivity level '%s'."),
    
    CANNOT_RETRIEVE_MIME_TYPE (12, "Unable to retrieve MIME type for '%s'."),
    
    CANNOT_LAUNCH_REPORT_VIEWER (13, "Unable to launch report viewer for data file '%s'."),
    
    CANNOT_LOGON_REPORT_SERVER (14, "Unable to logon to the report server for user '%s'."),
    
    CANNOT_EXPORT_REPORT (15, "Unable to export report '%s' from the report server."),
    
    COMMUNICATION_FAILURE_REPORT_SERVER (16, "Communication failure with the report server. See logfiles for more information."),
    
    CANNOT_WRITE_RENDERED_REPORT (17, "Unable to write rendered report '%s' to the back-end."),
    
    WRITING_RENDERED_REPORT (18, "Writing rendered report output to '%s' ..."),
    
    /**
     * Needs two arguments: the rejected format, then the list of accepted formats. Passing only
     * one makes String.format fail, and format then falls back to the raw template.
     */
    UNSUPPORTED_REPORT_RENDERING_FORMAT (19, "Unsupported report rendering format '%s'. Use one of '%s'."),
    
    CANNOT_RENDER_REPORT (20, "Unable to render report '%s' on the report server."),
    
    CANNOT_IMPORT_PACKAGE (21, "Unable to import package '%s' into the report server."),
    
    CANNOT_READ_DEPLOYMENT_PATH (22, "Unable to read deployment path from configuration file."),
    
    CANNOT_RENDER_PDF (23, "Unable to render PDF document '%s'."),
    
    CANNOT_OPEN_PDF (24, "Unable to open PDF document '%s'."),
    
    NOT_AUTHORIZED_PDF (25, "No authorization to open PDF document '%s'."),
    
    CANNOT_CREATE_DOC (26, "Unable to create main report document '%s'."),
    
    INVALID_REGULAR_EXPRESSION (27, "Invalid regular expression '%s'"),
    
    CANNOT_CREATE_BARCODE_FILE (28, "Unable to create a barcode file for '%s'."),
    
    NOT_SUPPORTED_FILETYPE (29, "Not supported barcode image file type '%s'. Supported file types are jpg and png."),
    
    MISSING_MANDATORY_PARAMETER (30, "Either the mandatory barcode parameter '%s' is missing, or its value is empty."),
    
    NOT_SUPPORTED_BARCODE (31, "Not supported barcode type '%s'."),
    
    /**
     * Two placeholders: the method name, then the barcode.
     */
    CANNOT_INVOKE_METHOD (32, "Unable to invoke java method '%s' for barcode '%s'."),
    
    CANNOT_INSTANTIATE_CLASS (33, "Unable to instantiate class."),
    
    ILLEGAL_ACCESS_FOR_CLASS (34, "Illegal access for class."),
    
    CLASS_NOT_FOUND (35, "Class not found."),
    
    CANNOT_SET_FIELD (36, "Unable to set java property '%s' for barcode '%s'."),
    
    CANNOT_CREATE_FILE(37, "Unable to create file '%s'"),
    
    CANNOT_MOVE_BC(38, "Unable to move baseclass %s to '%s'"),
    
    CANNOT_IMPORT_REPORT(39, "Unable to import report into '%s' of the report server."),
    
    PACKAGE_NOT_FOUND(40,  "Package '%s' not found."),
    
    REPORT_NOT_FOUND(41, "Report for '%s' not found.");
    
    private final int messageCode;
    /**
     * Set only in the constructor, like messageCode, so each constant's template stays fixed.
     */
    private String unformattedMessageText;
    
    private IRMessage(int mc, String mt)
    {
        messageCode = mc;
        unformattedMessageText = mt;
    }    
    
    public int messageCode()
    {
        return messageCode;
    }
    
    /**
     * Returns the template with its '%s' markers unfilled; use format for text with values.
     */
    public String messageText()
    {
        return unformattedMessageText;
    }
    
    /**
     * @return the message text with the arguments filled in; the constant itself keeps no text of
     *         a call, as every call shares it
     */
    public String format(Object... args)
    {
        try
        {
            // Surplus arguments are ignored by String.format. With too few arguments, for example
            // UNSUPPORTED_REPORT_RENDERING_FORMAT.format("xls"), it throws a
            // MissingFormatArgumentException.
            return String.format(unformattedMessageText, args);
        }
        catch (Exception e)
        {
            // On any formatting error the caller still gets readable text, the unfilled template,
            // instead of an exception.
            return unformattedMessageText;
        }
    }
}
