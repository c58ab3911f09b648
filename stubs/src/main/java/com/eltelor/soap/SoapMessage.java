// Stand-in for the maker's SOAP library (not served), handing on to SAAJ: a SOAP message.
package com.eltelor.soap;

import java.io.StringWriter;

import javax.xml.soap.SOAPMessage;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

public class SoapMessage {
	protected SOAPMessage fMessage;

	public SoapMessage(SOAPMessage message) {
		fMessage = message;
	}

	public SOAPMessage getSOAPMessage() {
		return fMessage;
	}

	public boolean isFault() {
		return false;
	}

	/** The XML text of the body's first element. */
	public String getSoapBodyContent() throws Exception {
		Node content = fMessage.getSOAPBody().getFirstChild();
		while (content != null && content.getNodeType() != Node.ELEMENT_NODE)
			content = content.getNextSibling();
		if (content == null)
			throw new Exception("The SOAP body is empty");
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter out = new StringWriter();
		t.transform(new DOMSource(content), new StreamResult(out));
		return out.toString();
	}
}
