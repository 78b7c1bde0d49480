// Stand-in for ksoap2 (org.ksoap2): the SOAP version constant the app passes to its envelopes.
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;
}
