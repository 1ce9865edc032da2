/*
 * Static helpers over the virtual file interfaces: deleting files and whole trees, finding or
 * creating files and subfolders across an ordered list of root folders, listing files by regex,
 * and reading, writing and copying content. The list-based lookups walk the roots in order and
 * take the first match, so earlier roots shadow later ones for the same filename. Most lookups
 * report absence or failure as null, false or an empty set, while the delete-tree, property and
 * copy helpers pass IOException on to the caller.
 */
package com.fennerix.vfs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VfsUtil {

    /**
     * Turns a null file or a failed delete into false instead of an exception.
     */
    public static boolean deleteFile(IFile file) {
        if (file == null) {
            return false;
        }

        try {
            file.delete();
            return true;

        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Deletes files first, then each subfolder depth-first, then the folder itself; the first
     * IOException stops the walk and leaves the rest in place.
     */
    public static void deleteFolderRecursive(IFolder folder) throws IOException {
        // delete the files
        Collection<IFile> files = new ArrayList<IFile>(folder.listFiles());
        for (IFile f : files) {
            f.delete();
        }

        // recurse to the sub-folders
        Collection<IFolder> folders = new ArrayList<IFolder>(folder.listFolders());
        for (IFolder f : folders) {
            deleteFolderRecursive(f);
        }

        // finally delete folder
        folder.delete();
    }

    public static IFile getOrCreateFile(IFolder folder, String filename) throws IOException {
        IFile file = folder.getFile(filename);
        if (file == null) {
            file = folder.newFile(filename);
        }

        return file;
    }

    /**
     * Returns null for a null argument, a failed create, or a read-only file when writable is
     * requested; create takes effect only when the folder itself is writable.
     */
    public static IFile getFile(IFolder folder, String filename, boolean writable, boolean create) {
        if (filename == null || folder == null) {
            return null;
        }

        IFile file = folder.getFile(filename);
        try {
            if (file == null && folder.isWritable() && create) {
                file = folder.newFile(filename);
            }

        } catch (IOException e) {
            return null;
        }

        if (file != null && writable && !file.isWritable()) {
            return null;
        }

        return file;
    }

    /**
     * With roots A and B and the file only in B, the first pass returns B's file even when create
     * is set; files and folders are created in the second pass only if no root already has the
     * file.
     */
    public static IFile getFile(List<IFolder> folders, String filename, boolean writable, boolean create, String ... foldernames) {
        if (filename == null) {
            return null;
        }

        //first pass, just try to get the directory, don't create it
        IFile file = getFile_(folders,filename, writable, false, foldernames);
        if (file == null && create) {
            file = getFile_(folders, filename, writable, true, foldernames);
        }
        return file;
    }

    /**
     * Skips null roots, roots lacking the subfolder path, IOExceptions, and files that are missing
     * or read-only when writable is requested, then moves on to the next root.
     */
    private static IFile getFile_(List<IFolder> folders, String filename, boolean writable, boolean create, String ... foldernames) {
        if (filename == null) {
            return null;
        }

        // search all the folders for the requested file
        for (IFolder f : folders) {
            if (f == null) {
                continue;
            }

            IFolder subFolder = getFolder(f, writable, create, foldernames);
            if (subFolder == null) {
                continue;
            }

            try {
                IFile file = subFolder.getFile(filename);
                if (file == null && subFolder.isWritable() && create) {
                    file = subFolder.newFile(filename);
                }

                if (file == null) {
                    continue;
                }

                if (writable && !file.isWritable()) {
                    continue;
                }

                return file;

            } catch (IOException e) {}
        }

        return null;
    }

    public static Set<IFile> getFiles(IFolder folder, String filenameRegex)
    {
        Set<IFile> files = new HashSet<IFile>();
        if (filenameRegex == null || folder == null) {
            return files;
        }

        // An invalid regex makes Pattern.compile throw; matches requires the whole name to match,
        // not just part of it.
        Pattern p = Pattern.compile(filenameRegex);
        Collection<IFile> allFiles = folder.listFiles();
        for (IFile file : allFiles) {
            Matcher m = p.matcher(file.getName());
            if (m.matches()) {
                files.add(file);
            }
        }

        return files;
    }

    /**
     * Only existing subfolders are searched, and a name already found in an earlier root is not
     * added again: if roots A and B both hold x.txt, only A's copy is returned.
     */
    public static Set<IFile> getFiles(List<IFolder> folders, String filenameRegex, String ... foldernames)
    {
        Set<IFile> files = new HashSet<IFile>();
        if (filenameRegex == null) {
            return files;
        }

        Pattern p = Pattern.compile(filenameRegex);
        Set<String> names = new HashSet<String>();
        for (IFolder f : folders) {
            IFolder subFolder = getFolder(f, false, false, foldernames);
            if (subFolder != null) {
                Collection<IFile> allFiles = subFolder.listFiles();
                for (IFile file : allFiles) {
                    Matcher m = p.matcher(file.getName());
                    if (m.matches() && !names.contains(file.getName())) {
                        files.add(file);
                        names.add(file.getName());
                    }
                }
            }
        }

        return files;
    }

    /**
     * Descends one name at a time and passes create on to getFolder; a missing level, or a
     * read-only one when writable is requested, yields null. The starting folder's own writability
     * is not checked, and with no names the folder itself is returned.
     */
    public static IFolder getFolder(IFolder folder, boolean writable, boolean create, String ... foldernames) {
        if (folder == null) {
            return null;
        }

        IFolder result = folder;
        if (foldernames != null && foldernames.length > 0) {
            for (String name : foldernames) {
                result = result.getFolder(name, create);
                if (result == null) {
                    return null;
                }

                if (writable && !result.isWritable()) {
                    return null;
                }
            }
        }

        return result;
    }

    /**
     * Returns null for a missing file; the stream is closed even if load throws.
     */
    public static Properties readProperties(IFolder folder, String filename) throws IOException {
        IFile file = folder.getFile(filename);
        if (file == null) {
            return null;
        }

        InputStream is = file.read();

        Properties p = new Properties();
        try {
            p.load(is);
        } finally {
            is.close();
        }

        return p;
    }

    /**
     * Without reuseExisting, the file always comes from newFile, even when one of that name
     * already exists.
     */
    public static void writeProperties(Properties prop, IFolder folder, String filename, boolean reuseExisting) throws IOException {
        IFile file = null;

        if (reuseExisting) {
            file = folder.getFile(filename);
        }

        if (file == null) {
            file = folder.newFile(filename);
        }

        OutputStream os = file.write();
        try {
            prop.store(os, null);

        } finally {
            os.close();
        }
    }

    public static long copyFile(IFile source, IFile target) throws IOException {
        // Uses a 1 KB buffer.
        return copyFile(source, target, 1024); // 1kb buffer
    }

    /**
     * Returns the number of bytes copied. If opening the target fails, the source stream already
     * opened is closed before rethrowing; after the loop, the finally closes the source and then
     * the target.
     */
    public static long copyFile(IFile source, IFile target, int bufferSize) throws IOException {
        byte[] buf = new byte[bufferSize];
        long bytes = 0;

        OutputStream os;
        InputStream is = source.read();;
        try {
            os = target.write();
        } catch (IOException e) {
            is.close();
            throw e;
        }

        try {
            int numRead = 0;
            while ((numRead = is.read(buf)) != -1) {
                os.write(buf, 0, numRead);
                bytes += numRead;
            }

        } finally {
            is.close();
            os.close();
        }

        return bytes;
    }
}
