// Stand-in for the maker's SOAP library (not served): told of the parts of a received SOAP message.
package com.eltelor.soap.parser;

public interface SoapMessageHandler {
	public void soapMessageStart(String envelope);

	public void soapVersion(String version);

	public void namespace(String namespace);

	public void soapBody(String content);

	public void soapMessageEnd(String envelope);
}
