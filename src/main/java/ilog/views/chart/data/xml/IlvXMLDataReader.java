package ilog.views.chart.data.xml;

import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDefaultDataSet;
import java.util.ArrayList;
import java.util.List;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads data sets from a chartData element:
 * <pre>
 * &lt;chartData&gt;
 *   &lt;series name="Sales"&gt;
 *     &lt;point x="1" y="10" label="Jan"/&gt;
 *   &lt;/series&gt;
 * &lt;/chartData&gt;
 * </pre>
 * A point without <code>x</code> takes its index; one without <code>label</code> has none.
 */
public class IlvXMLDataReader {

    /**
     * Returns the data sets of the document's chartData element: the document element, or else
     * the first chartData element in the document. There is one data set per series element.
     */
    public IlvDataSet[] read(Document doc) {
        Element chartData = (Element)doc.getElementsByTagName("chartData").item(0);
        List dataSets = new ArrayList();
        for (Node child = chartData.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE && "series".equals(child.getNodeName())) {
                dataSets.add(readSeries((Element)child));
            }
        }
        return (IlvDataSet[])dataSets.toArray(new IlvDataSet[dataSets.size()]);
    }

    /*
     * Returns the data set of one series element.
     */
    private IlvDataSet readSeries(Element series) {
        List points = new ArrayList();
        for (Node child = series.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE && "point".equals(child.getNodeName())) {
                points.add(child);
            }
        }
        int count = points.size();
        double[] xValues = new double[count];
        double[] yValues = new double[count];
        String[] labels = new String[count];
        for (int i = 0; i < count; i++) {
            Element point = (Element)points.get(i);
            xValues[i] = point.hasAttribute("x") ? Double.parseDouble(point.getAttribute("x")) : i;
            yValues[i] = Double.parseDouble(point.getAttribute("y"));
            labels[i] = point.hasAttribute("label") ? point.getAttribute("label") : null;
        }
        String name = series.hasAttribute("name") ? series.getAttribute("name") : null;
        return new IlvDefaultDataSet(name, xValues, yValues, labels);
    }
}
