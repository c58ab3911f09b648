// Stand-in for the maker's SOAP library (not served): a fault of the client's request.
package com.eltelor.soap.servlet;

public class ClientException extends Exception {
}
