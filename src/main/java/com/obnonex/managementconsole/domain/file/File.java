/*
 * Audited JPA entity for a stored file: its type, raw bytes and an MD5 checksum of those bytes.
 * Setting the content always recomputes the checksum, so the two stay paired whenever content goes
 * through the setter. The static helpers join or remove byte blocks separated by the platform line
 * separator.
 */
package com.obnonex.managementconsole.domain.file;

import com.obnonex.managementconsole.domain.BaseEntity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.SequenceGenerator;
import jakarta.persistence.Table;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.hibernate.envers.Audited;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Entity
@Audited
@Table(name = "rules_file")
public class File extends BaseEntity<Integer> {

    private static final Logger LOG = LoggerFactory.getLogger(File.class);

    private static final long serialVersionUID = 5284530255539659846L;

    public static final String EMPTY_FILE_MD5 = "d41d8cd98f00b204e9800998ecf8427e";

    /**
     * Shared instance with no id, type or content, returned when there is nothing to serve.
     */
    public static final File EMPTY = new File();

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "file_seq_gen")
    @SequenceGenerator(name = "file_seq_gen", sequenceName = "file_file_id_seq", allocationSize = 1)
    @Column(name = "file_id")
    private Integer id;

    @Enumerated(EnumType.STRING)
    @Column(name = "file_type_code")
    private FileType fileType;

    @Column(name = "content")
    private byte[] content;

    @Column(name = "md5_checksum")
    private String md5Checksum;

    /**
     * Formats the digest as lowercase hex, zero-padded to two characters per byte. For a 16-byte
     * MD5 digest the format is "%032x". BigInteger(1, …) treats the bytes as a positive number, so
     * no minus sign appears.
     */
    String generateMd5Checksum(byte[] bytes) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] digest = messageDigest.digest(bytes);
            return String.format("%0" + (digest.length << 1) + "x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            LOG.error("Error generating the MD5 checksum.", e);
            // The failure is logged and an empty string is stored as the checksum instead of an
            // exception propagating.
            return "";
        }
    }

    @Override
    public Integer getId() {
        return this.id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public FileType getFileType() {
        return fileType;
    }

    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }

    public byte[] getContent() {
        return content;
    }

    /**
     * Replacing content always replaces the checksum too, computed from the same array.
     */
    public void setContent(byte[] content) {
        this.content = content;
        this.md5Checksum = generateMd5Checksum(this.content);
    }

    public String getMd5Checksum() {
        return md5Checksum;
    }

    /**
     * Returns first, then the platform line separator, then second. For example, with 3 and 2
     * bytes and a one-byte separator, the result has 6 bytes, with the separator at index 3 and
     * second starting at index 4.
     */
    public static byte[] concat(byte[] first, byte[] second) {
        byte[] lineSeparator = System.lineSeparator().getBytes();
        byte[] result = Arrays.copyOf(first, first.length + second.length + lineSeparator.length);
        System.arraycopy(lineSeparator, 0, result, first.length, lineSeparator.length);
        System.arraycopy(second, 0, result, first.length + lineSeparator.length, second.length);
        return result;
    }

    /**
     * Finds the first text occurrence of pieceToErase, using the platform default charset, and
     * removes it together with the separator length that follows. If there is no match, the
     * original array is returned unchanged.
     */
    public static byte[] erase(byte[] original, byte[] pieceToErase) {
        String pieceToEraseStr = new String(pieceToErase);
        StringBuffer result = new StringBuffer(new String(original));
        int start = result.indexOf(pieceToEraseStr);
        if (start < 0) {
            return original;
        }
        // StringBuffer.delete clamps an end past the buffer length, so a match at the very end
        // with no trailing separator is still removed.
        result.delete(start, start + pieceToEraseStr.length() + System.lineSeparator().getBytes().length);
        return result.toString().getBytes();
    }

}
