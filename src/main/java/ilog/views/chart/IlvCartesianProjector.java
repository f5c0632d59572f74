package ilog.views.chart;

import java.awt.Rectangle;
import java.awt.geom.Point2D;

/**
 * The projector of cartesian charts: the visible x range spans the width of the rectangle and
 * the visible y range its height, upward. When reversed, x is drawn vertically and y horizontally.
 */
public class IlvCartesianProjector extends IlvChartProjector {

    boolean reversed;

    public Point2D toDisplay(double x, double y, Rectangle rect, IlvCoordinateSystem cs) {
        double rx = ratio(x, cs.getXAxis());
        double ry = ratio(y, cs.getYAxis());
        if (reversed) {
            return new Point2D.Double(rect.x + ry * rect.width, rect.y + rect.height - rx * rect.height);
        }
        return new Point2D.Double(rect.x + rx * rect.width, rect.y + rect.height - ry * rect.height);
    }
}
