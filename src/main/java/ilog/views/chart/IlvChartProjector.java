package ilog.views.chart;

import java.awt.Rectangle;
import java.awt.geom.Point2D;

/**
 * Maps data values to display coordinates within a rectangle.
 */
public abstract class IlvChartProjector {

    /**
     * Returns the display point of the given data values.
     * @param x The x value.
     * @param y The y value.
     * @param rect The rectangle that the visible window of <code>cs</code> is mapped into.
     * @param cs The coordinate system.
     */
    public abstract Point2D toDisplay(double x, double y, Rectangle rect, IlvCoordinateSystem cs);

    /**
     * Returns the display rectangle of a data window: the bounds of its projected corners.
     */
    public Rectangle toRectangle(IlvDataWindow w, Rectangle rect, IlvCoordinateSystem cs) {
        Point2D p1 = toDisplay(w.xRange.min, w.yRange.min, rect, cs);
        Point2D p2 = toDisplay(w.xRange.max, w.yRange.max, rect, cs);
        Rectangle r = new Rectangle((int)Math.round(p1.getX()), (int)Math.round(p1.getY()), 0, 0);
        r.add((int)Math.round(p2.getX()), (int)Math.round(p2.getY()));
        return r;
    }

    /**
     * Returns the position of a value within a range, from 0 at its lower bound to 1 at its upper
     * bound.
     */
    static double ratio(double value, IlvAxis axis) {
        return (value - axis.getVisibleMin()) / (axis.getVisibleMax() - axis.getVisibleMin());
    }
}
