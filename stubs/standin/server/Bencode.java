// Stand-in for the app's web API: a tiny bencode writer for the served .torrent files.
package standin.server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Writes strings (UTF-8), byte arrays, integers, lists and maps; map keys are sorted by their raw bytes. */
final class Bencode {
    private Bencode() {
    }

    static byte[] encode(Object value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, value);
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, Object value) {
        if (value instanceof String s) {
            write(out, s.getBytes(StandardCharsets.UTF_8));
        } else if (value instanceof byte[] bytes) {
            ascii(out, bytes.length + ":");
            out.writeBytes(bytes);
        } else if (value instanceof Integer || value instanceof Long) {
            ascii(out, "i" + value + "e");
        } else if (value instanceof List<?> list) {
            out.write('l');
            for (Object item : list) write(out, item);
            out.write('e');
        } else if (value instanceof Map<?, ?> map) {
            Map<byte[], Object> sorted = new TreeMap<>(Arrays::compareUnsigned);
            map.forEach((k, v) -> sorted.put(((String) k).getBytes(StandardCharsets.UTF_8), v));
            out.write('d');
            sorted.forEach((k, v) -> {
                write(out, k);
                write(out, v);
            });
            out.write('e');
        } else {
            throw new IllegalArgumentException("cannot bencode " + value);
        }
    }

    private static void ascii(ByteArrayOutputStream out, String s) {
        out.writeBytes(s.getBytes(StandardCharsets.US_ASCII));
    }
}
