package ilog.views.chart;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.text.NumberFormat;

/**
 * Draws a straight scale: on the bottom edge of the plot rectangle for the x axis, on its left
 * edge for a y axis. It draws a line, the major ticks with their labels and the minor ticks.
 */
public class IlvRectangularScaleConfiguration extends IlvScaleConfiguration {

    private static final int MAJOR_TICK = 6;
    private static final int MINOR_TICK = 3;

    public void draw(Graphics g, IlvScale scale, Rectangle plotRect) {
        boolean x = scale.getAxis().isXAxis();
        int edge = x ? plotRect.y + plotRect.height : plotRect.x;
        int direction = x ? 1 : -1;
        if (x) {
            g.drawLine(plotRect.x, edge, plotRect.x + plotRect.width, edge);
        } else {
            g.drawLine(edge, plotRect.y, edge, plotRect.y + plotRect.height);
        }
        double[] minor = scale.getSubStepValues();
        for (int i = 0; i < minor.length; i++) {
            drawTick(g, x, edge, scale.toDisplay(minor[i], plotRect), direction * MINOR_TICK);
        }
        FontMetrics fm = g.getFontMetrics();
        NumberFormat format = NumberFormat.getInstance();
        double[] major = scale.getStepValues();
        for (int i = 0; i < major.length; i++) {
            int p = scale.toDisplay(major[i], plotRect);
            drawTick(g, x, edge, p, direction * MAJOR_TICK);
            String label = format.format(major[i]);
            if (x) {
                g.drawString(label, p - fm.stringWidth(label) / 2, edge + MAJOR_TICK + fm.getAscent());
            } else {
                g.drawString(label, edge - MAJOR_TICK - 2 - fm.stringWidth(label), p + fm.getAscent() / 2);
            }
        }
    }

    private static void drawTick(Graphics g, boolean x, int edge, int p, int length) {
        if (x) {
            g.drawLine(p, edge, p, edge + length);
        } else {
            g.drawLine(edge, p, edge + length, p);
        }
    }
}
