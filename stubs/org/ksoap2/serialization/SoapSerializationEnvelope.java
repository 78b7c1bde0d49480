// Stand-in for ksoap2 (org.ksoap2.serialization): writes a SOAP 1.1 request from a SoapObject and
// reads the reply into SoapObject / SoapPrimitive trees.
package org.ksoap2.serialization;

import android.util.Base64;
import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class SoapSerializationEnvelope extends SoapEnvelope {
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    private static final Map<Class<?>, String> TYPES = new HashMap<>();
    static {
        TYPES.put(String.class, "string");
        TYPES.put(Integer.class, "int");
        TYPES.put(Boolean.class, "boolean");
        TYPES.put(Long.class, "long");
        TYPES.put(Float.class, "float");
        TYPES.put(Double.class, "double");
    }

    public boolean dotNet;
    boolean base64;
    private SoapObject bodyOut;
    private Object bodyIn;

    /**
     * The version is ignored and SOAP 1.1 is always written, where the real envelope also supports
     * 1.0 and 1.2.
     */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = (SoapObject) soapObject;
    }

    /** The single child of the reply's wrapper element: null if none, a Vector if several. */
    public Object getResponse() {
        if (!(bodyIn instanceof SoapObject)) return null;
        SoapObject wrapper = (SoapObject) bodyIn;
        if (wrapper.values.isEmpty()) return null;
        return wrapper.values.size() == 1 ? wrapper.values.get(0) : new Vector<>(wrapper.values);
    }

    public String write() {
        StringBuilder sb = new StringBuilder("<v:Envelope xmlns:i=\"" + XSI + "\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\""
                + " xmlns:c=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:v=\"" + ENV + "\"><v:Header/><v:Body>");
        String method = dotNet ? bodyOut.name : "n0:" + bodyOut.name;
        sb.append('<').append(method).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(bodyOut.namespace)).append("\">");
        for (int i = 0; i < bodyOut.values.size(); i++) {
            String name = bodyOut.names.get(i);
            Object value = bodyOut.values.get(i);
            if (value == null) {
                sb.append('<').append(name).append(" i:null=\"true\"/>");
                continue;
            }
            String type = TYPES.get(value.getClass());
            String text = String.valueOf(value);
            if (base64 && value instanceof byte[]) {
                type = "base64Binary";
                text = Base64.encodeToString((byte[]) value, Base64.NO_WRAP);
            }
            if (type == null) throw new RuntimeException("Cannot serialize: " + value.getClass().getName());
            sb.append('<').append(name).append(" i:type=\"d:").append(type).append("\">")
                    .append(escape(text)).append("</").append(name).append('>');
        }
        return sb.append("</").append(method).append("></v:Body></v:Envelope>").toString();
    }

    /** Reads a reply; a SOAP Fault throws an IOException carrying its faultstring. */
    public void parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser p = Xml.newPullParser();
        p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        p.setInput(in, null);
        // The Header is skipped, not kept in headerIn as the real envelope does.
        while (p.next() != XmlPullParser.START_TAG || !"Body".equals(p.getName()) || !ENV.equals(p.getNamespace())) {
            if (p.getEventType() == XmlPullParser.END_DOCUMENT) throw new XmlPullParserException("No SOAP Body in the reply");
        }
        if (p.nextTag() == XmlPullParser.END_TAG) {
            bodyIn = null;
            return;
        }
        boolean fault = "Fault".equals(p.getName()) && ENV.equals(p.getNamespace());
        bodyIn = read(p);
        // A fault throws here, during the call, as a plain IOException; the real envelope keeps a
        // SoapFault as the body and throws it from getResponse.
        if (fault) {
            SoapObject f = (SoapObject) bodyIn;
            int i = f.names.indexOf("faultstring");
            Object text = i < 0 ? null : f.values.get(i);
            throw new IOException(text == null ? "SOAP Fault" : text.toString());
        }
    }

    private static Object read(XmlPullParser p) throws IOException, XmlPullParserException {
        boolean nil = "true".equals(p.getAttributeValue(XSI, "nil"));
        SoapObject o = new SoapObject(p.getNamespace(), p.getName());
        StringBuilder text = new StringBuilder();
        boolean children = false;
        while (p.next() != XmlPullParser.END_TAG) {
            if (p.getEventType() == XmlPullParser.START_TAG) {
                children = true;
                String name = p.getName();
                o.addProperty(name, read(p));
            } else if (p.getEventType() == XmlPullParser.TEXT) {
                text.append(p.getText());
            }
        }
        if (nil) return null;
        return children || text.length() == 0 ? o : new SoapPrimitive(text.toString());
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
