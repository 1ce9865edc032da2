/*
 * A folder that also exposes a ProjectRef through getRef.
 */
package com.fennerix.vfs;

public interface IProjectFolder extends IFolder {

    ProjectRef getRef();
}
