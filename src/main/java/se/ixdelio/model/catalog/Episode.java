/*
 * Plain mutable record of one playable item: name, quality label, stream and subtitle URLs,
 * thumbnail, size and swarm counts. It has no logic; every field is null or 0 until set, and the
 * getters return exactly what was stored.
 */
package se.ixdelio.model.catalog;

public final class Episode {
    private String name;
    private String quality;
    private String streamUrl;
    /**
     * Size is a long, so byte counts above about 2 GB fit without overflow.
     */
    private long sizeBytes;
    private String thumbnail;
    private String subtitlesUrl;
    /**
     * Seeders and leechers are kept as given; no range is enforced, so negative values pass
     * through.
     */
    private int seeders;
    private int leechers;

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setLeechers(int leechers) {
        this.leechers = leechers;
    }

    public void setSizeBytes(long sizeBytes) {
        this.sizeBytes = sizeBytes;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public String getName() {
        return name;
    }

    public void setSeeders(int seeders) {
        this.seeders = seeders;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public int getLeechers() {
        return leechers;
    }

    public void setSubtitlesUrl(String subtitlesUrl) {
        this.subtitlesUrl = subtitlesUrl;
    }

    public String getSubtitlesUrl() {
        return subtitlesUrl;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getSeeders() {
        return seeders;
    }

    public long getSizeBytes() {
        return sizeBytes;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setName(String name) {
        this.name = name;
    }
}
