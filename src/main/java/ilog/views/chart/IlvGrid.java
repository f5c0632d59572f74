package ilog.views.chart;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Draws lines across the plot rectangle at the major tick values of a scale.
 */
public class IlvGrid {

    private static final Color COLOR = new Color(220, 220, 220);

    /**
     * Draws the grid lines of the given scale's major ticks across the plot rectangle.
     */
    public void draw(Graphics g, IlvScale scale, Rectangle plotRect) {
        g.setColor(COLOR);
        double[] values = scale.getStepValues();
        for (int i = 0; i < values.length; i++) {
            int p = scale.toDisplay(values[i], plotRect);
            if (scale.getAxis().isXAxis()) {
                g.drawLine(p, plotRect.y, p, plotRect.y + plotRect.height);
            } else {
                g.drawLine(plotRect.x, p, plotRect.x + plotRect.width, p);
            }
        }
    }
}
