package ilog.views.chart.servlet;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvLegend;
import ilog.views.chart.data.IlvDataSet;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Builds the <code>area</code> tags of an image map of a chart: one per data point, and one per
 * legend item.
 */
public class IlvImageMapBuilder {

    private static final int POINT_RADIUS = 4;

    private IlvChart chart;

    /**
     * Creates a builder for the given chart.
     */
    public IlvImageMapBuilder(IlvChart chart) {
        this.chart = chart;
    }

    /**
     * Returns one circular <code>area</code> tag around the display point of each data point.
     * @param definition The definition of the attributes of the areas and of their origin.
     */
    public String[] getRendererTags(IlvIMapDefinition definition) {
        List tags = new ArrayList();
        Point origin = definition.isChartOrigin() ? chart.getChartArea().getLocation() : new Point();
        Iterator it = chart.getDataSetIterator();
        while (it.hasNext()) {
            IlvDataSet dataSet = (IlvDataSet)it.next();
            for (int i = 0; i < dataSet.getDataCount(); i++) {
                Point p = chart.getRenderer().getDisplayPoint(dataSet, i);
                tags.add("<area shape=\"circle\" coords=\"" + (origin.x + p.x) + "," + (origin.y + p.y) + ","
                         + POINT_RADIUS + "\" " + definition.getAreaAttributes(dataSet, i) + ">");
            }
        }
        return (String[])tags.toArray(new String[tags.size()]);
    }

    /**
     * Returns one rectangular <code>area</code> tag around each item of the chart's legend.
     * @param definition The definition of the attributes of the areas and of their origin.
     */
    public String[] getLegendItemTags(IlvIMapDefinition definition) {
        List tags = new ArrayList();
        IlvLegend legend = chart.getLegend();
        Iterator it = chart.getDataSetIterator();
        for (int i = 0; legend != null && it.hasNext(); i++) {
            Rectangle r = legend.getItemBounds(i);
            if (definition.isChartOrigin()) {
                r.translate(legend.getX(), legend.getY());
            }
            tags.add("<area shape=\"rect\" coords=\"" + r.x + "," + r.y + "," + (r.x + r.width) + ","
                     + (r.y + r.height) + "\" " + definition.getLegendItemAttributes((IlvDataSet)it.next()) + ">");
        }
        return (String[])tags.toArray(new String[tags.size()]);
    }
}
