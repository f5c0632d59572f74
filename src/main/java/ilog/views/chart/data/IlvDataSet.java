package ilog.views.chart.data;

/**
 * A named series of data points, each with an x value, a y value and an optional label.
 */
public interface IlvDataSet {

    /**
     * Returns the name of this data set.
     */
    String getName();

    /**
     * Returns the number of data points.
     */
    int getDataCount();

    /**
     * Returns the x value of the point at the given index.
     */
    double getXData(int index);

    /**
     * Returns the y value of the point at the given index.
     */
    double getYData(int index);

    /**
     * Returns the label of the point at the given index, or <code>null</code> when it has none.
     */
    String getDataLabel(int index);
}
