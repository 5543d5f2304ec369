/*
 * Streams an image file from the connector's target folder to the HTTP client. The file name is
 * Connector's target path joined with the servlet path and path info. The request gets 404 unless
 * the file's canonical path lies inside the target path plus servlet path and the file exists. It
 * gets 500 when the servlet context knows no MIME type for the name. Otherwise the file is copied
 * to the response in 1024-byte chunks.
 */
package com.branerix.erpenterprise.ir.connector;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
* Servlet implementation class RetrieveImage
*/
public class RetrieveImage extends HttpServlet
{

    private static final long serialVersionUID = 1L;

    private static final int BUFFER_SIZE = 1024;

    private static Logger logger = Logger.getLogger(RetrieveImage.class);
    
    /**
    * @see HttpServlet#HttpServlet()
    */
    public RetrieveImage()
    {
        super();
    }

    /**
    * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
    */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        // get absolute file path of requested image 
        String targetPath = Connector.getTargetFilePath();
        ServletContext sc = this.getServletContext();
        
        String servletPath = request.getServletPath();
        String pathInfo = request.getPathInfo();
        // Plain string joining: a null path info is appended as the literal text "null".
        String filename = targetPath + servletPath + pathInfo;
               
        File file = new File(filename);
        // Canonical paths resolve "..". With servlet path "/images" and path info
        // "/../secret.png", the file resolves outside "<target>/images/", so the request gets 404.
        if (!isInsideFolder(new File(targetPath + servletPath), file) || !file.exists()) {
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            logger.error(String.format("Image file '%s' not found", filename));
            return;  
        }
        
        // Get the MIME type of the image file
        String mimeType = sc.getMimeType(filename);
        if (mimeType == null)
        {
            String message = IRMessage.CANNOT_RETRIEVE_MIME_TYPE.format(filename);
            sc.log(message);
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            logger.error(message);
            return;
        }
        
        // set content attributes of the response
        response.setContentType(mimeType);
        response.setContentLength((int) file.length());

        // write the file to the response
        try (FileInputStream in = new FileInputStream(file);
                ServletOutputStream outputStream = response.getOutputStream())
        {
            byte[] buf = new byte[BUFFER_SIZE];
            int count = 0;
            // read returns -1 only at end of file, which ends the loop. Only the count actually
            // read is written, so the last partial chunk is sent exactly.
            while ((count = in.read(buf)) >= 0)
            {
                outputStream.write(buf, 0, count);
            }
        }

    }

    /**
    * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
    */
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {

    }

    private static boolean isInsideFolder(File folder, File file) throws IOException
    {
        // Appending the separator stops a sibling with a longer name from matching. For example,
        // "/data/img" becomes "/data/img/", so "/data/img2/a.png" fails the prefix test.
        String folderPath = folder.getCanonicalPath();
        if (!folderPath.endsWith(File.separator))
        {
            folderPath = folderPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(folderPath);
    }

}
