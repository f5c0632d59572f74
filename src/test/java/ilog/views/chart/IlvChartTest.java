/*
 * Checks IlvChart end to end. It renders data sets and a legend into images, then checks how chart
 * types map to projectors, scales and grids. It also covers step value choice, zoom and scroll
 * with the axis events they fire, and how projectors map data windows to pixels. The remaining
 * tests cover paint session layout for a given context size and how a floating legend keeps its
 * place. The tests read the package-level fields scales and grids directly, so they must stay in
 * the chart package.
 */
package ilog.views.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDefaultDataSet;
import ilog.views.chart.data.IlvDefaultDataSource;
import ilog.views.chart.event.AxisChangeEvent;
import ilog.views.chart.event.AxisListener;
import ilog.views.chart.event.AxisRangeEvent;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class IlvChartTest {

    /**
     * Costs gives x 0..4, and the y values span 5 (lowest cost) to 20 (highest sale). These are
     * the ranges asserted in the drawing and step tests.
     */
    private static IlvDefaultDataSource twoDataSets() {
        return new IlvDefaultDataSource(new IlvDataSet[] {
            new IlvDefaultDataSet("Sales", null, new double[] {10, 14, 9, 20, 17}, null),
            new IlvDefaultDataSet("Costs", new double[] {0, 1, 2, 3, 4}, new double[] {5, 7, 12, 8, 11}, null)});
    }

    /**
     * Scans every pixel of r and compares the full ARGB value from getRGB, so alpha must match
     * too. Returns true at the first hit and false if none matches.
     */
    private static boolean contains(BufferedImage image, Rectangle r, Color color) {
        for (int x = r.x; x < r.x + r.width; x++) {
            for (int y = r.y; y < r.y + r.height; y++) {
                if (image.getRGB(x, y) == color.getRGB()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    void drawsTwoDataSetsWithTheirLegend() {
        IlvChart chart = new IlvChart();
        chart.setDataSource(twoDataSets());
        IlvLegend legend = new IlvLegend();
        legend.setTitle("Money");
        chart.setLegend(legend);
        assertEquals(new IlvDataInterval(0, 4), chart.getXAxis().getVisibleRange());
        assertEquals(new IlvDataInterval(5, 20), chart.getYAxis(0).getVisibleRange());

        BufferedImage image = chart.toImage(400, 300, null);
        Color sales = chart.getRenderer().getColor(0);
        Color costs = chart.getRenderer().getColor(1);
        // The renderer must give the two data sets different colors; otherwise the pixel searches
        // below could not tell the series apart.
        assertTrue(!sales.equals(costs));
        Rectangle plot = chart.getProjectorRect();
        assertTrue(contains(image, plot, sales) && contains(image, plot, costs));
        Rectangle items = legend.getBounds();
        // The legend is laid out against the right edge: its x plus its width equals the image
        // width 400.
        assertEquals(400 - items.width, items.x);
        assertTrue(contains(image, items, sales) && contains(image, items, costs));
        assertEquals(Color.white.getRGB(), image.getRGB(1, 1));

        BufferedImage red = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        red.getGraphics().fillRect(0, 0, 400, 300);
        // With false the chart draws over the existing pixels without painting its background, so
        // the corner keeps its prior white. With true, the next call must paint the corner in the
        // chart's background color.
        chart.toImage(red, false);
        assertEquals(Color.white.getRGB(), red.getRGB(1, 1) | 0xff000000);
        assertTrue(contains(red, plot, sales));
        chart.toImage(red, true);
        assertEquals(chart.getBackground().getRGB(), red.getRGB(1, 1));
    }

    @Test
    void typeFallsBackToCartesianAndEachTypeGetsItsProjectorScalesAndGrids() {
        // Types 0 and 7 are unknown and fall back to 1, a cartesian chart. Types 2, 3 and 4 keep
        // their value and get a polar projector.
        int[] types = {0, 1, 2, 3, 4, 7};
        int[] expected = {1, 1, 2, 3, 4, 1};
        for (int i = 0; i < types.length; i++) {
            IlvChart chart = new IlvChart(types[i]);
            assertEquals(expected[i], chart.getType());
            assertEquals(expected[i] == 1 ? IlvCartesianProjector.class : IlvPolarProjector.class,
                         chart.getProjector().getClass());
            // Every type has two scales, each with a configuration and a grid. The x scale must
            // have no sub steps and the y scale some.
            assertEquals(2, chart.scales.length);
            for (int k = 0; k < 2; k++) {
                assertNotNull(chart.scales[k].configuration);
                assertNotNull(chart.grids[k]);
            }
            assertSame(chart.getXAxis(), chart.scales[0].getAxis());
            assertEquals(0, chart.scales[0].getSubStepValues().length);
            assertTrue(chart.scales[1].getSubStepValues().length > 0);
        }
    }

    @Test
    void scaleStepIsOneTwoOrFiveTimesAPowerOfTen() {
        IlvChart chart = new IlvChart();
        chart.setDataSource(twoDataSets());
        // The x range 0..4 gives step 0.5, so nine values. The y range 5..20 gives step 2,
        // starting at 6, the first multiple inside the range.
        assertEquals("[0.0, 0.5, 1.0, 1.5, 2.0, 2.5, 3.0, 3.5, 4.0]",
                     Arrays.toString(chart.scales[0].getStepValues()));
        assertEquals("[6.0, 8.0, 10.0, 12.0, 14.0, 16.0, 18.0, 20.0]",
                     Arrays.toString(chart.scales[1].getStepValues()));
        // After the zoom, x 0..730 must give step 100: 0, 100 … 700, eight values. y -0.3..0.05
        // must give step 0.05: -0.3, -0.25 … 0.05, also eight values.
        chart.zoom(new IlvDataWindow(new IlvDataInterval(0, 730), new IlvDataInterval(-0.3, 0.05)), 0);
        assertEquals(8, chart.scales[0].getStepValues().length);
        assertEquals(700, chart.scales[0].getStepValues()[7]);
        assertEquals(-0.3, chart.scales[1].getStepValues()[0], 1e-12);
        assertEquals(8, chart.scales[1].getStepValues().length);
    }

    @Test
    void zoomAndScrollMoveTheVisibleRangesAndTellListeners() {
        IlvChart chart = new IlvChart();
        chart.setDataSource(twoDataSets());
        // Records each range event as axis, visible or data, before or after, and the new bounds.
        // Every change is expected to fire a before and an after event.
        final List events = new ArrayList();
        AxisListener listener = new AxisListener() {
            public void axisRangeChanged(AxisRangeEvent e) {
                events.add((e.getAxis().isXAxis() ? "x" : "y") + (e.isVisibleRangeEvent() ? " visible " : " data ")
                           + (e.isChangedEvent() ? "after " : "before ") + e.getNewMin() + "," + e.getNewMax());
            }

            public void axisChanged(AxisChangeEvent e) {}
        };
        chart.getXAxis().addAxisListener(listener);
        chart.getYAxis(0).addAxisListener(listener);

        chart.zoom(new IlvDataWindow(new IlvDataInterval(1, 3), new IlvDataInterval(6, 10)), 0);
        chart.scroll(0.5, -1, 0);
        // The zoom sets x 1..3 and y 6..10. scroll(0.5, -1, 0) then shifts x by +0.5 and y by -1,
        // giving 1.5..3.5 and 5..9.
        assertEquals(new IlvDataInterval(1.5, 3.5), chart.getXAxis().getVisibleRange());
        assertEquals(new IlvDataInterval(5, 9), chart.getYAxis(0).getVisibleRange());
        // A new data source must change only the data ranges (x 2..6, y -1..30) and fire only data
        // events. The visible x range stays 1.5..3.5.
        chart.setDataSource(new IlvDefaultDataSource(new IlvDataSet[] {
            new IlvDefaultDataSet("Sales", new double[] {2, 6}, new double[] {-1, 30}, null)}));
        assertEquals(Arrays.asList(new String[] {
            "x visible before 1.0,3.0", "x visible after 1.0,3.0", "y visible before 6.0,10.0", "y visible after 6.0,10.0",
            "x visible before 1.5,3.5", "x visible after 1.5,3.5", "y visible before 5.0,9.0", "y visible after 5.0,9.0",
            "x data before 2.0,6.0", "x data after 2.0,6.0", "y data before -1.0,30.0", "y data after -1.0,30.0"}), events);
        assertEquals(new IlvDataInterval(1.5, 3.5), chart.getXAxis().getVisibleRange());
        assertEquals(30, chart.getYAxis(0).getDataMax());
    }

    @Test
    void projectorsMapTheVisibleWindowIntoTheRectangle() {
        IlvChart chart = new IlvChart();
        // Visible window x 0..10, y 0..100 is mapped into the rectangle (10, 20, 200, 100). The
        // half window x 0..5, y 50..100 takes the left half and the upper half, since y grows
        // upward: (10, 20, 100, 50).
        chart.zoom(new IlvDataWindow(new IlvDataInterval(0, 10), new IlvDataInterval(0, 100)), 0);
        IlvCoordinateSystem cs = chart.getCoordinateSystem(0);
        Rectangle rect = new Rectangle(10, 20, 200, 100);
        IlvDataWindow half = new IlvDataWindow(new IlvDataInterval(0, 5), new IlvDataInterval(50, 100));
        assertEquals(new Rectangle(10, 20, 100, 50), chart.getProjector().toRectangle(half, rect, cs));
        chart.setProjectorReversed(true);
        // Reversed, x runs right to left and y top to bottom, so the same half window lands at
        // (110, 70).
        assertEquals(new Rectangle(110, 70, 100, 50), chart.getProjector().toRectangle(half, rect, cs));

        // The polar projector is given the cartesian chart's coordinate system: x 0..10, y 0..100.
        // Its center is the middle of rect, (110, 70), and its full radius is 50, half the shorter
        // side. y 0 maps to the center whatever x is. x 0 at full y is to the right, (160, 70). x
        // 2.5, a quarter of the x range, is straight up, (110, 20).
        IlvChartProjector polar = new IlvChart(IlvChart.POLAR).getProjector();
        assertEquals(new Point(110, 70), polar.toDisplay(3, 0, rect, cs));
        assertEquals(new Point(160, 70), polar.toDisplay(0, 100, rect, cs));
        assertEquals(new Point(110, 20), polar.toDisplay(2.5, 100, rect, cs));
    }

    @Test
    void paintSessionLaysTheChartOutForTheContextSize() {
        IlvChart chart = new IlvChart();
        chart.setDataSource(twoDataSets());
        IlvLegend legend = new IlvLegend();
        chart.setLegend(legend);
        // The legend's preferred width decides how much room the image paint context leaves for
        // the plot.
        int legendWidth = legend.getPreferredSize().width;

        IlvChart.IlvChartPaintContext pc = new IlvChart.IlvChartImagePaintContext(500, 300, chart);
        assertNull(chart.getPaintContext());
        // Starting a session on a 500 by 300 image context resizes the chart. It puts the draw
        // rectangle left of the legend and a full-height legend strip on the right. endSession
        // must clear the paint context.
        chart.startSession(pc);
        assertSame(pc, chart.getPaintContext());
        assertEquals(new Dimension(500, 300), chart.getSize());
        assertEquals(new Rectangle(0, 0, 500 - legendWidth, 300), pc.getDrawRect());
        assertEquals(pc.getDrawRect(), chart.getChartArea().getBounds());
        assertEquals(new Rectangle(500 - legendWidth, 0, legendWidth, 300), pc.getBounds().get(legend));
        assertEquals(pc.getBounds().get(legend), legend.getBounds());
        chart.endSession(pc);
        assertNull(chart.getPaintContext());

        // A context built on the chart area alone makes the whole 300 by 200 the draw rectangle.
        // The session then grows the chart by the legend width.
        pc = new IlvChart.IlvChartPaintContext(300, 200, chart.getChartArea());
        assertEquals(new Rectangle(0, 0, 300, 200), pc.getDrawRect());
        chart.startSession(pc);
        assertEquals(new Dimension(300 + legendWidth, 200), chart.getSize());
        chart.endSession(pc);

        chart.getChartArea().setSize(250, 150);
        // Sizing the chart to its preferred size after fixing the area at 250 by 150 must give the
        // area back exactly 250 by 150 after layout.
        chart.setSize(chart.getPreferredSize());
        chart.doLayout();
        assertEquals(new Dimension(250, 150), chart.getChartArea().getSize());
    }

    @Test
    void floatingLegendKeepsItsPlaceAndLinesUpItsItems() {
        IlvChart chart = new IlvChart();
        chart.setDataSource(twoDataSets());
        IlvLegend legend = new IlvLegend();
        legend.setFloating(true);
        // A floating legend does not take room from the chart area. Following resize, its location
        // scales with the chart.
        legend.setFollowChartResize(true);
        legend.setFloatingLayoutDirection(javax.swing.SwingConstants.HORIZONTAL);
        chart.setLegend(legend);
        chart.setSize(400, 300);
        chart.doLayout();
        assertEquals(new Dimension(400, 300), chart.getChartArea().getSize());
        legend.setLocation(100, 60);
        // Doubling the chart from 400 by 300 to 800 by 600 moves the legend from (100, 60) to
        // (200, 120), and it keeps its preferred size.
        chart.setSize(800, 600);
        chart.doLayout();
        assertEquals(new Rectangle(new Point(200, 120), legend.getPreferredSize()), legend.getBounds());
        // With the horizontal layout direction, items share one row: same y, with the second to
        // the right of the first.
        assertEquals(legend.getItemBounds(0).y, legend.getItemBounds(1).y);
        assertTrue(legend.getItemBounds(1).x > legend.getItemBounds(0).x);
    }
}
