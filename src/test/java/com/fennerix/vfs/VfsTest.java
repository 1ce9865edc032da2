/*
 * Exercises the virtual file system through its public types: URI resolution with built-in and
 * registered resolvers, local and in-memory folders, and project folders marked by a properties
 * file. It also covers TempFile replacement, zipping with progress and cancel, VfsUtil helpers
 * across several root folders, and the remote view built on RemoteFileAccessImpl. Each test works
 * in its own temporary folder or memory tree. The resolver registry is global, so a test that
 * registers a resolver unregisters it again. The write and read helpers use UTF-8 and always close
 * their streams.
 */
package com.fennerix.vfs;

import static org.junit.Assert.*;

import com.fennerix.vfs.impl.local.LocalResolver;
import com.fennerix.vfs.impl.mem.MemFolder;
import com.fennerix.vfs.remote.RemoteFileAccess;
import com.fennerix.vfs.remote.RemoteFileAccessImpl;
import com.fennerix.vfs.remote.RemoteLocalizedResolver;
import com.fennerix.vfs.remote.RemoteResolver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VfsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Closing matters: TempFile, for one, only replaces its target when its stream closes.
     */
    static void write(IFile file, String text) throws IOException {
        try (OutputStream os = file.write()) {
            os.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    static String read(IFile file) throws IOException {
        try (InputStream is = file.read()) {
            return new String(is.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void resolvesFileUrisAndRegisteredResolvers() throws IOException {
        File dir = tmp.newFolder("dir");
        Files.writeString(dir.toPath().resolve("a.txt"), "A");

        IFolder folder = (IFolder) VfsResolver.resolve(dir.toURI());
        assertEquals("dir", folder.getName());
        // A directory URI resolves to an IFolder and a file URI to an IFile.
        assertEquals("A", read((IFile) VfsResolver.resolve(dir.toPath().resolve("a.txt").toUri())));

        MemFolder memRoot = new MemFolder();
        // A resolver claims URIs by scheme. This one maps the URI path, without its leading slash,
        // to a folder of the memory tree, so mem:/x gives folder x.
        IResolver mem = new IResolver() {
            public boolean supportsScheme(String scheme) { return "mem".equals(scheme); }
            public IBase resolve(URI uri) { return memRoot.getFolder(uri.getPath().substring(1)); }
        };
        memRoot.getFolder("x", true);
        // registerResolver returns true when the resolver is added, and unregisterResolver returns
        // true when it is removed; afterwards the scheme is unknown and resolve throws
        // IOException.
        assertTrue(VfsResolver.registerResolver(mem));
        assertSame(memRoot.getFolder("x"), VfsResolver.resolve(URI.create("mem:/x")));
        assertTrue(VfsResolver.unregisterResolver(mem));
        assertThrows(IOException.class, () -> VfsResolver.resolve(URI.create("mem:/x")));
        // A URI with no scheme is also rejected with IOException.
        assertThrows(IOException.class, () -> VfsResolver.resolve(URI.create("no/scheme")));
    }

    @Test
    public void localFilesAndFolders() throws IOException {
        Path root = tmp.getRoot().toPath();
        IFolder folder = LocalResolver.resolveFolder(root);

        IFolder sub = folder.newFolder("sub");
        IFile file = sub.newFile("a.txt");
        write(file, "hello");
        assertEquals("hello", read(sub.getFile("a.txt")));
        assertEquals(5, sub.getFile("a.txt").getSize());
        // getFile returns null for a missing name rather than throwing.
        assertNull(sub.getFile("missing"));
        assertEquals(1, folder.listFolders().size());
        // newFolder refuses an existing name with IOException.
        assertThrows(IOException.class, () -> folder.newFolder("sub"));

        // lazy folders are made on first use
        IFolder lazy = folder.getFolder("l1", true).getFolder("l2", true);
        // Nothing exists on disk yet. Listing the unmade folder gives an empty list instead of
        // failing, and creating a file in it makes both levels.
        assertFalse(Files.exists(root.resolve("l1")));
        assertTrue(lazy.listFiles().isEmpty());
        write(lazy.newFile("b.txt"), "b");
        assertTrue(Files.isRegularFile(root.resolve("l1/l2/b.txt")));

        // Local files and folders also implement the rename interfaces used here.
        RenamableFile renamable = (RenamableFile) sub.getFile("a.txt");
        IFile copy = renamable.copy("c.txt");
        // copy leaves the source in place and rename moves it, so only c.txt and r.txt remain, and
        // the folder rename below carries both along.
        IFile renamed = renamable.rename("r.txt");
        assertEquals("hello", read(copy));
        assertEquals("hello", read(renamed));
        assertNull(sub.getFile("a.txt"));
        IFolder renamedFolder = ((RenamableFolder) folder.getFolder("sub")).rename("sub2");
        // The handle returned by rename is used, and it sees the two files.
        assertEquals(2, renamedFolder.listFiles().size());

        renamedFolder.getFile("c.txt").delete();
        // reverseResolve maps a local IFile back to its java.io.File.
        assertEquals(root.resolve("sub2/r.txt").toFile(), LocalResolver.reverseResolve(renamedFolder.getFile("r.txt")));
        assertEquals("hello", read(LocalResolver.resolveFile(root, Path.of("sub2/x/../r.txt"))));
        // A path that names nothing throws IOException rather than returning null.
        assertThrows(IOException.class, () -> LocalResolver.resolveFile(root, Path.of("nothing")));
    }

    @Test
    public void projectFolders() throws IOException {
        File dir = tmp.newFolder("p1");
        // A folder holding the PROP_FILENAME properties file is a project, and its name key gives
        // the display name.
        Files.writeString(dir.toPath().resolve(ProjectFolderUtil.PROP_FILENAME), "name=Project One\n");
        tmp.newFolder("p2");
        // p2's marker file is empty.
        Files.writeString(tmp.getRoot().toPath().resolve("p2").resolve(ProjectFolderUtil.PROP_FILENAME), "");

        IFolder root = LocalResolver.resolveFolder(tmp.getRoot());
        IProjectFolder project = (IProjectFolder) root.getFolder("p1");
        assertEquals("Project One", project.getRef().getName());
        // The reference URI is the folder's path URI.
        assertEquals(dir.toPath().toUri(), project.getRef().getUri());
        // Resolving the folder's URI directly also yields a project folder, not only listing it
        // from the parent.
        assertTrue(VfsResolver.resolve(dir.toURI()) instanceof IProjectFolder);
        // without a name entry the folder's own name is used
        assertEquals("p2", ProjectFolderUtil.getProjectName(root.getFolder("p2")));
        // The temporary root has no marker file, so it has no project name.
        assertNull(ProjectFolderUtil.getProjectName(root));
    }

    @Test
    public void memoryFileSystem() throws IOException {
        MemFolder root = new MemFolder();
        IFolder docs = root.newFolder("docs");
        IFile file = docs.newFile("a.txt");
        write(file, "mem");
        assertEquals("mem", read(docs.getFile("a.txt")));
        assertEquals(3, file.getSize());
        // An existing name makes newFile throw IOException in memory, as it does on disk.
        assertThrows(IOException.class, () -> docs.newFile("a.txt"));
        // getFolder with true returns the existing folder object rather than making another.
        assertSame(docs, root.getFolder("docs", true));
        // Deleting the file and then its folder removes each from its parent's listing.
        file.delete();
        assertTrue(docs.listFiles().isEmpty());
        docs.delete();
        assertTrue(root.listFolders().isEmpty());
        // The root of a remote view has an empty name.
        assertEquals("", RemoteResolver.rootFolder(new RemoteFileAccessImpl(root)).getName());
    }

    @Test
    public void tempFileReplacesTargetAndDiscardsCorruptWrite() throws IOException {
        IFolder folder = LocalResolver.resolveFolder(tmp.getRoot());
        write(folder.newFile("t.txt"), "old");

        // TempFile stands in for t.txt: its stream writes elsewhere, so the old text stays
        // readable until close replaces the target.
        TempFile temp = new TempFile(folder, "t.txt");
        OutputStream os = temp.write();
        os.write("new".getBytes(StandardCharsets.UTF_8));
        assertEquals("old", read(folder.getFile("t.txt")));
        os.close();
        assertEquals("new", read(folder.getFile("t.txt")));

        // Marked corrupt, the written data is thrown away on close: the target keeps its text, and
        // the single-entry listing shows that no temporary file is left behind.
        temp.setCorrupt(true);
        write(temp, "broken");
        assertEquals("new", read(folder.getFile("t.txt")));
        assertEquals(1, folder.listFiles().size());
    }

    @Test
    public void zipsFolderTreeWithProgressAndCancel() throws IOException {
        IFolder root = LocalResolver.resolveFolder(tmp.newFolder("docs"));
        // 100 and 300 bytes, so the last progress report must reach 100 percent of the known
        // sizes.
        write(root.newFile("a.txt"), "a".repeat(100));
        write(root.newFolder("sub").newFile("b.txt"), "b".repeat(300));

        List<Integer> progress = new ArrayList<>();
        // Every reported percentage is collected, and the last one must be 100.
        FolderCompressor compressor = new FolderCompressor(progress::add);
        compressor.addFolder(root);
        // a virtual file: its size is unknown
        IFile virtualFile = new IFile() {
            public String getName() { return "v.txt"; }
            public long getLastModified() { return 0; }
            public boolean isWritable() { return false; }
            public void delete() {}
            // -1 is how this test reports an unknown size; the archive must still hold all seven
            // bytes, and progress must still end at 100.
            public long getSize() { return -1; }
            public InputStream read() { return new ByteArrayInputStream("virtual".getBytes()); }
            public OutputStream write() { return null; }
        };
        // An anonymous MemFolder fixes the folder name and file list without writing anything into
        // memory.
        compressor.addFolder(new MemFolder() {
            public String getName() { return "v"; }
            public Collection<IFile> listFiles() { return List.of(virtualFile); }
        });
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        compressor.toStream(zip);
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));

        List<String> names = new ArrayList<>();
        try (ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(zip.toByteArray()))) {
            for (ZipEntry e; (e = zis.getNextEntry()) != null;) {
                names.add(e.getName() + ":" + zis.readAllBytes().length);
            }
        }
        // Entry names start with the added folder's name, and the added folders get no entry of
        // their own. Subfolders get a trailing slash and no data, and they come before a folder's
        // files, so the expected order depends on this.
        assertEquals(Arrays.asList("docs/sub/:0", "docs/sub/b.txt:300", "docs/a.txt:100", "v/v.txt:7"), names);

        FolderCompressor cancelled = new FolderCompressor(p -> {
            // A CancelException thrown from the progress callback at 50 percent or more stops
            // compression and reaches the caller of toStream.
            if (p >= 50) throw new FolderCompressor.CancelException();
        });
        cancelled.addFolder(root);
        assertThrows(FolderCompressor.CancelException.class, () -> cancelled.toStream(new ByteArrayOutputStream()));
        // A compressor with nothing added refuses to write with IllegalStateException.
        assertThrows(IllegalStateException.class, () -> new FolderCompressor().toStream(new ByteArrayOutputStream()));
    }

    @Test
    public void vfsUtilHelpers() throws IOException {
        MemFolder first = new MemFolder();
        MemFolder second = new MemFolder();
        // second gets conf/x.ini and first gets conf/y.ini, so for now each name exists in exactly
        // one folder of the list.
        write(VfsUtil.getOrCreateFile(second.getFolder("conf", true), "x.ini"), "second");
        write(VfsUtil.getOrCreateFile(first.getFolder("conf", true), "y.ini"), "first");
        List<IFolder> folders = Arrays.asList(first, second);

        // an existing file in a later folder wins over creating one in an earlier folder
        assertEquals("second", read(VfsUtil.getFile(folders, "x.ini", true, true, "conf")));
        // A name found in no folder is created in the first folder of the list.
        IFile created = VfsUtil.getFile(folders, "z.ini", true, true, "conf");
        assertSame(first.getFolder("conf").getFile("z.ini"), created);
        // With false flags a missing file gives null, while true flags on a single folder create
        // it.
        assertNull(VfsUtil.getFile(folders, "none", false, false, "conf"));
        assertNull(VfsUtil.getFile(first, "none", false, false));
        assertNotNull(VfsUtil.getFile(first, "new", true, true));

        // From here both folders hold y.ini.
        write(VfsUtil.getOrCreateFile(second.getFolder("conf"), "y.ini"), "second y");
        // The expression must match the whole name, so "ini" alone matches nothing.
        assertEquals(2, VfsUtil.getFiles(first.getFolder("conf"), ".*\\.ini").size());
        assertTrue(VfsUtil.getFiles(first.getFolder("conf"), "ini").isEmpty());
        // A name present in several folders is taken from the earlier one, so y.ini reads "first",
        // while x.ini exists only in the second folder.
        for (IFile f : VfsUtil.getFiles(folders, "[xy]\\.ini", "conf")) {
            assertEquals(f.getName().equals("x.ini") ? "second" : "first", read(f));
        }

        assertSame(first.getFolder("conf"), VfsUtil.getFolder(first, false, false, "conf"));
        // A missing nested folder gives null with false flags and is created with true ones.
        assertNull(VfsUtil.getFolder(first, false, false, "conf", "deeper"));
        assertNotNull(VfsUtil.getFolder(first, true, true, "conf", "deeper"));

        Properties p = new Properties();
        p.setProperty("k", "v");
        // readProperties returns null for a missing file rather than empty properties.
        VfsUtil.writeProperties(p, first, "p.properties", true);
        assertEquals("v", VfsUtil.readProperties(first, "p.properties").getProperty("k"));
        assertNull(VfsUtil.readProperties(first, "none"));

        IFile target = first.newFile("copy.ini");
        // copyFile returns the number of bytes copied, here the six bytes of "second".
        assertEquals(6, VfsUtil.copyFile(second.getFolder("conf").getFile("x.ini"), target, 4));
        assertEquals("second", read(target));

        // Deletes the folder together with its contents, after which getFolder returns null.
        VfsUtil.deleteFolderRecursive(first.getFolder("conf"));
        assertNull(first.getFolder("conf"));
        assertTrue(VfsUtil.deleteFile(target));
        // deleteFile reports whether a file was deleted and accepts null, returning false.
        assertFalse(VfsUtil.deleteFile(null));
    }

    @Test
    public void remoteViewOfLocalFolder() throws IOException {
        IFolder local = LocalResolver.resolveFolder(tmp.getRoot());
        Files.writeString(tmp.newFolder("proj").toPath().resolve(ProjectFolderUtil.PROP_FILENAME), "name=P\n");
        // The remote root passes every change through RemoteFileAccessImpl to the local folder, as
        // the check on disk below shows.
        IFolder root = RemoteResolver.rootFolder(new RemoteFileAccessImpl(local));

        IFolder docs = root.newFolder("docs");
        IFile file = docs.newFile("a.txt");
        write(file, "remote");
        assertEquals("remote", read(docs.getFile("a.txt")));
        assertEquals("remote", Files.readString(tmp.getRoot().toPath().resolve("docs/a.txt")));
        assertEquals("a.txt", docs.listFiles().iterator().next().getName());
        // Two folders: docs and the proj folder created above.
        assertEquals(2, root.listFolders().size());
        docs.getFile("a.txt").delete();
        assertTrue(docs.listFiles().isEmpty());
        root.getFolder("docs").delete();
        assertNull(root.getFolder("docs"));

        IProjectFolder project = (IProjectFolder) root.getFolder("proj");
        // Project references in the remote view use the rvfs scheme with the path below the served
        // root.
        assertEquals(URI.create("rvfs:/proj"), project.getRef().getUri());
        // RemoteLocalizedResolver lets rvfs URIs resolve against the local folder again and yield
        // the same project name; it is unregistered afterwards to keep the global registry
        // unchanged.
        IResolver resolver = new RemoteLocalizedResolver(local);
        VfsResolver.registerResolver(resolver);
        assertEquals("P", ((IProjectFolder) VfsResolver.resolve(project.getRef().getUri())).getRef().getName());
        VfsResolver.unregisterResolver(resolver);
    }

    @Test
    public void remoteAccessToMissingPaths() {
        RemoteFileAccess access = new RemoteFileAccessImpl(LocalResolver.resolveFolder(tmp.getRoot()));
        // Reading or creating under a missing path throws FileNotFoundException, while writing or
        // deleting a missing path throws IllegalArgumentException.
        assertThrows(FileNotFoundException.class, () -> access.read("/none.txt"));
        assertThrows(FileNotFoundException.class, () -> access.newFile("/none", "a.txt"));
        assertThrows(IllegalArgumentException.class, () -> access.write("/none.txt"));
        assertThrows(IllegalArgumentException.class, () -> access.delete("/none"));
    }
}
