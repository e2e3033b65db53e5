// Stand-in for jlibtorrent's TorrentInfo: the metadata of a torrent, read from a bencoded .torrent
// (info-hash = SHA-1 of its info dictionary, piece hashes, BEP-19 "url-list" web seeds) or, for a
// magnet, learnt from its web seed (name, size; no piece hashes).
package com.frostwire.jlibtorrent;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TorrentInfo {
    private final Sha1Hash infoHash;
    private final String name;
    private final int pieceLength;
    private final byte[] pieceHashes;
    private final FileStorage files;
    private final List<String> webSeeds;
    private final boolean multiFile;
    private final byte[] bencoded;

    public TorrentInfo(byte[] bencoded) {
        Decoder decoder = new Decoder(bencoded);
        Object root = decoder.value();
        if (!(root instanceof Map) || decoder.infoStart < 0) {
            throw new IllegalArgumentException("not a .torrent: no info dictionary");
        }
        Map<?, ?> torrent = (Map<?, ?>) root;
        Map<?, ?> info = (Map<?, ?>) torrent.get("info");
        this.infoHash = new Sha1Hash(hex(sha1(bencoded, decoder.infoStart, decoder.infoEnd - decoder.infoStart)));
        this.name = string(info.get("name"));
        this.pieceLength = ((Long) info.get("piece length")).intValue();
        this.pieceHashes = (byte[]) info.get("pieces");
        List<String> paths = new ArrayList<>();
        List<Long> sizes = new ArrayList<>();
        if (info.get("files") instanceof List) {
            multiFile = true;
            for (Object file : (List<?>) info.get("files")) {
                StringBuilder path = new StringBuilder(name);
                for (Object part : (List<?>) ((Map<?, ?>) file).get("path")) {
                    path.append('/').append(string(part));
                }
                paths.add(path.toString());
                sizes.add((Long) ((Map<?, ?>) file).get("length"));
            }
        } else {
            multiFile = false;
            paths.add(name);
            sizes.add((Long) info.get("length"));
        }
        long[] sizeArray = new long[sizes.size()];
        for (int i = 0; i < sizeArray.length; i++) sizeArray[i] = sizes.get(i);
        this.files = new FileStorage(paths, sizeArray);
        List<String> seeds = new ArrayList<>();
        Object urlList = torrent.get("url-list");
        if (urlList instanceof byte[]) {
            seeds.add(string(urlList));
        } else if (urlList instanceof List) {
            for (Object url : (List<?>) urlList) seeds.add(string(url));
        }
        this.webSeeds = Collections.unmodifiableList(seeds);
        this.bencoded = bencoded.clone();
    }

    /** Metadata of a magnet's single file, as its web seed reports it. */
    TorrentInfo(Sha1Hash infoHash, String name, long size, List<String> webSeeds) {
        this.infoHash = infoHash;
        this.name = name;
        // Metadata learnt from a web seed has no info dictionary, so unlike jlibtorrent, where the
        // piece length comes from the .torrent, it is chosen here by doubling 16384 until size /
        // length is at most 1000. For example, a 100,000,000-byte file stops at 131072, which
        // gives 763 pieces.
        int length = 16384;
        while (size / length > 1000) length *= 2;
        this.pieceLength = length;
        this.pieceHashes = null;
        this.files = new FileStorage(Collections.singletonList(name), new long[]{size});
        this.webSeeds = webSeeds;
        this.multiFile = false;
        this.bencoded = null;
    }

    public static TorrentInfo bdecode(byte[] data) {
        return new TorrentInfo(data);
    }

    public Sha1Hash infoHash() {
        return infoHash;
    }

    public String name() {
        return name;
    }

    public long totalSize() {
        return files.totalSize();
    }

    public int pieceLength() {
        return pieceLength;
    }

    public int numPieces() {
        return (int) ((totalSize() + pieceLength - 1) / pieceLength);
    }

    public FileStorage files() {
        return files;
    }

    /** The .torrent's bytes; null for metadata learnt from a magnet's web seed, which has no piece hashes to save. */
    public byte[] bencode() {
        return bencoded != null ? bencoded.clone() : null;
    }

    List<String> webSeeds() {
        return webSeeds;
    }

    /** The 20-byte SHA-1 of a piece, or null when the metadata has none. */
    byte[] pieceHash(int index) {
        if (pieceHashes == null || pieceHashes.length < (index + 1) * 20) {
            return null;
        }
        byte[] hash = new byte[20];
        System.arraycopy(pieceHashes, index * 20, hash, 0, 20);
        return hash;
    }

    /** The BEP-19 address of a file on a web seed. */
    String fileUrl(String seed, int index) {
        if (!multiFile) {
            return seed.endsWith("/") ? seed + encode(name) : seed;
        }
        StringBuilder url = new StringBuilder(seed.endsWith("/") ? seed : seed + "/");
        String[] parts = files.filePath(index).split("/");
        for (int i = 0; i < parts.length; i++) {
            url.append(i > 0 ? "/" : "").append(encode(parts[i]));
        }
        return url.toString();
    }

    private static String encode(String part) {
        try {
            return java.net.URLEncoder.encode(part, "UTF-8").replace("+", "%20");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String string(Object bytes) {
        return new String((byte[]) bytes, StandardCharsets.UTF_8);
    }

    static byte[] sha1(byte[] data, int offset, int length) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(data, offset, length);
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) s.append(String.format("%02x", b & 0xff));
        return s.toString();
    }

    /** Reads bencode (strings as byte[], integers as Long, lists, dictionaries) and notes where the top-level "info" value lies. */
    private static final class Decoder {
        private final byte[] data;
        private int pos;
        private int depth;
        int infoStart = -1;
        int infoEnd = -1;

        Decoder(byte[] data) {
            this.data = data;
        }

        Object value() {
            if (pos >= data.length) throw new IllegalArgumentException("bencode: unexpected end");
            byte b = data[pos];
            if (b == 'i') {
                int end = indexOf('e', pos);
                long value = Long.parseLong(new String(data, pos + 1, end - pos - 1, StandardCharsets.US_ASCII));
                pos = end + 1;
                return value;
            }
            if (b == 'l') {
                pos++;
                depth++;
                List<Object> list = new ArrayList<>();
                while (data[pos] != 'e') list.add(value());
                pos++;
                depth--;
                return list;
            }
            if (b == 'd') {
                pos++;
                depth++;
                Map<String, Object> map = new LinkedHashMap<>();
                while (data[pos] != 'e') {
                    String key = string(value());
                    int start = pos;
                    map.put(key, value());
                    if (depth == 1 && "info".equals(key)) {
                        infoStart = start;
                        infoEnd = pos;
                    }
                }
                pos++;
                depth--;
                return map;
            }
            if (b >= '0' && b <= '9') {
                int colon = indexOf(':', pos);
                int length = Integer.parseInt(new String(data, pos, colon - pos, StandardCharsets.US_ASCII));
                byte[] bytes = new byte[length];
                System.arraycopy(data, colon + 1, bytes, 0, length);
                pos = colon + 1 + length;
                return bytes;
            }
            throw new IllegalArgumentException("bencode: unexpected byte " + b + " at " + pos);
        }

        private int indexOf(char c, int from) {
            for (int i = from; i < data.length; i++) {
                if (data[i] == c) return i;
            }
            throw new IllegalArgumentException("bencode: unexpected end");
        }
    }
}
