/* Stand-in for ksoap2's SOAP envelope (ksoap2 is not on Maven Central): a SOAP 1.1 request and answer body. */
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public Object bodyIn;
    public Object bodyOut;
}
