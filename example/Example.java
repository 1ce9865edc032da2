/*
 * Runs the library end to end on a folder given as the first argument and a configuration folder
 * given as the second. The folder's file URI is resolved to a virtual folder. A file in it is
 * replaced through TempFile and read back, and the same folder is listed through the remote access
 * layer. It is then zipped to a sibling archive with progress printed. Last, the configuration
 * area property is set before the program settings are read and changed.
 */
import com.fennerix.setting.ProgramSettings;
import com.fennerix.vfs.FolderCompressor;
import com.fennerix.vfs.IFile;
import com.fennerix.vfs.IFolder;
import com.fennerix.vfs.TempFile;
import com.fennerix.vfs.VfsResolver;
import com.fennerix.vfs.remote.RemoteFileAccessImpl;
import com.fennerix.vfs.remote.RemoteResolver;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Shows the library as a caller uses it, on a folder and a configuration folder given as arguments.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // getAbsoluteFile gives resolve a full file URI and gives resolveSibling below a parent to
        // place the archive beside.
        File dir = new File(args[0]).getAbsoluteFile();
        IFolder folder = (IFolder) VfsResolver.resolve(dir.toURI());
        System.out.println("resolved " + dir.toURI() + " -> " + folder);

        TempFile notes = new TempFile(folder, "notes.txt");
        try (OutputStream os = notes.write()) {
            os.write("replaced by TempFile\n".getBytes());
        }
        // The read goes through the folder, not the TempFile, so it shows what the target holds
        // once the stream above has closed.
        try (InputStream is = folder.getFile("notes.txt").read()) {
            System.out.print("notes.txt now reads: " + new String(is.readAllBytes()));
        }

        // The remote root is a view of the same local folder, so the notes.txt just written is
        // listed among its files.
        IFolder remote = RemoteResolver.rootFolder(new RemoteFileAccessImpl(folder));
        for (IFolder f : remote.listFolders()) {
            System.out.println("remote folder: " + f.getName());
        }
        for (IFile f : remote.listFiles()) {
            System.out.println("remote file: " + f.getName() + " (" + f.getSize() + " bytes)");
        }

        // For a folder /data/docs the archive goes to /data/docs.zip, outside the tree being
        // zipped, so it is not packed into itself.
        Path zip = dir.toPath().resolveSibling(dir.getName() + ".zip");
        FolderCompressor compressor = new FolderCompressor(p -> System.out.println("zipping: " + p + "%"));
        compressor.addFolder(folder);
        try (OutputStream os = Files.newOutputStream(zip)) {
            compressor.toStream(os);
        }
        System.out.println("zipped to " + zip + " (" + Files.size(zip) + " bytes)");

        // Set before ProgramSettings.instance() is called, because the tests show that the
        // settings are read from and written to config.ini in this area.
        System.setProperty("osgi.configuration.area", new File(args[1]).getAbsoluteFile().toURI().toString());
        ProgramSettings settings = ProgramSettings.instance();
        System.out.println("update.track was: " + settings.get(ProgramSettings.UPDATE_TRACK));
        System.out.println("set update.track=beta changed: " + settings.set(ProgramSettings.UPDATE_TRACK, "beta"));
        System.out.println("update.track is: " + settings.get(ProgramSettings.UPDATE_TRACK));
    }
}
