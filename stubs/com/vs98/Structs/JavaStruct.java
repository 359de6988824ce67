package com.vs98.Structs;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Small working replacement of the javastruct library, as far as the camera code calls it:
 * packs and unpacks objects whose fields carry {@link StructField}, in field order, with no
 * padding. Field types: byte, short, int, long, byte[] (as long as the array the object holds)
 * and nested struct objects (made by their no-argument constructor when null).
 */
public class JavaStruct {

    public static byte[] pack(Object obj, ByteOrder order) throws StructException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            write(new DataOutputStream(bytes), obj, order == ByteOrder.LITTLE_ENDIAN);
        } catch (IOException | ReflectiveOperationException e) {
            throw new StructException("pack " + obj.getClass().getName(), e);
        }
        return bytes.toByteArray();
    }

    public static StructUnpacker getUnpacker(InputStream in, ByteOrder order) {
        return new StructUnpacker(in, order);
    }

    /** The struct fields of a class in their order. */
    static List<Field> fields(Class<?> cls) {
        List<Field> fields = new ArrayList<>();
        for (Field f : cls.getFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && f.getAnnotation(StructField.class) != null)
                fields.add(f);
        }
        fields.sort(Comparator.comparingInt(f -> f.getAnnotation(StructField.class).order()));
        return fields;
    }

    private static void write(DataOutputStream out, Object obj, boolean little) throws IOException, ReflectiveOperationException {
        for (Field f : fields(obj.getClass())) {
            Class<?> type = f.getType();
            if (type == byte.class) {
                out.writeByte(f.getByte(obj));
            } else if (type == short.class) {
                short v = f.getShort(obj);
                out.writeShort(little ? Short.reverseBytes(v) : v);
            } else if (type == int.class) {
                int v = f.getInt(obj);
                out.writeInt(little ? Integer.reverseBytes(v) : v);
            } else if (type == long.class) {
                long v = f.getLong(obj);
                out.writeLong(little ? Long.reverseBytes(v) : v);
            } else if (type == byte[].class) {
                out.write((byte[]) f.get(obj));
            } else {
                Object nested = f.get(obj);
                write(out, nested != null ? nested : type.getDeclaredConstructor().newInstance(), little);
            }
        }
    }
}
