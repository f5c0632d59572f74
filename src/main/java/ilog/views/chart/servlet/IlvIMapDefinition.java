package ilog.views.chart.servlet;

import ilog.views.chart.data.IlvDataSet;

/**
 * Defines the attributes of the areas of an image map. By default each area gets a
 * <code>title</code>: the name of its data set and, for a data point, its label or its y value.
 * Subclasses may add other attributes, such as an <code>href</code>.
 */
public class IlvIMapDefinition {

    private boolean chartOrigin;

    /**
     * Sets whether the coordinates of the areas are given from the top left of the chart
     * (<code>true</code>), or from that of the chart area, or of the legend for legend items
     * (<code>false</code>).
     */
    public void setChartOrigin(boolean chartOrigin) {
        this.chartOrigin = chartOrigin;
    }

    /**
     * Returns whether the coordinates of the areas are given from the top left of the chart.
     */
    public boolean isChartOrigin() {
        return chartOrigin;
    }

    /**
     * Returns the attributes of the area of a data point, HTML escaped.
     * @param dataSet The data set.
     * @param index The index of the point in the data set.
     */
    public String getAreaAttributes(IlvDataSet dataSet, int index) {
        String label = dataSet.getDataLabel(index);
        return "title=\"" + IlvChartServletSupport.escapeHtml(dataSet.getName() + ": "
            + (label != null ? label : String.valueOf(dataSet.getYData(index)))) + "\"";
    }

    /**
     * Returns the attributes of the area of the legend item of a data set, HTML escaped.
     */
    public String getLegendItemAttributes(IlvDataSet dataSet) {
        return "title=\"" + IlvChartServletSupport.escapeHtml(dataSet.getName()) + "\"";
    }
}
