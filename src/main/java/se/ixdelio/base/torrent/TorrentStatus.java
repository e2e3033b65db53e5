/*
 * Mutable holder of a torrent's name, speed and progress that prints them compactly.
 */
package se.ixdelio.base.torrent;

public class TorrentStatus {
    public String name;
    public int speed;
    public int progress;

    @Override
    public String toString() {
        return name + ", s=" + speed + ", p=" + progress;
    }
}
