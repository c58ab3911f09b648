// Stand-in for the maker's SOAP library (not served), handing on to SAAJ: a servlet that takes a
// SOAP 1.1 request, hands its body content to processSoapContents and answers with the result as
// the reply's body, or with a SOAP fault carrying the message of what was thrown.
package com.eltelor.soap.servlet;

import com.eltelor.soap.SoapMessage;
import com.eltelor.soap.SoapMessageFactory;
import com.eltelor.soap.parser.SoapMessageHandler;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

public abstract class SoapServlet extends HttpServlet {
	public abstract SoapMessageHandler getSoapMessageHandler() throws ClientException, Exception;

	public abstract String processSoapContents(String soapContent, HttpServletRequest httpServletRequest) throws Exception;

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			SOAPMessage reply;
			try {
				reply = SoapMessageFactory.createSoapMessageWithBodyContent(process(request), "1.1").getSOAPMessage();
			} catch (Exception e) {
				reply = MessageFactory.newInstance().createMessage();
				reply.getSOAPBody().addFault(new QName(SOAPConstants.URI_NS_SOAP_1_1_ENVELOPE, "Server"),
					e.getMessage() != null ? e.getMessage() : e.toString());
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
			response.setContentType("text/xml; charset=utf-8");
			reply.writeTo(response.getOutputStream());
		} catch (SOAPException e) {
			throw new ServletException(e);
		}
	}

	private String process(HttpServletRequest request) throws Exception {
		MimeHeaders headers = new MimeHeaders();
		headers.addHeader("Content-Type", request.getContentType());
		SOAPMessage message = MessageFactory.newInstance().createMessage(headers, request.getInputStream());
		SOAPEnvelope envelope = message.getSOAPPart().getEnvelope();
		String content = new SoapMessage(message).getSoapBodyContent();
		SoapMessageHandler handler = getSoapMessageHandler();
		handler.soapMessageStart(envelope.getNodeName());
		handler.soapVersion("1.1");
		handler.namespace(envelope.getNamespaceURI());
		handler.soapBody(content);
		handler.soapMessageEnd(envelope.getNodeName());
		return processSoapContents(content, request);
	}
}
