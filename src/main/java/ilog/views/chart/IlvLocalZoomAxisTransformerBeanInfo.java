/*
 * Describes IlvLocalZoomAxisTransformer to JavaBeans tools through a bean descriptor, three
 * transformer properties joined with the superclass BeanInfo's properties, and one icon for each
 * icon kind. The descriptor array is rebuilt on each call, with the transformer's own entries
 * first and the inherited ones after them. Only zoomRange carries an extra attribute; zoomFactor
 * and continuous are created with none.
 */
package ilog.views.chart;

import ilog.views.chart.beans.editor.IlvDataIntervalEditor;
import ilog.views.util.beans.IlvBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * The BeanInfo for the IlvLocalZoomAxisTransformer class
 */
public class IlvLocalZoomAxisTransformerBeanInfo extends IlvBeanInfo {

    /**
     * The class this BeanInfo describes.
     */
    private static final Class beanClass = IlvLocalZoomAxisTransformer.class;

    public BeanDescriptor getBeanDescriptor() {
        return createBeanDescriptor(beanClass, new Object[0]);
    }

    public BeanInfo[] getAdditionalBeanInfo() {
        // Null means no additional BeanInfo, because superclass properties are merged by hand in
        // getPropertyDescriptors.
        return null;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        // The first BeanInfo returned for the superclass supplies the inherited descriptors.
        BeanInfo superBeanInfo = getSuperClassBeanInfo(beanClass)[0];
        PropertyDescriptor[] superPropertyDescriptors = superBeanInfo
                .getPropertyDescriptors();

        // zoomRange gets IlvDataIntervalEditor as its property editor.
        PropertyDescriptor[] propertyDescriptors = new PropertyDescriptor[] {
                createPropertyDescriptor(beanClass, "zoomRange", new Object[] {
                        "propertyEditorClass", IlvDataIntervalEditor.class}),

                createPropertyDescriptor(beanClass, "zoomFactor", null),

                createPropertyDescriptor(beanClass, "continuous", null),

                };
        // With a null inherited list the result is just the three own descriptors.
        int superLength = superPropertyDescriptors != null?
                superPropertyDescriptors.length : 0;
        PropertyDescriptor[] result = new PropertyDescriptor[superLength + propertyDescriptors.length];
        // Own descriptors take indices 0 to 2 and inherited ones start at index 3, so 4 inherited
        // entries land at 3 to 6 in a 7-slot array.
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
                image = loadImage("IlvLocalZoomAxisTransformerColor16.gif");
                break;
            case ICON_COLOR_32x32:
                image = loadImage("IlvLocalZoomAxisTransformerColor32.gif");
                break;
            case ICON_MONO_16x16:
                image = loadImage("IlvLocalZoomAxisTransformerMono16.gif");
                break;
            case ICON_MONO_32x32:
                image = loadImage("IlvLocalZoomAxisTransformerMono32.gif");
                break;
        }

        // An unlisted kind, or a null result from loadImage, falls back to the superclass icon.
        return image != null? image : super.getIcon(iconKind);
    }
}
