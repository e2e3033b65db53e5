/*
 * Helpers that find a torrent in the service by one of three identifiers, add it when absent, pick
 * and prioritise one of its files, and write its .torrent file to disk. addOrFetchTorrent first
 * asks pickExistingPath whether the service already holds the file path, hash or magnet. Only when
 * none is held does it call awaitTorrent for each source in that same order. awaitTorrent polls
 * the service until the added handle appears or a timeout passes, and each failed, timed-out or
 * interrupted addition is removed again. All methods act on the service passed in and share no
 * state.
 */
package se.ixdelio.base.torrent;

import android.text.TextUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import se.ixdelio.model.TorrentItem;
import se.ixdelio.util.Logger;

public final class TorrentUtils {

    /**
     * Checks identifiers in a fixed order, file path then hash then magnet, and returns the first
     * the service reports as present; a null service or no match gives null.
     */
    public static String pickExistingPath(TorrentService service, String filePath, String hash, String magnet) {
        if (service == null) {
            return null;
        }
        if (service.hasTorrent(filePath)) {
            return filePath;
        }
        if (service.hasTorrent(hash)) {
            return hash;
        }
        if (service.hasTorrent(magnet)) {
            return magnet;
        }
        return null;
    }

    public static String addOrFetchTorrent(TorrentService service, String saveDir, String name,
                                           String filePath, String hash, String magnet, byte[] torrentData)
            throws InterruptedException {
        // An empty save directory ends the call before any lookup or addition, returning null.
        if (TextUtils.isEmpty(saveDir)) {
            Logger.error("addTorrent: Save path is empty.");
            return null;
        }
        String existing = pickExistingPath(service, filePath, hash, magnet);
        if (!TextUtils.isEmpty(existing)) {
            return existing;
        }
        // The file path gets a 200 ms timeout, which means a single check after 200 ms, before the
        // hash is tried.
        String added = awaitTorrent(service, filePath, saveDir, name, torrentData, 200);
        if (added != null) {
            return added;
        }
        // The hash waits 60 s when there is no magnet to fall back on and 15 s when there is; the
        // magnet itself then gets 120 s.
        long timeout = TextUtils.isEmpty(magnet) ? 60000 : 15000;
        added = awaitTorrent(service, hash, saveDir, name, torrentData, timeout);
        if (added != null) {
            return added;
        }
        return awaitTorrent(service, magnet, saveDir, name, torrentData, 120000);
    }

    /**
     * Adds the source, then sleeps in steps of at most one second and checks whether the returned
     * handle hash is present, until timeout ms have passed. Example: timeout 15000 gives sleep
     * 1000 and at most 15 checks; timeout 200 gives one check after 200 ms. A null handle, an
     * elapsed timeout or an interrupt each remove the source again, and the interrupt is rethrown
     * after that removal.
     */
    private static String awaitTorrent(TorrentService service, String source, String saveDir, String name,
                                       byte[] torrentData, long timeout) throws InterruptedException {
        if (service == null || TextUtils.isEmpty(source)) {
            return null;
        }
        long sleep = timeout > 1000 ? 1000 : timeout;
        long elapsed = 0;
        // The handle hash returned here, not the source string, is what the loop polls for.
        String handleHash = service.addTorrent(source, saveDir, torrentData);
        if (handleHash == null) {
            service.removeTorrent(source, name);
            return null;
        }
        try {
            do {
                TimeUnit.MILLISECONDS.sleep(sleep);
                elapsed += sleep;
                if (service.hasTorrent(handleHash)) {
                    return handleHash;
                }
            } while (elapsed < timeout);
        } catch (InterruptedException e) {
            service.removeTorrent(source, name);
            throw e;
        }
        service.removeTorrent(source, name);
        return null;
    }

    /**
     * Takes the item's save directory path, so saveDir must be non-null.
     */
    public static String addTorrentItem(TorrentService service, TorrentItem item) throws InterruptedException {
        return addOrFetchTorrent(service, item.saveDir.getAbsolutePath(), item.name, item.filePath, item.hash, item.magnet, item.data);
    }

    /**
     * Chooses the file whose path ends with fileName, or the largest file when no name is given or
     * none matches. It applies the priority and returns that entry, or null when the torrent has
     * no files.
     */
    public static TorrentFileEntry setFilePriority(TorrentService service, String infoHash, String fileName, int priority) {
        List<TorrentFileEntry> torrentFiles = service.getFiles(infoHash);
        if (torrentFiles == null || torrentFiles.size() <= 0) {
            return null;
        }
        int index = -1;
        if (!TextUtils.isEmpty(fileName)) {
            for (int i = 0; i < torrentFiles.size(); i++) {
                if (torrentFiles.get(i).path.endsWith(fileName)) {
                    index = i;
                    break;
                }
            }
        }
        // Fallback to the largest file; on equal sizes the earlier file stays, because only a
        // strictly larger size replaces it.
        if (index == -1) {
            index = 0;
            for (int i = 1; i < torrentFiles.size(); i++) {
                if (torrentFiles.get(index).size < torrentFiles.get(i).size) {
                    index = i;
                }
            }
        }
        int[] priorities = service.getFilePriorities(infoHash);
        // Priorities are written only when the service returns some, but the chosen entry is
        // returned either way.
        if (priorities != null && priorities.length > 0) {
            boolean hasDontDownload = false;
            for (int value : priorities) {
                if (value == 0) {
                    hasDontDownload = true;
                    break;
                }
            }
            // If some files are already skipped, only set this one; otherwise download only this one
            if (hasDontDownload) {
                // Example: [0, 4, 4] with index 2 becomes [0, 4, priority], leaving the other
                // files' settings untouched.
                priorities[index] = priority;
            } else {
                // Example: [4, 4, 4] with index 1 becomes [0, priority, 0], so only the chosen
                // file downloads.
                for (int i = 0; i < priorities.length; i++) {
                    priorities[i] = index == i ? priority : 0;
                }
            }
            service.setFilePriorities(infoHash, priorities);
        }
        TorrentFileEntry result = torrentFiles.get(index);
        Logger.debug("Set file priority to: " + result.toString());
        return result;
    }

    /**
     * Makes sure a .torrent file for the item is on disk, filling item.filePath when it was empty.
     * The name comes from the service, or else from the last segment of the save directory path.
     * Returns true when the derived file already exists. Otherwise it returns true only when the
     * file is absent and saveTorrentFile succeeds, so an item whose given filePath already exists
     * yields false.
     */
    public static boolean ensureTorrentFile(TorrentService service, TorrentItem item, String handleHash) {
        File torrentFile;
        if (TextUtils.isEmpty(item.filePath)) {
            String name = service.getTorrentName(handleHash);
            if (TextUtils.isEmpty(name)) {
                String path = item.saveDir.getAbsolutePath();
                // Example: save directory /a/b/Film gives the name Film and the file
                // /a/b/Film/Film.torrent.
                name = path.substring(path.lastIndexOf("/") + 1);
            }
            item.filePath = item.saveDir.getAbsolutePath() + "/" + name + ".torrent";
            torrentFile = new File(item.filePath);
            if (torrentFile.exists()) {
                return true;
            }
        } else {
            torrentFile = new File(item.filePath);
        }
        return !torrentFile.exists() && service.saveTorrentFile(handleHash, torrentFile);
    }
}
