// Stand-in for Firebase Realtime Database's DataSnapshot: a node of the stand-in's JSON tree, as of its event.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Map;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(FirebaseDatabase.valueAt(value, path));
    }

    // Map, List, String, Long, Double or Boolean; null for a missing node.
    public Object getValue() {
        return FirebaseDatabase.tree(value);
    }

    // A JSON object becomes a new instance of the class (no-argument constructor) with each key set through its
    // setter (setName for "name") or public field; keys without either are skipped.
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        return (T) convert(getValue(), type);
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == null || type.isInstance(value)) {
            return value;
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == int.class || type == Integer.class) return number.intValue();
            if (type == long.class || type == Long.class) return number.longValue();
            if (type == double.class || type == Double.class) return number.doubleValue();
            if (type == float.class || type == Float.class) return number.floatValue();
        }
        if (type == boolean.class && value instanceof Boolean) {
            return value;
        }
        if (!(value instanceof Map)) {
            throw new IllegalArgumentException("Can't convert object of type " + value.getClass().getName() + " to type " + type.getName());
        }
        Object bean;
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Class " + type.getName() + " does not define a no-argument constructor.", e);
        }
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
            String name = (String) e.getKey();
            try {
                Method setter = setter(type, name);
                if (setter != null) {
                    setter.invoke(bean, convert(e.getValue(), setter.getParameterTypes()[0]));
                } else {
                    type.getField(name).set(bean, convert(e.getValue(), type.getField(name).getType()));
                }
            } catch (NoSuchFieldException skipped) {
                // The real API only logs a warning for a key with no property.
            } catch (ReflectiveOperationException ex) {
                throw new IllegalArgumentException("Cannot set " + name + " of " + type.getName(), ex);
            }
        }
        return bean;
    }

    // The public setter for a property: "setName" and "setURL" set "name" and "url".
    private static Method setter(Class<?> type, String property) {
        for (Method method : type.getMethods()) {
            String name = method.getName();
            if (name.startsWith("set") && method.getParameterTypes().length == 1) {
                int upper = 3;
                while (upper < name.length() && Character.isUpperCase(name.charAt(upper))) {
                    upper++;
                }
                if ((name.substring(3, upper).toLowerCase(Locale.US) + name.substring(upper)).equals(property)) {
                    return method;
                }
            }
        }
        return null;
    }
}
