package com.fennerix.vfs.remote;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;

/**
 * Provides access to to a remote file system.
 */
public interface RemoteFileAccess {

    /**
     * The path divider.
     */
    public static final String PATH_DIV = "/";

    /**
     * Get a folder info.
     *
     * @param path the path.
     * @return the folder info.
     */
    public RemoteFileInfo getFolderInfo(String path);

    /**
     * Get a file info.
     *
     * @param path the path.
     * @return the file info.
     */
    public RemoteFileInfo getFileInfo(String path);

    /**
     * Delete a file, folder or project folder.
     *
     * @param path the path.
     */
    public void delete(String path);

    /**
     * Get an input stream.
     *
     * @param path the path.
     * @return the input stream.
     * @throws IOException
     */
    public InputStream read(String path) throws IOException;

    /**
     * Get an output stream.
     *
     * @param path the path.
     * @return the output stream.
     */
    public OutputStream write(String path);

    /**
     * Get file infos in this folder.
     *
     * @param path the path.
     *  @return the collection of file info.
     */
    public Collection<RemoteFileInfo> listFiles(String path);

    /**
     * Get folder infos in this folder.
     *
     * @param path the path.
     *  @return the collection of folder info.
     */
    public Collection<RemoteFileInfo> listFolders(String path);

    /**
     * Create a new file.
     *
     * @param basePath the base path.
     * @param name the name.
     * @return the file info.
     */
    public RemoteFileInfo newFile(String basePath, String name) throws IOException;

    /**
     * Create a new folder.
     *
     * @param basePath the base path.
     * @param name the name.
     * @return the folder info.
     */
    public RemoteFileInfo newFolder(String basePath, String name) throws IOException;

}
