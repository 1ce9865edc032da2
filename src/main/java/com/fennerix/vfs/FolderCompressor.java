/*
 * Packs one or more virtual folder trees into a ZIP stream and can report progress to an optional
 * listener. Each addFolder call walks a tree right away and appends ZipEntry-to-resource pairs to
 * one ordered map, so the overridable includeFolder and includeFile filters are applied when
 * folders are added, not when data is written. toStream needs at least one non-empty addFolder
 * first. It sums the known file sizes, then writes every entry in map order and copies file bytes
 * through processFile, which carries a running byte count from one file to the next.
 */
package com.fennerix.vfs;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Recurse a folder and pack its contents into a compressed stream
 */
public class FolderCompressor {

    /**
     * Called only when the whole-number percentage over all files rises; a CancelException thrown
     * here propagates out of toStream as an IOException before the ZIP is finished.
     */
    public static interface CompressListener {
        void progress(int percentage) throws CancelException;
    }

    /**
     * As an IOException, a cancel from the listener passes through the same throws clauses as read
     * and write failures.
     */
    public static class CancelException extends IOException {
        private static final long serialVersionUID = -6856431788191433184L;
    }

    private static final String ZIP_PATH_SEPARATOR = "/";

    private CompressListener listener;
    /**
     * Null until the first addFolder; its insertion order is the write order, with each folder's
     * entry ahead of its contents.
     */
    private Map<ZipEntry, IBase> entryMap = null;

    public FolderCompressor() {
        this(null);
    }

    public FolderCompressor(CompressListener listener) {
        this.listener = listener;
    }

    /**
     * The added folder gets no entry of its own, but its name prefixes every entry below it: with
     * folders docs and img and file a.png, the entries are docs/img/ and docs/img/a.png.
     */
    public void addFolder(IFolder folder) {
        if (entryMap == null) {
            entryMap = recurse(folder, folder.getName() + ZIP_PATH_SEPARATOR);
        } else {
            entryMap.putAll(recurse(folder, folder.getName() + ZIP_PATH_SEPARATOR));
        }
    }

    /**
     * Throws IllegalStateException when nothing was added, including when the filters rejected
     * every child of the added folders.
     */
    public void toStream(OutputStream os) throws IOException {
        if (entryMap == null || entryMap.isEmpty()) {
            throw new IllegalStateException("No resources added to be compressed");
        }

        final long total_bytes = getTotalSize();

        ZipOutputStream zos = new ZipOutputStream(os);
        // Deflate level 5, midway between fastest (1) and best (9).
        zos.setLevel(5);

        // One buffer is reused for every file.
        byte[] buf = new byte[64 * 1024]; // 64k

        long current_bytes = 0;
        for (Map.Entry<ZipEntry, IBase> e : entryMap.entrySet()) {
            // Folder entries are written as well, as empty entries whose names end with a slash,
            // so empty folders are kept.
            zos.putNextEntry(e.getKey());
            if (e.getValue() instanceof IFolder) {
                continue;
            }

            // Only files of known size count in total_bytes, so only they advance current_bytes
            // and drive the listener; a file of unknown size is still copied, and its returned
            // count is dropped.
            if (e.getKey().getSize() >= 0) {
                current_bytes = processFile((IFile)e.getValue(), total_bytes,
                        current_bytes, zos, buf, listener);
            } else {
                // do not report progress on virtual files
                processFile((IFile) e.getValue(), total_bytes,
                        current_bytes, zos, buf, null);
            }
        }

        // finish completes the archive but leaves os open for the caller to close.
        zos.finish();
    }

    /**
     * Include all folders by default
     */
    protected boolean includeFolder(IFolder folder) {
        return true;
    }

    /**
     * Include all files by default
     */
    protected boolean includeFile(IFile file) {
        return true;
    }

    protected boolean compressFile(IFile file) {
        return !file.getName().endsWith(".zip");
    }

    /**
     * At each level, folders come before files, and a subfolder's own entries follow its entry at
     * once, a depth-first order that the LinkedHashMap keeps; a rejected folder drops its whole
     * subtree.
     */
    private Map<ZipEntry, IBase> recurse(IFolder folder, String namePrefix) {
        Map<ZipEntry, IBase> m = new LinkedHashMap<ZipEntry, IBase>();

        for (IFolder f : folder.listFolders()) {
            if (!includeFolder(f)) {
                continue;
            }

            ZipEntry entry = toEntry(f, namePrefix);
            m.put(entry, f);
            m.putAll(recurse(f, entry.getName()));
        }

        for (IFile f : folder.listFiles()) {
            if (!includeFile(f)) {
                continue;
            }

            ZipEntry entry = toEntry(f, namePrefix);
            m.put(entry, f);
        }

        return m;
    }

    /**
     * A null prefix yields the bare name followed by a slash.
     */
    private ZipEntry toEntry(IFolder folder, String namePrefix) {
        final String entryName;
        if (namePrefix != null) {
            entryName = namePrefix + folder.getName() + ZIP_PATH_SEPARATOR;
        } else {
            entryName = folder.getName() + ZIP_PATH_SEPARATOR;
        }

        ZipEntry entry = new ZipEntry(entryName);
        entry.setTime(folder.getLastModified());
        return entry;
    }

    private ZipEntry toEntry(IFile file, String namePrefix) {
        final String entryName;
        if (namePrefix != null) {
            entryName = namePrefix + file.getName();
        } else {
            entryName = file.getName();
        }

        ZipEntry entry = new ZipEntry(entryName);
        entry.setTime(file.getLastModified());
        // A negative size means unknown: the entry keeps no size and is packed as a virtual file.
        final long size = file.getSize();
        if (size >= 0) {
            entry.setSize(size);
        }
        return entry;
    }

    /**
     * Folder entries never get a size, so their getSize is -1 and they add nothing.
     */
    private long getTotalSize() {
        long total_bytes = 0;
        for (ZipEntry e : entryMap.keySet()) {
            if (e.getSize() >= 0) {
                total_bytes += e.getSize();
            }
        }

        return total_bytes;
    }

    /**
     * Returns current_bytes plus the bytes copied. With total 200 and 50 already done,
     * previousPercentage starts at 25; reading 30 bytes gives 80*100/200 = 40, which is reported.
     */
    private long processFile(IFile file, long total_bytes, long current_bytes,
            OutputStream os, byte[] buf, CompressListener listener) throws IOException
    {
        // no progress can be computed when there are no bytes in total
        long previousPercentage = total_bytes > 0 ? current_bytes * 100 / total_bytes : 0;
        // Closed in finally, so a listener cancel partway through a file still releases the
        // stream.
        InputStream fis = new BufferedInputStream(file.read(), 64 * 1024);
        try {

            int numRead = 0;
            while ((numRead = fis.read(buf)) != -1) {
                os.write(buf, 0, numRead);
                current_bytes += numRead;

                // only report progress if the progress actually changed
                if (listener != null && total_bytes > 0) {
                    long newPercentage = current_bytes * 100 / total_bytes;
                    if (newPercentage > previousPercentage) {
                        previousPercentage = newPercentage;
                        listener.progress((int) newPercentage);
                    }
                }
            }

        } finally {
            fis.close();
        }

        return current_bytes;
    }
}
