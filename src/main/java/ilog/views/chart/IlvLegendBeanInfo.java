/*
 * Describes IlvLegend to JavaBeans tools through a bean descriptor, eleven legend properties
 * joined with those of the superclass BeanInfo, and one icon for each icon kind. The property list
 * is rebuilt on every call, with the legend's own entries placed ahead of the inherited ones. When
 * no legend image is found for a kind, the icon comes from the superclass.
 */
package ilog.views.chart;

import ilog.views.util.beans.IlvBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * The BeanInfo for the IlvLegend class
 */
public class IlvLegendBeanInfo extends IlvBeanInfo {

    /**
     * The class this BeanInfo describes.
     */
    private static final Class beanClass = IlvLegend.class;

    public BeanDescriptor getBeanDescriptor() {
        return createBeanDescriptor(beanClass, new Object[0]);
    }

    public BeanInfo[] getAdditionalBeanInfo() {
        // Returning null tells the JavaBeans introspector there are no additional BeanInfo objects
        // to merge, so inherited properties are merged by hand in getPropertyDescriptors instead.
        return null;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        // Only the first BeanInfo returned for the superclass is used, and its descriptors are
        // appended after the legend's own.
        BeanInfo superBeanInfo = getSuperClassBeanInfo(beanClass)[0];
        PropertyDescriptor[] superPropertyDescriptors = superBeanInfo
                .getPropertyDescriptors();

        PropertyDescriptor[] propertyDescriptors = new PropertyDescriptor[] {
                createPropertyDescriptor(beanClass, "antiAliasing", null),

                createPropertyDescriptor(beanClass, "antiAliasingText", null),

                createPropertyDescriptor(beanClass, "location", null),

                createPropertyDescriptor(beanClass, "title", null),

                createPropertyDescriptor(beanClass, "symbolSize", null),

                createPropertyDescriptor(beanClass, "symbolTextSpacing", null),

                createPropertyDescriptor(beanClass, "paintingBackground", null),

                createPropertyDescriptor(beanClass, "interactive", null),

                createPropertyDescriptor(beanClass, "movable", null),

                createPropertyDescriptor(beanClass, "followChartResize", null),

                createPropertyDescriptor(beanClass, "floatingLayoutDirection", null),

                };
        // A null inherited list counts as empty, so the result then holds just the eleven legend
        // descriptors.
        int superLength = superPropertyDescriptors != null?
                superPropertyDescriptors.length : 0;
        PropertyDescriptor[] result = new PropertyDescriptor[superLength + propertyDescriptors.length];
        // Inherited descriptors go after the own ones: with, say, 5 inherited entries the result
        // has 16 slots, own at indices 0 to 10 and inherited at 11 to 15.
        if (superLength > 0)
            System.arraycopy(superPropertyDescriptors, 0, result,
                    propertyDescriptors.length, superLength);
        if (propertyDescriptors.length > 0)
            System.arraycopy(propertyDescriptors, 0, result, 0, propertyDescriptors.length);
        return result;
    }

    public java.awt.Image getIcon(int iconKind) {
        java.awt.Image image = null;
        switch (iconKind) {
            case ICON_COLOR_16x16:
                image = loadImage("IlvLegendColor16.gif");
                break;
            case ICON_COLOR_32x32:
                image = loadImage("IlvLegendColor32.gif");
                break;
            case ICON_MONO_16x16:
                image = loadImage("IlvLegendMono16.gif");
                break;
            case ICON_MONO_32x32:
                image = loadImage("IlvLegendMono32.gif");
                break;
        }

        // A kind outside the four listed, or an image that loadImage did not supply, falls back to
        // the superclass icon.
        return image != null? image : super.getIcon(iconKind);
    }
}
