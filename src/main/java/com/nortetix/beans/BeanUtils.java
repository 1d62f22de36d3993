package com.nortetix.beans;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reads and writes JavaBeans properties through the read and write methods that
 * java.beans.Introspector finds for them.
 */
public class BeanUtils
{
	/**
	 * For example, readValue(bean, "name") calls bean.getName(). A property that does not exist,
	 * or has no read method, fails with IntrospectionException.
	 */
	public static Object readValue(Object bean, String propertyName)
		throws IntrospectionException, InvocationTargetException, IllegalAccessException
	{
		Method readMethod = findProperty(bean, propertyName).getReadMethod();
		if (readMethod == null) {
			throw new IntrospectionException("Property " + propertyName + " of "
				+ bean.getClass().getName() + " cannot be read");
		}
		return readMethod.invoke(bean);
	}

	/**
	 * For example, writeValue(bean, "name", "x") calls bean.setName("x"). A property that does not
	 * exist, or has no write method, fails with IntrospectionException.
	 */
	public static void writeValue(Object bean, String propertyName, Object value)
		throws IntrospectionException, InvocationTargetException, IllegalAccessException
	{
		Method writeMethod = findProperty(bean, propertyName).getWriteMethod();
		if (writeMethod == null) {
			throw new IntrospectionException("Property " + propertyName + " of "
				+ bean.getClass().getName() + " cannot be written");
		}
		writeMethod.invoke(bean, value);
	}

	private static PropertyDescriptor findProperty(Object bean, String propertyName)
		throws IntrospectionException
	{
		for (PropertyDescriptor each : Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors()) {
			if (each.getName().equals(propertyName)) {
				return each;
			}
		}
		throw new IntrospectionException("No property " + propertyName + " in "
			+ bean.getClass().getName());
	}
}
