package com.eltelor.modularclassifier.client;

import com.eltelor.mc.types.ClassifierSpaceDocument;
import com.eltelor.mc.types.ClassifyError;
import com.eltelor.mc.types.CycleError;
import com.eltelor.modularclassifier.CycleException;
import com.eltelor.modularclassifier.EquivalencyException;
import com.eltelor.modularclassifier.UnExpectedException;
import com.eltelor.soap.SoapFaultMessage;
import com.eltelor.soap.SoapMessage;
import com.eltelor.soap.SoapMessageFactory;

import org.apache.xmlbeans.XmlObject;

/**
 * A proxy class to represent the client.  This class makes a Classify 
 * call to the MC service.  The results of this call are translated in
 * a corresponding exception or the classfiication of the input ConceptSpace.
 */
public class MCProxy
{
  /**
   * Used when the no-argument constructor is chosen and setServiceURL is never called.
   */
  String fServiceURL = "https://127.0.0.1/rtc/rtc";

  public MCProxy(String service_url)
  {
      fServiceURL = service_url;
  }

  public MCProxy()
  {
  }

  /**
   * Specifies the service URL for this MCProxy.  This could either be the 
   * local host machine or some other machine.
   *  
   * @param service_url
   */
  public void setServiceURL(String service_url)
  {
      fServiceURL = service_url;
  }

  /**
   * Sends the body as a SOAP 1.1 message and parses the reply as a ClassifierSpaceDocument. A SOAP
   * fault becomes a plain Exception carrying the fault reason.
   */
  private XmlObject sendSoapMessage(XmlObject body)
  throws Exception
  {
      SoapMessage sm = SoapMessageFactory.createSoapMessageWithBodyContent(body.toString(), "1.1");
      sm = SoapMessageFactory.sendSoapMessage(fServiceURL, sm);
      if (sm.isFault())
      {
      	throw new Exception(((SoapFaultMessage)sm).getReason());
      }
      return ClassifierSpaceDocument.Factory.parse(sm.getSoapBodyContent());
  }

  /**
   * Classify the concepts taking a ClassifierSpace as input parameter an 
   * returing a ClassifierSpace.
   * 
   * @param document
   * @return returns a Classifier Space Document
   * @throws CycleException
   * @throws EquivalencyException
   * @throws UnExpectedException
   * @throws Exception
   */
  public ClassifierSpaceDocument classifyConcepts(ClassifierSpaceDocument document)
      throws CycleException, EquivalencyException, UnExpectedException, Exception
    {
      // Input already flagged with errors is rejected before any request is sent.
      if (document.getClassifierSpace().getHasError())
	    {
	      throw new Exception("Classifier space cannot contain errors");
	    }

      ClassifierSpaceDocument result = (ClassifierSpaceDocument)sendSoapMessage(document);

      if (result.getClassifierSpace().getHasError())
	    {
	      ClassifyError ce = result.getClassifierSpace().getClassifyError();
	      if (ce != null)
                {
                    CycleError [] cycleErrors = ce.getCycleErrorArray();
                    // Cycle errors take precedence. Equivalency errors are reported only when the
                    // cycle array is null or empty.
                    if (cycleErrors != null && cycleErrors.length > 0)
                        throw new CycleException(cycleErrors);
                    throw new EquivalencyException(ce.getEqErrorArray());
                }
	      else
                {
		  // A flagged result with no ClassifyError is treated as an unexpected service error.
		  throw new UnExpectedException (result.getClassifierSpace().getUnexpectedError());
	         }
	    }
        return result;
    } 
}
