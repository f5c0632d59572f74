package ilog.views.util.beans;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * A base class for BeanInfo classes, with helpers that build descriptors. Introspection
 * errors are thrown as an unchecked <code>IllegalArgumentException</code>.
 */
public class IlvBeanInfo extends SimpleBeanInfo {

    /**
     * Creates a bean descriptor for the given class. The array holds names and values in
     * turn; each pair is set on the descriptor with <code>setValue</code>.
     */
    protected BeanDescriptor createBeanDescriptor(Class beanClass, Object[] nameValuePairs) {
        BeanDescriptor descriptor = new BeanDescriptor(beanClass);
        for (int i = 0; i < nameValuePairs.length; i += 2) {
            descriptor.setValue((String)nameValuePairs[i], nameValuePairs[i + 1]);
        }
        return descriptor;
    }

    /**
     * Creates a descriptor for the given property of the given class, which must have a getter
     * and a setter for it. The array holds names and values in turn (null: no pairs). The pair
     * "propertyEditorClass" sets the property editor class; the other pairs are set on the
     * descriptor with <code>setValue</code>.
     * @throws IllegalArgumentException if the property cannot be introspected.
     */
    protected PropertyDescriptor createPropertyDescriptor(Class beanClass, String property,
                                                          Object[] nameValuePairs) {
        PropertyDescriptor descriptor;
        try {
            descriptor = new PropertyDescriptor(property, beanClass);
        } catch (IntrospectionException ex) {
            throw new IllegalArgumentException(ex.getMessage(), ex);
        }
        if (nameValuePairs != null) {
            for (int i = 0; i < nameValuePairs.length; i += 2) {
                String name = (String)nameValuePairs[i];
                if ("propertyEditorClass".equals(name)) {
                    descriptor.setPropertyEditorClass((Class)nameValuePairs[i + 1]);
                } else {
                    descriptor.setValue(name, nameValuePairs[i + 1]);
                }
            }
        }
        return descriptor;
    }

    /**
     * Returns the BeanInfo of the superclass of the given class, from the
     * <code>Introspector</code>, in a one-element array.
     * @throws IllegalArgumentException if the superclass cannot be introspected.
     */
    protected BeanInfo[] getSuperClassBeanInfo(Class beanClass) {
        try {
            return new BeanInfo[] { Introspector.getBeanInfo(beanClass.getSuperclass()) };
        } catch (IntrospectionException ex) {
            throw new IllegalArgumentException(ex.getMessage(), ex);
        }
    }
}
