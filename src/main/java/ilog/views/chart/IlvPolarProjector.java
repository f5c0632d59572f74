package ilog.views.chart;

import java.awt.Rectangle;
import java.awt.geom.Point2D;

/**
 * The projector of polar, pie and radar charts: the visible x range spans a full turn,
 * counterclockwise from the right, and the visible y range the radius from the centre of the
 * rectangle.
 */
public class IlvPolarProjector extends IlvChartProjector {

    public Point2D toDisplay(double x, double y, Rectangle rect, IlvCoordinateSystem cs) {
        double angle = 2 * Math.PI * ratio(x, cs.getXAxis());
        double radius = ratio(y, cs.getYAxis()) * Math.min(rect.width, rect.height) / 2;
        return new Point2D.Double(rect.getCenterX() + radius * Math.cos(angle),
                                  rect.getCenterY() - radius * Math.sin(angle));
    }
}
