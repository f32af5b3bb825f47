/*
 * Stand-in for org.ksoap2.SoapFault (kSOAP2): small working replacement written for this project.
 */
package org.ksoap2;

import java.io.IOException;

/**
 * A SOAP Fault reply; the message is the fault's faultstring.
 */
public class SoapFault extends IOException {

	public SoapFault(String faultstring) {
		super(faultstring);
	}
}
