// Stand-in for the maker's SOAP library (not served), handing on to SAAJ: builds SOAP messages and
// sends them over HTTP.
package com.eltelor.soap;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPMessage;

import org.xml.sax.InputSource;

public class SoapMessageFactory {
	/** A message of SOAP version "1.1" or "1.2" whose body holds the given XML text. */
	public static SoapMessage createSoapMessageWithBodyContent(String body, String version) throws Exception {
		SOAPMessage message = MessageFactory.newInstance(
			"1.2".equals(version) ? SOAPConstants.SOAP_1_2_PROTOCOL : SOAPConstants.SOAP_1_1_PROTOCOL).createMessage();
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		message.getSOAPBody().addDocument(dbf.newDocumentBuilder().parse(new InputSource(new StringReader(body))));
		message.saveChanges();
		return new SoapMessage(message);
	}

	/** Posts the message to the URL; a fault reply comes back as a SoapFaultMessage. */
	public static SoapMessage sendSoapMessage(String url, SoapMessage message) throws Exception {
		SOAPConnection connection = SOAPConnectionFactory.newInstance().createConnection();
		try {
			SOAPMessage reply = connection.call(message.getSOAPMessage(), url);
			return reply.getSOAPBody().hasFault() ? new SoapFaultMessage(reply) : new SoapMessage(reply);
		} finally {
			connection.close();
		}
	}
}
