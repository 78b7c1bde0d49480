// Stand-in for ksoap2 (org.ksoap2.transport): posts a SOAP 1.1 envelope over HTTP and hands the
// reply to the envelope.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpTransportSE {
    private final String url;
    private final int timeout;
    /** Set by callers; this stand-in keeps no dumps. */
    public boolean debug;

    public HttpTransportSE(String url) {
        this(url, 20000);
    }

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        SoapSerializationEnvelope env = (SoapSerializationEnvelope) envelope;
        byte[] request = env.write().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setConnectTimeout(timeout);
            c.setReadTimeout(timeout);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            // No gzip is asked for or decoded here, both of which the real transport does.
            c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            // A null action is passed on as is, while the real transport sends "" in its place.
            c.setRequestProperty("SOAPAction", soapAction);
            c.setFixedLengthStreamingMode(request.length);
            try (OutputStream out = c.getOutputStream()) {
                out.write(request);
            }
            int status = c.getResponseCode();
            if (status < 400) {
                try (InputStream in = c.getInputStream()) {
                    env.parse(in);
                }
                return;
            }
            try (InputStream in = c.getErrorStream()) {
                if (in != null) env.parse(in);
            } catch (XmlPullParserException notSoap) {
                // Not a SOAP reply: reported by the status below.
            }
            throw new IOException("HTTP request failed, HTTP status: " + status);
        } finally {
            c.disconnect();
        }
    }
}
