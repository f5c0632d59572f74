package ilog.views.chart;

import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDataSource;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.geom.Point2D;

/**
 * Draws each data set of a data source as a polyline with a small marker at each point, through
 * the projector of its chart. Each data set gets a colour chosen by its index from a fixed
 * palette.
 */
public class IlvChartRenderer {

    private static final Color[] PALETTE = {
        new Color(31, 119, 180), new Color(214, 39, 40), new Color(44, 160, 44),
        new Color(255, 127, 14), new Color(148, 103, 189), new Color(23, 190, 207)
    };
    private static final int MARKER = 2;

    private IlvChart chart;
    private IlvDataSource dataSource;

    IlvChartRenderer(IlvChart chart) {
        this.chart = chart;
    }

    /**
     * Returns the data source drawn by this renderer.
     */
    public IlvDataSource getDataSource() {
        return dataSource;
    }

    void setDataSource(IlvDataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Returns the colour of the data set of the given index.
     */
    public Color getColor(int dataSetIndex) {
        return PALETTE[dataSetIndex % PALETTE.length];
    }

    /**
     * Returns the display point of a data point, in the coordinates of the chart area.
     */
    public Point getDisplayPoint(IlvDataSet dataSet, int index) {
        Point2D p = chart.getProjector().toDisplay(dataSet.getXData(index), dataSet.getYData(index),
                                                   chart.getProjectorRect(), chart.getCoordinateSystem(0));
        return new Point((int)Math.round(p.getX()), (int)Math.round(p.getY()));
    }

    void draw(Graphics g) {
        IlvDataSet[] dataSets = chart.getDataSets();
        for (int k = 0; k < dataSets.length; k++) {
            int count = dataSets[k].getDataCount();
            int[] xs = new int[count];
            int[] ys = new int[count];
            g.setColor(getColor(k));
            for (int i = 0; i < count; i++) {
                Point p = getDisplayPoint(dataSets[k], i);
                xs[i] = p.x;
                ys[i] = p.y;
                g.fillRect(p.x - MARKER, p.y - MARKER, 2 * MARKER + 1, 2 * MARKER + 1);
            }
            g.drawPolyline(xs, ys, count);
        }
    }
}
