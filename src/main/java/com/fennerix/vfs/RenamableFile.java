/*
 * A file that can be renamed or copied, each call returning the resulting file.
 */
package com.fennerix.vfs;

import java.io.IOException;

public interface RenamableFile extends IFile {

    IFile rename(String newFilename) throws IOException;

    IFile copy(String targetFilename) throws IOException;
}
