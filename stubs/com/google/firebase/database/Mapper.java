// Part of the Firebase Realtime Database stand-in (see FirebaseDatabase): maps objects to and from
// the tree as the client's bean mapper does. An object is written as its public getters (getX/isX
// give "x") and public fields; a class is read through its no-argument constructor, its public
// setters (setX fills "x") and public fields, keys without either being skipped.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Mapper {
    private Mapper() {
    }

    static Map<String, Object> toMap(Object bean) {
        HashMap<String, Object> map = new HashMap<>();
        for (Method m : bean.getClass().getMethods()) {
            String name = m.getName();
            boolean getter = (name.startsWith("get") && name.length() > 3) || (name.startsWith("is") && name.length() > 2);
            if (!getter || m.getParameterTypes().length > 0 || m.getReturnType() == void.class
                    || Modifier.isStatic(m.getModifiers()) || m.getDeclaringClass() == Object.class) continue;
            try {
                map.put(propertyName(name), m.invoke(bean));
            } catch (Exception e) {
                throw new DatabaseException("Failed to serialize " + bean.getClass().getName() + "." + name, e);
            }
        }
        for (Field f : bean.getClass().getFields()) {
            if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers())) continue;
            try {
                map.put(f.getName(), f.get(bean));
            } catch (IllegalAccessException e) {
                throw new DatabaseException("Failed to serialize " + bean.getClass().getName() + "." + f.getName(), e);
            }
        }
        return map;
    }

    /** getURLPath, setURLPath and isURLPath all give "urlpath"; getUserId gives "userId". */
    private static String propertyName(String method) {
        char[] chars = method.substring(method.startsWith("is") ? 2 : 3).toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) chars[i] = Character.toLowerCase(chars[i]);
        return new String(chars);
    }

    static Object convert(Object value, Type type) {
        if (value == null) return null;
        if (type instanceof ParameterizedType) {
            Class<?> raw = (Class<?>) ((ParameterizedType) type).getRawType();
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            if (Collection.class.isAssignableFrom(raw)) {
                List<Object> list = new ArrayList<>();
                for (Object item : as(List.class, value)) list.add(convert(item, args[0]));
                return list;
            }
            if (Map.class.isAssignableFrom(raw)) {
                HashMap<String, Object> map = new HashMap<>();
                for (Map.Entry<?, ?> e : ((Map<?, ?>) as(Map.class, value)).entrySet()) {
                    map.put((String) e.getKey(), convert(e.getValue(), args[1]));
                }
                return map;
            }
            type = raw;
        }
        if (!(type instanceof Class)) return value;
        Class<?> c = (Class<?>) type;
        if (c == Object.class) return value;
        if (c == String.class) return as(String.class, value);
        if (c == Boolean.class || c == boolean.class) return as(Boolean.class, value);
        if (c.isPrimitive() || Number.class.isAssignableFrom(c)) return number(as(Number.class, value), c);
        // An unknown constant name throws IllegalArgumentException from Enum.valueOf here, and not
        // the client's DatabaseException, when reached straight from DataSnapshot.getValue(Class).
        if (c.isEnum()) return Enum.valueOf((Class<Enum>) c, as(String.class, value));
        if (Collection.class.isAssignableFrom(c)) return as(List.class, value);
        if (Map.class.isAssignableFrom(c)) return as(Map.class, value);
        return toBean((Map<String, Object>) as(Map.class, value), c);
    }

    private static <T> T as(Class<T> type, Object value) {
        if (type.isInstance(value)) return type.cast(value);
        throw new DatabaseException("Failed to convert value of type " + value.getClass().getName() + " to "
                + type.getSimpleName());
    }

    private static Object number(Number n, Class<?> c) {
        if (c == double.class || c == Double.class) return n.doubleValue();
        if (c == float.class || c == Float.class) return n.floatValue();
        if (c == long.class || c == Long.class) return n.longValue();
        if ((c == int.class || c == Integer.class) && n.longValue() == n.intValue()) return n.intValue();
        // Short targets are accepted here and narrowed without a range check, whereas the client's
        // mapper refuses to deserialize to short.
        if (c == short.class || c == Short.class) return n.shortValue();
        throw new DatabaseException("Failed to convert value " + n + " to " + c.getSimpleName());
    }

    private static Object toBean(Map<String, Object> values, Class<?> c) {
        Object bean;
        try {
            Constructor<?> constructor = c.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
        } catch (NoSuchMethodException e) {
            throw new DatabaseException("Class " + c.getName() + " does not define a no-argument constructor.");
        } catch (Exception e) {
            throw new DatabaseException("Could not create " + c.getName(), e);
        }
        Map<String, Method> setters = new HashMap<>();
        // Overloaded setters sharing a property name are not rejected here, unlike the client,
        // which throws; whichever one getMethods lists last wins.
        for (Method m : c.getMethods()) {
            if (m.getName().startsWith("set") && m.getName().length() > 3 && m.getParameterTypes().length == 1
                    && !Modifier.isStatic(m.getModifiers())) {
                setters.put(propertyName(m.getName()), m);
            }
        }
        for (Map.Entry<String, Object> e : values.entrySet()) {
            try {
                Method setter = setters.get(e.getKey());
                if (setter != null) {
                    setter.invoke(bean, convert(e.getValue(), setter.getGenericParameterTypes()[0]));
                    continue;
                }
                Field field = c.getField(e.getKey());
                if (!Modifier.isStatic(field.getModifiers())) field.set(bean, convert(e.getValue(), field.getGenericType()));
            } catch (NoSuchFieldException ignored) {
                // the class has no place for this key: it is left out, as the client does
            } catch (DatabaseException ex) {
                throw ex;
            } catch (Exception ex) {
                throw new DatabaseException("Could not set " + e.getKey() + " on " + c.getName(), ex);
            }
        }
        return bean;
    }
}
