// Stand-in for the app's web API: generates the served files (WAV media, PNG posters, zipped SRT subtitles, .torrent, update package).
package standin.server;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

/** Every file is derived only from its inputs, so the same request always gives the same bytes. */
final class GeneratedFiles {
    static final int WAV_HEADER = 44;
    static final int SAMPLE_RATE = 8000; // 8-bit mono, so also the byte rate
    static final int PIECE_LENGTH = 16384;

    private GeneratedFiles() {
    }

    /**
     * A PCM WAV file of exactly {@code size} bytes holding a triangle-wave tone of 400 Hz.
     * The data chunk has an even length; an odd leftover byte becomes the RIFF pad byte.
     */
    static byte[] wav(int size) {
        int dataSize = (size - WAV_HEADER) & ~1;
        ByteBuffer b = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        b.put(ascii("RIFF")).putInt(size - 8).put(ascii("WAVE"));
        b.put(ascii("fmt ")).putInt(16).putShort((short) 1).putShort((short) 1) // PCM, mono
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE).putShort((short) 1).putShort((short) 8);
        b.put(ascii("data")).putInt(dataSize);
        for (int i = 0; i < dataSize; i++) {
            int phase = i % 20;
            b.put((byte) (48 + 16 * (phase < 10 ? phase : 20 - phase))); // 48..208 around the 128 midpoint
        }
        return b.array(); // the pad byte, if any, stays 0
    }

    /** Deterministic filler bytes for the update package. */
    static byte[] apk(int size) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) bytes[i] = (byte) (i * 31 + (i >>> 8));
        return bytes;
    }

    /** A single-file .torrent whose pieces are the SHA-1s of the generated file, with the file's web seed. */
    static byte[] torrent(Catalogue.Torrent t, String base) {
        byte[] data = wav(t.size);
        ByteArrayOutputStream pieces = new ByteArrayOutputStream();
        MessageDigest sha1 = sha1();
        for (int off = 0; off < data.length; off += PIECE_LENGTH) {
            sha1.update(data, off, Math.min(PIECE_LENGTH, data.length - off));
            pieces.writeBytes(sha1.digest());
        }
        Map<String, Object> info = Map.of("name", t.file, "length", t.size,
                "piece length", PIECE_LENGTH, "pieces", pieces.toByteArray());
        return Bencode.encode(Map.of("url-list", JsonViews.fileUrl(t, base), "info", info));
    }

    /** A zip holding "<name>.srt" with three cues. */
    static byte[] subtitleZip(String name, String heading) throws IOException {
        String srt = "1\n00:00:01,000 --> 00:00:04,000\n" + heading + "\n\n"
                + "2\n00:00:05,000 --> 00:00:08,000\n<i>Second line</i>\n\n"
                + "3\n00:00:09,000 --> 00:00:12,500\nThird line\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            ZipEntry entry = new ZipEntry(name + ".srt");
            entry.setTimeLocal(LocalDateTime.of(2020, 1, 1, 0, 0)); // fixed date: the same bytes every time
            zip.putNextEntry(entry);
            zip.write(srt.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    /** A placeholder poster: a mid-tone colour from the name (without "_big") and the title in white; "_big" is twice the size. */
    static byte[] png(String name, String title) throws IOException {
        boolean big = name.endsWith("_big");
        String key = big ? name.substring(0, name.length() - 4) : name;
        byte[] digest = sha1().digest(key.getBytes(StandardCharsets.UTF_8));
        int width = big ? 240 : 120, height = big ? 360 : 180;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(48 + (digest[0] & 0xFF) * 112 / 256, 48 + (digest[1] & 0xFF) * 112 / 256,
                48 + (digest[2] & 0xFF) * 112 / 256)); // 48..159, dark enough for white text
        g.fillRect(0, 0, width, height);
        g.setColor(Color.WHITE);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, width / 8));
        // The title, wrapped at word boundaries, as a poster shows it.
        int y = g.getFontMetrics().getHeight(), margin = width / 12;
        String line = "";
        for (String word : title.split(" ")) {
            String next = line.isEmpty() ? word : line + " " + word;
            if (!line.isEmpty() && g.getFontMetrics().stringWidth(next) > width - 2 * margin) {
                g.drawString(line, margin, y);
                y += g.getFontMetrics().getHeight();
                next = word;
            }
            line = next;
        }
        g.drawString(line, margin, y);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    private static MessageDigest sha1() {
        try {
            return MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
