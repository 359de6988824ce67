package com.vs98.Structs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.ByteOrder;

/**
 * Part of the small replacement of the javastruct library: reads one struct after another from a
 * stream.
 */
public class StructUnpacker {
    private final DataInputStream in;
    private final boolean little;

    StructUnpacker(InputStream in, ByteOrder order) {
        this.in = new DataInputStream(in);
        this.little = order == ByteOrder.LITTLE_ENDIAN;
    }

    /** Fills obj's struct fields from the next bytes of the stream. */
    public void readObject(Object obj) throws StructException {
        try {
            read(obj);
        } catch (IOException | ReflectiveOperationException e) {
            throw new StructException("unpack " + obj.getClass().getName(), e);
        }
    }

    private void read(Object obj) throws IOException, ReflectiveOperationException {
        for (Field f : JavaStruct.fields(obj.getClass())) {
            Class<?> type = f.getType();
            if (type == byte.class) {
                f.setByte(obj, in.readByte());
            } else if (type == short.class) {
                short v = in.readShort();
                f.setShort(obj, little ? Short.reverseBytes(v) : v);
            } else if (type == int.class) {
                int v = in.readInt();
                f.setInt(obj, little ? Integer.reverseBytes(v) : v);
            } else if (type == long.class) {
                long v = in.readLong();
                f.setLong(obj, little ? Long.reverseBytes(v) : v);
            } else if (type == byte[].class) {
                in.readFully((byte[]) f.get(obj));
            } else {
                Object nested = f.get(obj);
                if (nested == null) {
                    nested = type.getDeclaredConstructor().newInstance();
                    f.set(obj, nested);
                }
                read(nested);
            }
        }
    }
}
