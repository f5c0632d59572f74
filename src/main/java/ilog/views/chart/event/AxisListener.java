package ilog.views.chart.event;

import java.util.EventListener;

/**
 * The listener interface for changes of an axis.
 */
public interface AxisListener extends EventListener {

    /**
     * Called before and after a range of the axis changes.
     */
    void axisRangeChanged(AxisRangeEvent event);

    /**
     * Called when a property of the axis other than its ranges changes.
     */
    void axisChanged(AxisChangeEvent event);
}
