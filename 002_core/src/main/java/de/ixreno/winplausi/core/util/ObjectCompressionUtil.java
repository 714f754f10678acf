/*
 * Turns an object into a GZIP-compressed byte array of its Java serialization and back;
 * uncompressObject reverses compressObject. Serialization goes through Spring's
 * SerializationUtils, and each IOException is rethrown as IllegalStateException.
 */
package de.ixreno.winplausi.core.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.springframework.util.SerializationUtils;
import org.springframework.util.StreamUtils;

/**
 * Serialisiert Objekte komprimiert (GZIP) und stellt sie wieder her.
 */
public final class ObjectCompressionUtil {

    private ObjectCompressionUtil() {
        throw new AssertionError();
    }

    public static byte[] compressObject(Object object) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The bytes are taken only after the try block, because closing the GZIP stream writes its
        // trailer; reading them inside the block would give an incomplete stream.
        try (OutputStream out = new GZIPOutputStream(bytes)) {
            out.write(SerializationUtils.serialize(object));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    public static Object uncompressObject(byte[] bytes) {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
            // Input that is not GZIP data already fails in the GZIPInputStream constructor and
            // ends up as IllegalStateException.
            return SerializationUtils.deserialize(StreamUtils.copyToByteArray(in));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
