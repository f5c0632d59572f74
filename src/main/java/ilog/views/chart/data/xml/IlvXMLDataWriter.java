package ilog.views.chart.data.xml;

import ilog.views.chart.data.IlvDataSet;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes data sets as a chartData element, in the format that {@link IlvXMLDataReader} reads.
 */
public class IlvXMLDataWriter {

    /**
     * Appends to the document a chartData element holding one series element per data set, with
     * one point element per data point. The x value is always written, the label only when the
     * point has one.
     */
    public void write(Document doc, IlvDataSet[] dataSets) {
        Element chartData = doc.createElement("chartData");
        for (int i = 0; i < dataSets.length; i++) {
            IlvDataSet dataSet = dataSets[i];
            Element series = doc.createElement("series");
            if (dataSet.getName() != null) {
                series.setAttribute("name", dataSet.getName());
            }
            for (int j = 0; j < dataSet.getDataCount(); j++) {
                Element point = doc.createElement("point");
                point.setAttribute("x", String.valueOf(dataSet.getXData(j)));
                point.setAttribute("y", String.valueOf(dataSet.getYData(j)));
                String label = dataSet.getDataLabel(j);
                if (label != null) {
                    point.setAttribute("label", label);
                }
                series.appendChild(point);
            }
            chartData.appendChild(series);
        }
        doc.appendChild(chartData);
    }
}
