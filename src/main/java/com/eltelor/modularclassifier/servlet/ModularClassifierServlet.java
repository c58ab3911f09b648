/*
 * SOAP endpoint that classifies concept spaces. At startup, init reads the servlet init
 * parameters, opens a log file for the knowledge base, picks a file or database ClassifierLoader
 * and hands it to a ModularClassifier. Each request body is then parsed as a
 * ClassifierSpaceDocument, classified by that shared ModularClassifier and returned as XML text.
 * destroy undoes the log setup that init performed.
 */
package com.eltelor.modularclassifier.servlet;

import com.eltelor.common.sql.ConnectionParams;
import com.eltelor.mc.types.ClassifierSpaceDocument;
import com.eltelor.modularclassifier.ModularClassifier;
import com.eltelor.modularclassifier.utils.ClassifierLoader;
import com.eltelor.modularclassifier.utils.ClassifierLoaderDatabase;
import com.eltelor.modularclassifier.utils.ClassifierLoaderFile;
import com.eltelor.soap.parser.SoapMessageHandler;
import com.eltelor.soap.servlet.ClientException;
import com.eltelor.soap.servlet.SoapServlet;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.varia.NullAppender;

public class ModularClassifierServlet extends SoapServlet
{
  /**
   * Created once in init and used by every request through doClassify, so all requests share one
   * loaded classifier.
   */
  ModularClassifier fRTC;
  Logger fLog;
  /**
   * Kept so that destroy can remove and close the same handler that init attached to the logger.
   */
  FileHandler fLogHandler;
	public ModularClassifierServlet()
	{
	}
	
	/**
	 * Every callback of the returned handler is empty, so these parsing events are ignored here.
	 */
	public SoapMessageHandler getSoapMessageHandler() throws ClientException, Exception
    {
        SoapMessageHandler handler = new SoapMessageHandler()
        {
            public void soapBody(String arg0)
            {
            }
            public void soapVersion(String arg0)
            {
            }
            public void namespace(String arg0)
            {
            }
            public void soapMessageEnd(String arg0)
            {
            }
            public void soapMessageStart(String arg0)
            {
            }
         };
         return handler; 
    }
    
    
    /**
     * GET requests only receive a plain-text notice and never reach classification.
     */
    protected void doGet(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
            throws ServletException, IOException
    {
        httpServletResponse.getWriter().print("Http GET not supported.");
    }
    
    public void init() throws ServletException 
    {
        try
        {
            String serialization = null;
            
            /* Get log4j lined up with a NOP appender to quiet it down.
             */
            org.apache.log4j.Logger rootLogger = org.apache.log4j.Logger.getRootLogger();
            rootLogger.addAppender(new NullAppender());
            
            // ClassifierSerialization selects the loader: "File" or "Database", compared ignoring
            // case, so "file" also picks the file loader.
            serialization = this.getServletConfig().getInitParameter("ClassifierSerialization");

            ClassifierLoader loader = null;
            
            String kbID     = this.getServletConfig().getInitParameter("kbID");
            String kbName = this.getServletConfig().getInitParameter("kbName");

            
            fLog = Logger.getLogger("Modular Classifier Deployment Wizard");
            // The log file is named after kbName; for example, kbName=anatomy writes anatomy.log
            // relative to the server's working directory.
            FileHandler handler = new FileHandler(kbName + ".log");
            handler.setFormatter(new SimpleFormatter());
            fLog.addHandler(handler);
            fLogHandler = handler;
            
            if (serialization.equalsIgnoreCase("File"))
            {
                String loc = this.getServletConfig().getInitParameter("FileLocation");
                fLog.info("Loading classifier from file: " + loc);
                URL url = null;
                File file = new File(loc);
                // The FileLocation path becomes a file: URL because ClassifierLoaderFile reads its
                // input through URL.openStream.
                url = file.toURL();
                loader = new ClassifierLoaderFile(url);
            }
            else
            if (serialization.equalsIgnoreCase("Database"))
            {
                fLog.info("Loading classifier from database");
                String blockSize  = this.getServletConfig().getInitParameter("blockSize");
                String hostName    = this.getServletConfig().getInitParameter("hostName");
                String instance     = this.getServletConfig().getInitParameter("instance");
                String jdbcDriver      = this.getServletConfig().getInitParameter("jdbcDriver");
                String password     = this.getServletConfig().getInitParameter("password");
                String port               = this.getServletConfig().getInitParameter("port");
                String type                = this.getServletConfig().getInitParameter("type");
                String url               = this.getServletConfig().getInitParameter("url");
                String urlTemplate      = this.getServletConfig().getInitParameter("urlTemplate");
                String userName   = this.getServletConfig().getInitParameter("userName");

                // The connection is described by type, driver, user, password and URL;
                // ClassifierLoaderDatabase also uses type to decide whether the column is read as
                // an Oracle BLOB.
                ConnectionParams cp = new ConnectionParams();
                cp.setType(type);
                cp.setJDBCDriver(jdbcDriver);
                cp.setUserName(userName);
                cp.setPassword(password);
                cp.setUrl(url);
                // kbID is the namespace whose serialized classifier row will be loaded.
                loader = new ClassifierLoaderDatabase(cp, kbID);
            }
            
            fRTC = new ModularClassifier(fLog);
            // The loader chosen above is passed in during init, so any loading failure surfaces
            // here and stops the servlet from starting.
            fRTC.initClassifier(loader);
        }
        catch (Exception e)
        {
            // The failure is written to the knowledge-base log and rethrown as a ServletException,
            // so the container does not put the servlet into service.
            fLog.severe(e.toString());
            throw new ServletException(e);
        }
    }
	
    /**
     * The logger is shared by name, so the handler that init added is removed and its file closed.
     */
    public void destroy()
    {
        fLog.removeHandler(fLogHandler);
        fLogHandler.close();
    }
	
	/**
	 * Parses the SOAP body content as a ClassifierSpaceDocument, classifies it and returns the
	 * result serialized as XML text; parse and classification errors propagate to the caller.
	 */
	public String processSoapContents(String soapContent, HttpServletRequest httpServletRequest)
										  throws Exception
	{
        ClassifierSpaceDocument doc = ClassifierSpaceDocument.Factory.parse(soapContent);
        doc = doClassify(doc);
        return doc.toString();
	}
	
    /**
     * Passes only the ClassifierSpace element to the shared ModularClassifier, which returns a new
     * document.
     */
    private ClassifierSpaceDocument doClassify(ClassifierSpaceDocument doc)
    throws Exception
    {
        return fRTC.classifyConcept(doc.getClassifierSpace());
    }
    
	
}
