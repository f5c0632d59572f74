package ilog.views.chart.data.xml;

import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDataSource;
import java.io.IOException;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A data source whose data sets are read from an XML chartData file.
 */
public class IlvXMLDataSource implements IlvDataSource {

    private String filename;
    private IlvDataSet[] dataSets;

    /**
     * Creates a data source with no data sets.
     */
    public IlvXMLDataSource() {}

    /**
     * Parses the input and keeps the data sets that the reader finds in it, and the input's system
     * id as the file name.
     * @param input The input; its system id is the URL of the file.
     * @param reader The reader of the parsed document.
     */
    public void load(InputSource input, IlvXMLDataReader reader)
        throws IOException, SAXException, ParserConfigurationException {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(input);
        filename = input.getSystemId();
        dataSets = reader.read(doc);
    }

    /**
     * Returns the URL string of the file last loaded, or <code>null</code>.
     */
    public String getFilename() {
        return filename;
    }

    /**
     * Returns the data sets last loaded, or <code>null</code> before the first load.
     */
    public IlvDataSet[] getDataSets() {
        return dataSets;
    }
}
