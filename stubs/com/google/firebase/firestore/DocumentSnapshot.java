// Stand-in for com.google.firebase.firestore.DocumentSnapshot of the Firebase SDK (not served here): the
// fields of one document of the in-memory Firestore at one moment, and their mapping onto model classes
// (through setters or fields named like the document's fields).
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds one read of a document and maps its fields onto model classes through setters or fields,
 * with Firestore's number, Timestamp and nested-map conversions.
 */
public class DocumentSnapshot {

    private final DocumentReference reference;
    /** The stored fields, or null when the document doesn't exist. */
    final Map<String, Object> data;

    DocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        this.reference = reference;
        this.data = data;
    }

    public String getId() {
        return reference.getId();
    }

    public DocumentReference getReference() {
        return reference;
    }

    public boolean exists() {
        return data != null;
    }

    public Map<String, Object> getData() {
        return data == null ? null : new HashMap<>(data);
    }

    public boolean contains(String field) {
        return data != null && data.containsKey(field);
    }

    public Object get(String field) {
        return data == null ? null : data.get(field);
    }

    private <T> T get(String field, Class<T> type) {
        Object value = get(field);
        if (value != null && !type.isInstance(value)) {
            throw new RuntimeException("Field '" + field + "' is not a " + type.getName());
        }
        return type.cast(value);
    }

    public String getString(String field) {
        return get(field, String.class);
    }

    public Boolean getBoolean(String field) {
        return get(field, Boolean.class);
    }

    public Long getLong(String field) {
        Number value = get(field, Number.class);
        return value == null ? null : value.longValue();
    }

    public Timestamp getTimestamp(String field) {
        return get(field, Timestamp.class);
    }

    public Date getDate(String field) {
        Timestamp value = getTimestamp(field);
        return value == null ? null : value.toDate();
    }

    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : toObject(data, valueType);
    }

    static <T> T toObject(Map<String, Object> data, Class<T> type) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T object = constructor.newInstance();
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                setProperty(object, entry.getKey(), entry.getValue());
            }
            return object;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Class " + type.getName() + " does not define a no-argument constructor.");
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A property is known by a public getter, setter or field of that name; it is then set through its
     * setter, or else through its field, public or not. Fields the class doesn't know are left out.
     */
    private static void setProperty(Object object, String name, Object value) throws ReflectiveOperationException {
        String capitalized = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        boolean known = false;
        for (Method method : object.getClass().getMethods()) {
            String methodName = method.getName();
            if (methodName.equals("get" + capitalized) || methodName.equals("is" + capitalized)
                    || methodName.equals("set" + capitalized)) {
                known = true;
            }
        }
        for (Field field : object.getClass().getFields()) {
            known |= field.getName().equals(name);
        }
        // Fields the class doesn't know are dropped here without a word, while the SDK logs a
        // warning for each one.
        if (!known) {
            return;
        }
        for (Class<?> type = object.getClass(); type != Object.class; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals("set" + capitalized) && method.getParameterTypes().length == 1
                        && !Modifier.isStatic(method.getModifiers())) {
                    Object converted = convert(value, method.getGenericParameterTypes()[0], name);
                    if (converted != null || !method.getParameterTypes()[0].isPrimitive()) {
                        method.setAccessible(true);
                        method.invoke(object, converted);
                    }
                    return;
                }
            }
        }
        for (Class<?> type = object.getClass(); type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getName().equals(name) && !Modifier.isStatic(field.getModifiers())) {
                    Object converted = convert(value, field.getGenericType(), name);
                    if (converted != null || !field.getType().isPrimitive()) {
                        field.setAccessible(true);
                        field.set(object, converted);
                    }
                    return;
                }
            }
        }
    }

    /** Converts a stored value to the type the model declares, as far as Firestore converts. */
    @SuppressWarnings("unchecked")
    private static Object convert(Object value, Type type, String name) {
        Class<?> target = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        // A stored List or Map passes through as it is when the target is List or Map, so a
        // List<Bean> field gets HashMaps rather than beans. The SDK converts the elements to the
        // declared type argument.
        if (value == null || target.isInstance(value)) {
            return value;
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            if (target == int.class || target == Integer.class) return number.intValue();
            if (target == long.class || target == Long.class) return number.longValue();
            if (target == double.class || target == Double.class) return number.doubleValue();
            if (target == float.class || target == Float.class) return number.floatValue();
        }
        if (value instanceof Boolean && target == boolean.class) {
            return value;
        }
        if (value instanceof Timestamp && target == Date.class) {
            return ((Timestamp) value).toDate();
        }
        if (value instanceof Map && !target.isPrimitive() && !target.isInterface()) {
            return toObject((Map<String, Object>) value, target);
        }
        throw new RuntimeException("Failed to convert value of type " + value.getClass().getName() + " to "
                + target.getSimpleName() + " (found in field '" + name + "')");
    }
}
