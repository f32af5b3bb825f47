/*
 * Stand-in for org.ksoap2.SoapEnvelope (kSOAP2): small working replacement written for this project.
 */
package org.ksoap2;

/**
 * SOAP envelope: the outgoing body object.
 */
public class SoapEnvelope {

	/** SOAP 1.1, the only version this replacement writes. */
	public static final int VER11 = 110;

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";

	/** The request body, normally a SoapObject. */
	public Object bodyOut;

	/**
	 * version is ignored; kSOAP2 chooses the namespaces by it.
	 */
	public SoapEnvelope(int version) {
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}
}
