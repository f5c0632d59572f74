/*
 * Checks the bean infos of the legend and of the local zoom axis transformer through the
 * Introspector. Each named property must have a getter and a setter, and must come first, in the
 * order given, among the descriptors of the class's own BeanInfo, ahead of at least one more. The
 * four standard icon kinds must resolve, and other kinds must give null. The zoom range property
 * must also carry an editor that parses and formats "min,max" text.
 */
package ilog.views.chart;

import static org.junit.jupiter.api.Assertions.*;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class BeanInfoTest {

    private static final int[] KINDS = {BeanInfo.ICON_COLOR_16x16, BeanInfo.ICON_COLOR_32x32,
        BeanInfo.ICON_MONO_16x16, BeanInfo.ICON_MONO_32x32};

    /** Checks that the introspected info of the class has the own properties, listed first
     *  by its BeanInfo, and its icons; returns the introspected descriptors. */
    private static PropertyDescriptor[] check(Class<?> type, BeanInfo own, String... names)
            throws Exception {
        BeanInfo info = Introspector.getBeanInfo(type);
        PropertyDescriptor[] all = info.getPropertyDescriptors();
        for (String name : names) {
            PropertyDescriptor pd = Arrays.stream(all).filter(p -> p.getName().equals(name))
                .findFirst().orElseThrow(() -> new AssertionError("missing " + name));
            assertNotNull(pd.getReadMethod(), name);
            assertNotNull(pd.getWriteMethod(), name);
        }
        PropertyDescriptor[] ownPds = own.getPropertyDescriptors();
        // At least one descriptor must follow the named ones; the assertion message calls these
        // inherited.
        assertTrue(ownPds.length > names.length, "inherited properties follow");
        String[] first = Arrays.stream(ownPds).limit(names.length)
            .map(PropertyDescriptor::getName).toArray(String[]::new);
        assertArrayEquals(names, first);
        for (int kind : KINDS) {
            assertNotNull(info.getIcon(kind), "icon " + kind);
        }
        // 0 and 99 match none of the four icon kind constants, so getIcon must answer null for
        // them.
        assertNull(info.getIcon(0));
        assertNull(info.getIcon(99));
        return all;
    }

    @Test
    void legendBeanInfo() throws Exception {
        check(IlvLegend.class, new IlvLegendBeanInfo(), "antiAliasing", "antiAliasingText",
            "location", "title", "symbolSize", "symbolTextSpacing", "paintingBackground",
            "interactive", "movable", "followChartResize", "floatingLayoutDirection");
    }

    @Test
    void localZoomAxisTransformerBeanInfo() throws Exception {
        PropertyDescriptor[] all = check(IlvLocalZoomAxisTransformer.class,
            new IlvLocalZoomAxisTransformerBeanInfo(), "zoomRange", "zoomFactor", "continuous");
        PropertyDescriptor range = Arrays.stream(all)
            .filter(p -> p.getName().equals("zoomRange")).findFirst().get();
        assertEquals("ilog.views.chart.beans.editor.IlvDataIntervalEditor",
            range.getPropertyEditorClass().getName());
        // The editor turns "10,20" into the interval 10..20 and back into the same text. A single
        // number is rejected with IllegalArgumentException.
        PropertyEditor editor = range.createPropertyEditor(null);
        editor.setAsText("10,20");
        assertEquals(new IlvDataInterval(10, 20), editor.getValue());
        assertEquals("10,20", editor.getAsText());
        assertThrows(IllegalArgumentException.class, () -> editor.setAsText("10"));
    }
}
