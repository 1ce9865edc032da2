/*
 * Wraps a target file so that writes first go to a temporary sibling and replace the target only
 * when the stream closes. Name, size, reads and deletion go straight to the target. write creates
 * a temp file with a unique name in the same folder and returns a stream that, on close, renames
 * it to the target's name. It deletes the temp file instead when the TempFile has been marked
 * corrupt or when the rename fails.
 */
package com.fennerix.vfs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TempFile implements IFile {

    private final IFolder folder;
    private final IFile target;
    private boolean corrupt = false;

    /**
     * The folder is checked before anything is created; the target is made when the folder has no
     * file of that name, and either check failing throws IllegalArgumentException.
     */
    public TempFile(IFolder folder, String filename) throws IOException {
        if (!folder.isWritable()) {
            throw new IllegalArgumentException("Target folder must be writable: " + folder);
        }

        this.folder = folder;

        if (folder.getFile(filename) == null) {
            this.target = folder.newFile(filename);
        } else {
            this.target = folder.getFile(filename);
        }

        if (!target.isWritable()) {
            throw new IllegalArgumentException("Target file must be writable: " + target);
        }
    }

    /**
     * Read only when a write stream closes, so setting it while a write is open makes that write
     * be discarded.
     */
    public void setCorrupt(boolean corrupt) {
        this.corrupt = corrupt;
    }

    @Override
    public String getName() {
        return target.getName();
    }

    @Override
    public long getLastModified() {
        return target.getLastModified();
    }

    @Override
    public boolean isWritable() {
        return target.isWritable();
    }

    @Override
    public void delete() throws IOException {
        target.delete();
    }

    @Override
    public long getSize() {
        return target.getSize();
    }

    @Override
    public InputStream read() throws IOException {
        return target.read();
    }

    @Override
    public OutputStream write() throws IOException {
        // The nanoTime suffix keeps repeated or concurrent writes of the same target from getting
        // the same temp name.
        String tmpFilename = target.getName() + ".tmp" + System.nanoTime();
        IFile file = folder.newFile(tmpFilename);

        // Only a RenamableFile can later be moved onto the target's name.
        if (!(file instanceof RenamableFile)) {
            throw new IllegalStateException("Temp file is not renameable: " + file);
        }

        return new TempFileOutputStream((RenamableFile) file);
    }

    private class TempFileOutputStream extends OutputStream {

        final RenamableFile tmpFile;
        final OutputStream out;

        public TempFileOutputStream(RenamableFile tmpFile) throws IOException {
            this.tmpFile = tmpFile;
            this.out = tmpFile.write();
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
        }

        @Override
        public void flush() throws IOException {
            out.flush();
        }

        @Override
        public void close() throws IOException {
            // Closed before the rename so that the temp file holds all written data when it
            // replaces the target.
            out.close();

            // if corrupt, we simply don't rename the tempfile
            if (corrupt) {
                tmpFile.delete(); // delete the tempfile
                return;
            }

            // If the rename fails, the temp file is removed and the same exception is rethrown to
            // the caller.
            try {
                // rename the temp file to the target
                tmpFile.rename(target.getName());

            } catch (IOException e) {
                tmpFile.delete(); // delete the tempfile
                throw e;
            }
        }
    }
}
