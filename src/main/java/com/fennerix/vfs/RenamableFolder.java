/*
 * A folder that can be renamed, returning the folder under its new name.
 */
package com.fennerix.vfs;

import java.io.IOException;

public interface RenamableFolder extends IFolder {

    IFolder rename(String newFolderName) throws IOException;
}
