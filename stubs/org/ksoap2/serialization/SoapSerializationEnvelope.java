// Stand-in for the ksoap2 SOAP client, which no registry here serves: only what Search_Activity calls.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {

	// .NET style: the request's elements are in the method's namespace (always the case here)
	public boolean dotNet;

	public SoapObject bodyOut;

	public SoapSerializationEnvelope(int version) {
	}

	public void setOutputSoapObject(SoapObject soapObject) {
		bodyOut = soapObject;
	}
}
