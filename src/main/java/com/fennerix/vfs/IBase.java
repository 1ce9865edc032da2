package com.fennerix.vfs;

import java.io.IOException;

public interface IBase {

    String getName();

    long getLastModified();

    /**
     * TempFile and VfsUtil check this before creating or returning files for writing.
     */
    boolean isWritable();

    /**
     * Delete the resource.
     *
     * @throws IOException if the resource could not be deleted
     */
    void delete() throws IOException;
}
