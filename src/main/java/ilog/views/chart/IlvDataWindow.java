package ilog.views.chart;

/**
 * A window of data values: an x range and a y range.
 */
public class IlvDataWindow {

    /**
     * The range along the x axis.
     */
    public IlvDataInterval xRange;

    /**
     * The range along the y axis.
     */
    public IlvDataInterval yRange;

    /**
     * Creates a window of the given ranges. The intervals are kept, not copied.
     */
    public IlvDataWindow(IlvDataInterval xRange, IlvDataInterval yRange) {
        this.xRange = xRange;
        this.yRange = yRange;
    }

    public String toString() {
        return "x=" + xRange + " y=" + yRange;
    }
}
