package ilog.views.util.xml;

import java.io.Writer;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;

/**
 * XML utilities.
 */
public class XMLUtil {

    /**
     * Writes a document as indented XML.
     * @param doc The document.
     * @param out The writer.
     * @param encoding The encoding named in the XML declaration, or <code>null</code> to leave it
     *            out.
     * @param publicId The public id of the document type, or <code>null</code> to leave it out.
     * @param systemId The system id of the document type, or <code>null</code> to leave it out.
     * @exception TransformerException if the document cannot be written.
     */
    public static void WriteDocument(Document doc, Writer out, String encoding, String publicId, String systemId)
        throws TransformerException {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        if (encoding != null) {
            transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
        }
        if (publicId != null) {
            transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, publicId);
        }
        if (systemId != null) {
            transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, systemId);
        }
        transformer.transform(new DOMSource(doc), new StreamResult(out));
    }
}
