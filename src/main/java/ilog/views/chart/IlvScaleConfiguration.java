package ilog.views.chart;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Draws a scale.
 */
public abstract class IlvScaleConfiguration {

    /**
     * Draws the given scale along the plot rectangle.
     * @param g The graphics to draw with.
     * @param scale The scale.
     * @param plotRect The plot rectangle of the chart area.
     */
    public abstract void draw(Graphics g, IlvScale scale, Rectangle plotRect);
}
