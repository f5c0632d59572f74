package ilog.views.chart;

/**
 * A bean that describes a local zoom on an axis: the range zoomed, the zoom factor, and
 * whether the zoom is continuous.
 */
public class IlvLocalZoomAxisTransformer {

    private IlvDataInterval zoomRange;
    private double zoomFactor = 1;
    private boolean continuous;

    /**
     * Creates a transformer with no zoom range, a zoom factor of 1, not continuous.
     */
    public IlvLocalZoomAxisTransformer() {}

    /**
     * Returns the range zoomed (null by default).
     */
    public IlvDataInterval getZoomRange() {
        return zoomRange;
    }

    /**
     * Sets the range zoomed. The interval is kept, not copied.
     */
    public void setZoomRange(IlvDataInterval zoomRange) {
        this.zoomRange = zoomRange;
    }

    /**
     * Returns the zoom factor (1 by default).
     */
    public double getZoomFactor() {
        return zoomFactor;
    }

    /**
     * Sets the zoom factor.
     */
    public void setZoomFactor(double zoomFactor) {
        this.zoomFactor = zoomFactor;
    }

    /**
     * Returns whether the zoom is continuous (false by default).
     */
    public boolean isContinuous() {
        return continuous;
    }

    /**
     * Sets whether the zoom is continuous.
     */
    public void setContinuous(boolean continuous) {
        this.continuous = continuous;
    }
}
