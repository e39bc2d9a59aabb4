/*
 * Known file kinds, each with the fixed file name it is served under.
 */
package com.obnonex.managementconsole.domain.file;

import java.util.Optional;

public enum FileType {

    POLICY_RULES("jvc.rules");

    private final String fileName;

    FileType(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Get the FileType of a fileName if available
     */
    public static Optional<FileType> forFileName(String fileName) {
        // Linear scan over all constants. The comparison is exact and case-sensitive, and a name
        // with no match gives an empty Optional.
        for (FileType fileType : values()) {
            if (fileType.getFileName().equals(fileName)) {
                return Optional.of(fileType);
            }
        }
        return Optional.empty();
    }

}
