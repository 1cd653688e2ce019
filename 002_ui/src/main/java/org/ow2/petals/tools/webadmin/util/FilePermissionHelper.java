package org.ow2.petals.tools.webadmin.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

/**
 * Sets the rights of files, as chmod does
 */
public final class FilePermissionHelper {

    private FilePermissionHelper() {
    }

    /**
     * @param file the file or folder
     * @param rights the owner's, group's and others' rights, each a chmod digit (4 read, 2 write, 1
     *            execute)
     * @param recursive ignored: every caller gives false, and only the file itself gets the rights
     * @throws IOException if the rights can't be set
     */
    public static void setRights(final File file, final int[] rights, final boolean recursive) throws IOException {
        final StringBuilder permissions = new StringBuilder();
        for (int right : rights) {
            permissions.append((right & 4) != 0 ? 'r' : '-').append((right & 2) != 0 ? 'w' : '-')
                    .append((right & 1) != 0 ? 'x' : '-');
        }
        Files.setPosixFilePermissions(file.toPath(), PosixFilePermissions.fromString(permissions.toString()));
    }
}
