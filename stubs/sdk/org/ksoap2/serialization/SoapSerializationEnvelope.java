// Stand-in for ksoap2's SoapSerializationEnvelope: an envelope whose body is a SoapObject; dotNet writes the method in a default namespace as .NET services expect.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}
}
