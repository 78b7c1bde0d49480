// Stand-in for ksoap2 (org.ksoap2.serialization): lets an envelope send byte[] values as base64Binary.
package org.ksoap2.serialization;

public class MarshalBase64 {
    public void register(SoapSerializationEnvelope envelope) {
        envelope.base64 = true;
    }
}
