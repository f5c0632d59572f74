package ilog.views.chart;

import ilog.views.chart.event.AxisListener;
import ilog.views.chart.event.AxisRangeEvent;
import ilog.views.util.event.IlvEventListenerList;

import java.util.Iterator;

/**
 * An axis of a chart, with its data range and its visible range. Until its visible range is set,
 * the visible range follows the data range.
 */
public class IlvAxis {

    private boolean xAxis;
    private IlvDataInterval dataRange = new IlvDataInterval(0, 1);
    private IlvDataInterval visibleRange;
    private IlvEventListenerList listeners = new IlvEventListenerList();

    IlvAxis(boolean xAxis) {
        this.xAxis = xAxis;
    }

    /**
     * Returns whether this is the x axis of its chart.
     */
    public boolean isXAxis() {
        return xAxis;
    }

    /**
     * Returns the lower bound of the data range.
     */
    public double getDataMin() {
        return dataRange.min;
    }

    /**
     * Returns the upper bound of the data range.
     */
    public double getDataMax() {
        return dataRange.max;
    }

    /**
     * Returns the lower bound of the visible range.
     */
    public double getVisibleMin() {
        return visible().min;
    }

    /**
     * Returns the upper bound of the visible range.
     */
    public double getVisibleMax() {
        return visible().max;
    }

    /**
     * Returns a copy of the visible range.
     */
    public IlvDataInterval getVisibleRange() {
        return new IlvDataInterval(visible());
    }

    private IlvDataInterval visible() {
        return visibleRange == null ? dataRange : visibleRange;
    }

    /**
     * Sets the visible range. From then on it no longer follows the data range.
     */
    public void setVisibleRange(double min, double max) {
        fireRangeEvent(min, max, false, true);
        visibleRange = new IlvDataInterval(min, max);
        fireRangeEvent(min, max, true, true);
    }

    /**
     * Sets the data range.
     */
    public void setDataRange(double min, double max) {
        fireRangeEvent(min, max, false, false);
        dataRange = new IlvDataInterval(min, max);
        fireRangeEvent(min, max, true, false);
    }

    /**
     * Adds a listener that is told of the range changes of this axis.
     */
    public void addAxisListener(AxisListener listener) {
        listeners.addListener(listener);
    }

    private void fireRangeEvent(double min, double max, boolean changed, boolean visible) {
        AxisRangeEvent event = new AxisRangeEvent(this, min, max, changed, visible);
        for (Iterator it = listeners.getListeners(); it.hasNext();) {
            ((AxisListener)it.next()).axisRangeChanged(event);
        }
    }
}
