/*
 * A file resource that adds a size and streams for reading and writing content.
 */
package com.fennerix.vfs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface IFile extends IBase {

    long getSize();

    InputStream read() throws IOException;

    OutputStream write() throws IOException;
}
