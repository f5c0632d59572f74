package ilog.views.chart;

/**
 * The coordinate system made by the x axis and one y axis of a chart.
 */
public class IlvCoordinateSystem {

    private IlvAxis xAxis;
    private IlvAxis yAxis;

    /**
     * Creates a coordinate system of the given axes.
     */
    public IlvCoordinateSystem(IlvAxis xAxis, IlvAxis yAxis) {
        this.xAxis = xAxis;
        this.yAxis = yAxis;
    }

    /**
     * Returns the x axis.
     */
    public IlvAxis getXAxis() {
        return xAxis;
    }

    /**
     * Returns the y axis.
     */
    public IlvAxis getYAxis() {
        return yAxis;
    }

    /**
     * Returns a new window made of copies of the visible ranges of both axes.
     */
    public IlvDataWindow getVisibleWindow() {
        return new IlvDataWindow(xAxis.getVisibleRange(), yAxis.getVisibleRange());
    }
}
