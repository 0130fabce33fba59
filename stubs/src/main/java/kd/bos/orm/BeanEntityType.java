/* Part of the platform stand-in (reached only through OrmUtils.getDataEntityType): the entity type of a bean class
   annotated with @DataEntityTypeAttribute(tableName) and @SimplePropertyAttribute(alias, dbType, isPrimaryKey) getters. */
package kd.bos.orm;

import java.lang.reflect.Method;
import java.sql.Clob;
import java.sql.ResultSet;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class BeanEntityType extends DynamicObjectType {

    private final Class<?> beanClass;

    public BeanEntityType(Class<?> beanClass) {
        super(beanClass.getSimpleName());
        this.beanClass = beanClass;
        DataEntityTypeAttribute table = beanClass.getAnnotation(DataEntityTypeAttribute.class);
        setAlias(table == null ? null : table.tableName());
        for (Method getter : beanClass.getMethods()) {
            SimplePropertyAttribute column = getter.getAnnotation(SimplePropertyAttribute.class);
            if (column != null) {
                String name = getter.getName().replaceFirst("^(get|is)", "");
                try {
                    Method setter = beanClass.getMethod("set" + name, getter.getReturnType());
                    registerProperty(new BeanProperty(Character.toLowerCase(name.charAt(0)) + name.substring(1),
                            column, getter, setter));
                } catch (NoSuchMethodException e) {
                    throw new IllegalStateException(beanClass.getName() + " has no setter for " + getter.getName(), e);
                }
            }
        }
    }

    @Override
    public Object createInstance() {
        try {
            return beanClass.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new bean filled from the current row of the result set. */
    public Object read(ResultSet rs) throws Exception {
        Object bean = createInstance();
        for (IDataEntityProperty p : getProperties()) {
            Object v = rs.getObject(p.getAlias());
            if (v instanceof Clob) {
                v = rs.getString(p.getAlias());
            }
            if (v != null) {
                p.setValue(bean, v);
            }
        }
        return bean;
    }

    /** A bean getter/setter pair mapped to one column. */
    static class BeanProperty extends DynamicSimpleProperty {

        private final Method getter;
        private final Method setter;

        BeanProperty(String name, SimplePropertyAttribute column, Method getter, Method setter) {
            super(name, column.alias(), column.dbType(), column.isPrimaryKey());
            this.getter = getter;
            this.setter = setter;
        }

        @Override
        public Object getValue(Object bean) {
            try {
                return getter.invoke(bean);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void setValue(Object bean, Object value) {
            Class<?> t = setter.getParameterTypes()[0];
            if (value instanceof Number) {
                Number n = (Number) value;
                value = t == long.class || t == Long.class ? (Object) n.longValue()
                        : t == int.class || t == Integer.class ? (Object) n.intValue() : value;
            }
            try {
                setter.invoke(bean, value);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
