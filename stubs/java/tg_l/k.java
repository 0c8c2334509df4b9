// Stands in for the renamed SOAP serialization envelope of the SOAP library the speed test uses.
package tg_l;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A SOAP 1.1 envelope. b_2 (body out, an i) is written with every element in its own default
 * namespace and no type attributes (the .NET-style q and implicit-types o switches the caller
 * sets); the answer's first body element is read into a (body in): the class mapped for its
 * namespace and name (a null namespace maps any), else the f class its parent names, else an i;
 * a SOAP fault into a tg_k.c.
 */
public class k {

    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public Object a;
    public Object b_2;
    /**
     * q and o are never read in this stub, so the same XML is written whatever they hold: default
     * namespaces and no type attributes. The library's envelope writes type attributes unless its
     * implicit-types switch is on.
     */
    public boolean q;
    public boolean o;
    private final List<Object[]> mappings = new ArrayList<Object[]>();

    /** Only 110, SOAP 1.1, is written. */
    public k(int version) {
    }

    public void a(String namespace, String name, Class type) {
        mappings.add(new Object[]{namespace, name, type});
    }

    /** The first property of the body in; a fault is thrown. */
    public Object a() throws tg_k.c {
        if (a instanceof tg_k.c) {
            throw (tg_k.c) a;
        }
        return a instanceof f ? ((f) a).getProperty(0) : null;
    }

    public String toXml() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<v:Envelope xmlns:v=\"").append(ENV).append("\" xmlns:i=\"").append(XSI)
                .append("\"><v:Header /><v:Body>");
        i body = (i) b_2;
        write(sb, body.name, body.namespace, body, "");
        return sb.append("</v:Body></v:Envelope>").toString();
    }

    private static void write(StringBuilder sb, String name, String namespace, Object value,
                              String parentNamespace) {
        String ns = namespace == null ? "" : namespace;
        sb.append('<').append(name);
        if (!ns.equals(parentNamespace)) {
            sb.append(" xmlns=\"").append(escape(ns)).append('"');
        }
        if (value == null) {
            sb.append(" i:nil=\"true\" />");
            return;
        }
        sb.append('>');
        if (value instanceof f) {
            f object = (f) value;
            for (int j = 0; j < object.getPropertyCount(); j++) {
                h info = new h();
                object.getPropertyInfo(j, null, info);
                write(sb, info.h, info.i, object.getProperty(j), ns);
            }
        } else {
            sb.append(escape(value.toString()));
        }
        sb.append("</").append(name).append('>');
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    public void parse(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element envelope = factory.newDocumentBuilder().parse(in).getDocumentElement();
        // Only the Body is read, and a Header in the answer is skipped; the library's envelope
        // parses the Header too.
        List<Element> body = children(child(envelope, "Body"));
        Element first = body.isEmpty() ? null : body.get(0);
        if (first == null) {
            a = null;
        } else if ("Fault".equals(first.getLocalName()) && ENV.equals(first.getNamespaceURI())) {
            a = new tg_k.c(child(first, "faultcode").getTextContent(),
                    child(first, "faultstring").getTextContent());
        } else {
            a = read(first, null);
        }
    }

    private Object read(Element e, Object type) throws Exception {
        Class<?> mapped = null;
        for (Object[] m : mappings) {
            if ((m[0] == null || m[0].equals(e.getNamespaceURI())) && m[1].equals(e.getLocalName())) {
                mapped = (Class<?>) m[2];
            }
        }
        if (mapped == null && type instanceof Class && f.class.isAssignableFrom((Class<?>) type)) {
            mapped = (Class<?>) type;
        }
        List<Element> children = children(e);
        if (mapped != null) {
            f object = (f) mapped.getDeclaredConstructor().newInstance();
            for (Element child : children) {
                for (int j = 0; j < object.getPropertyCount(); j++) {
                    h info = new h();
                    object.getPropertyInfo(j, null, info);
                    if (child.getLocalName().equals(info.h)) {
                        object.setProperty(j, read(child, info.l));
                        break;
                    }
                }
            }
            return object;
        }
        if (children.isEmpty()) {
            return "true".equals(e.getAttributeNS(XSI, "nil")) ? null : e.getTextContent();
        }
        i object = new i(e.getNamespaceURI(), e.getLocalName());
        for (Element child : children) {
            h property = new h();
            property.a(child.getLocalName());
            property.i = child.getNamespaceURI();
            property.b(read(child, null));
            object.a(property);
        }
        return object;
    }

    private static List<Element> children(Element e) {
        List<Element> list = new ArrayList<Element>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                list.add((Element) n);
            }
        }
        return list;
    }

    private static Element child(Element e, String name) {
        for (Element child : children(e)) {
            if (name.equals(child.getLocalName())) {
                return child;
            }
        }
        throw new IllegalArgumentException("no " + name + " in " + e.getLocalName());
    }

}
