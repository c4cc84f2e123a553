// Stand-in for the ksoap2 SOAP client, which no registry here serves: only what Search_Activity calls.
package org.ksoap2;

public class SoapEnvelope {

	public static final int VER11 = 110;

	// The reply's body, filled by the transport
	public Object bodyIn;
}
