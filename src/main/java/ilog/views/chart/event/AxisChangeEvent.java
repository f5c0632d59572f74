package ilog.views.chart.event;

import ilog.views.chart.IlvAxis;

import java.util.EventObject;

/**
 * An event telling that a property of an axis changed.
 */
public class AxisChangeEvent extends EventObject {

    /**
     * Creates an event for the given axis.
     */
    public AxisChangeEvent(IlvAxis axis) {
        super(axis);
    }

    /**
     * Returns the axis that changed.
     */
    public IlvAxis getAxis() {
        return (IlvAxis)getSource();
    }
}
