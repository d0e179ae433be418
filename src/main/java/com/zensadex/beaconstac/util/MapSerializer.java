/*
 * Converts a String-to-String HashMap to bytes and back with Java object serialization. An
 * IOException, and on reading a ClassNotFoundException, gives a null return instead of a thrown
 * exception, so callers must check for null.
 */
package com.zensadex.beaconstac.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public class MapSerializer {

    public static HashMap<String, String> deserialize(byte[] byteArray) {
        HashMap<String, String> map = null;
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(byteArray);
            ObjectInputStream ois = new ObjectInputStream(bais);
            // At runtime only the raw HashMap type is checked; the String key and value types are
            // not.
            map = (HashMap<String, String>) ois.readObject();
            ois.close();
            bais.close();
        } catch (ClassNotFoundException | IOException e) {
            return null;
        }
        return map;
    }

    public static byte[] serialize(HashMap<String, String> map) {
        byte[] temp = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(map);
            oos.close();
            baos.close();
            // toByteArray is read after oos is closed, so the serialized data has already been
            // flushed into baos.
            temp = baos.toByteArray();
        } catch (IOException e) {
            return null;
        }
        return temp;
    }
}
