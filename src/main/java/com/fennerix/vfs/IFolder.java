/*
 * A folder resource that lists, looks up and creates child files and subfolders by name; VfsUtil
 * treats a null lookup result as absent.
 */
package com.fennerix.vfs;

import java.io.IOException;
import java.util.Collection;

public interface IFolder extends IBase {

    Collection<IFile> listFiles();

    IFile getFile(String filename);

    IFile newFile(String filename) throws IOException;

    Collection<IFolder> listFolders();

    IFolder getFolder(String folderName);

    IFolder getFolder(String folderName, boolean create);

    IFolder newFolder(String folderName) throws IOException;
}
