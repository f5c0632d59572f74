package ilog.views.chart.data;

/**
 * A data set that holds its values in arrays.
 */
public class IlvDefaultDataSet implements IlvDataSet {

    private String name;
    private double[] xValues;
    private double[] yValues;
    private String[] labels;

    /**
     * Creates a data set.
     * @param name The name of the data set.
     * @param xValues The x values, or <code>null</code> to use the point indexes.
     * @param yValues The y values.
     * @param labels The point labels, or <code>null</code> when there are none.
     */
    public IlvDefaultDataSet(String name, double[] xValues, double[] yValues, String[] labels) {
        this.name = name;
        this.xValues = xValues;
        this.yValues = yValues;
        this.labels = labels;
    }

    public String getName() {
        return name;
    }

    public int getDataCount() {
        return yValues.length;
    }

    public double getXData(int index) {
        return xValues == null ? index : xValues[index];
    }

    public double getYData(int index) {
        return yValues[index];
    }

    public String getDataLabel(int index) {
        return labels == null ? null : labels[index];
    }
}
