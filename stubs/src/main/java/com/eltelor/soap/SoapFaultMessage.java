// Stand-in for the maker's SOAP library (not served), handing on to SAAJ: a SOAP message whose
// body is a fault.
package com.eltelor.soap;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

public class SoapFaultMessage extends SoapMessage {
	public SoapFaultMessage(SOAPMessage message) {
		super(message);
	}

	public boolean isFault() {
		return true;
	}

	public String getReason() throws SOAPException {
		return fMessage.getSOAPBody().getFault().getFaultString();
	}
}
