package ilog.views.chart.event;

import ilog.views.chart.IlvAxis;

import java.util.EventObject;

/**
 * An event sent before and after the data range or the visible range of an axis changes.
 */
public class AxisRangeEvent extends EventObject {

    private double newMin;
    private double newMax;
    private boolean changed;
    private boolean visibleRange;

    /**
     * Creates a range event.
     * @param axis The axis.
     * @param newMin The new lower bound of the range.
     * @param newMax The new upper bound of the range.
     * @param changed <code>false</code> before the change, <code>true</code> after it.
     * @param visibleRange <code>true</code> for the visible range, <code>false</code> for the
     * data range.
     */
    public AxisRangeEvent(IlvAxis axis, double newMin, double newMax, boolean changed, boolean visibleRange) {
        super(axis);
        this.newMin = newMin;
        this.newMax = newMax;
        this.changed = changed;
        this.visibleRange = visibleRange;
    }

    /**
     * Returns the axis whose range changes.
     */
    public IlvAxis getAxis() {
        return (IlvAxis)getSource();
    }

    /**
     * Returns the new lower bound of the range.
     */
    public double getNewMin() {
        return newMin;
    }

    /**
     * Returns the new upper bound of the range.
     */
    public double getNewMax() {
        return newMax;
    }

    /**
     * Returns <code>true</code> when the range has changed, <code>false</code> when it is about
     * to change.
     */
    public boolean isChangedEvent() {
        return changed;
    }

    /**
     * Returns <code>true</code> for a change of the visible range, <code>false</code> for a
     * change of the data range.
     */
    public boolean isVisibleRangeEvent() {
        return visibleRange;
    }
}
