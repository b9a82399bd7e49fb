/*
 * Extends UserConfigFile so that its properties can be stored encrypted with a PropertyEncrypter
 * whenever a master key of at least 8 bytes is set. An encrypted file is MAGIC_HEADER, then
 * VERSION_PREFIX, the salt as hex text, a newline, and the ciphertext. saveAs writes that layout,
 * and load recognises it by the header. Files without the header, and saves without a long enough
 * key, go through the plain superclass load and saveAs.
 */
package com.taldatec.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.snmp4j.smi.OctetString;

public class EncryptedUserConfigFile extends UserConfigFile {

    private static final String MAGIC_HEADER = "\n..E";
    private static final String VERSION_PREFIX = "01|";
    /**
     * Does the AES work, reading the master key from the UserConfigFile it was constructed with.
     */
    private PropertyEncrypter encrypter;

    public EncryptedUserConfigFile(PropertyEncrypter encrypter) {
        super();
        this.encrypter = encrypter;
    }

    public EncryptedUserConfigFile(PropertyEncrypter encrypter, boolean allowZeroLengthValues) {
        super(allowZeroLengthValues);
        this.encrypter = encrypter;
    }

    @Override
    protected void load(InputStream is) throws IOException {
        InputStream dis = is;
        // A stream without mark support is read fully into memory, so that the header bytes can be
        // read and then re-read for the plain case.
        if (!is.markSupported()) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] data = new byte[16384];
            int nRead;
            while ((nRead = is.read(data, 0, data.length)) != -1) {
                buffer.write(data, 0, nRead);
            }
            buffer.flush();
            dis = new ByteArrayInputStream(buffer.toByteArray());
        }
        // When the original stream supports mark, dis is that same stream, and this mark lets
        // reset return to its start. For the buffered copy, reset of the ByteArrayInputStream goes
        // back to position 0 regardless of this call.
        is.mark(8);
        byte[] magicString = new byte[MAGIC_HEADER.length()];
        int read = dis.read(magicString, 0, magicString.length);
        // A file shorter than the header, or one with other leading bytes, is treated as plain
        // text.
        if (read >= MAGIC_HEADER.length() &&
                Arrays.equals(MAGIC_HEADER.getBytes(), magicString)) {
            // encrypted config file
            if ((getMasterKey() == null) || getMasterKey().length < 8) {
                throw new IOException("Configuration file is encrypted, but master password not given" +
                        " or shorter than 8 characters!");
            }

            // What follows the header is the version prefix, the hex salt, a newline and the
            // ciphertext; the prefix bytes are skipped by position rather than compared.
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] data = new byte[16384];
            int nRead;
            while ((nRead = dis.read(data, 0, data.length)) != -1) {
                buffer.write(data, 0, nRead);
            }
            buffer.flush();
            byte[] payload = buffer.toByteArray();
            // determine where the salt starts and ends
            int posSaltStart =
                    VERSION_PREFIX.length();
            // The header has already been read, so the salt starts right after the version
            // prefix. A missing newline gives -1, which fails the check below.
            int posSaltEnd = indexOfByte(payload, (byte) '\n', posSaltStart);
            if (posSaltEnd < posSaltStart) {
                throw new IOException("Wrong encryption format, checksum hash not found");
            }
            // The salt is the hex text between the prefix and the first newline. Everything after
            // that newline is ciphertext, which may contain further newline bytes because only the
            // first one is searched for.
            byte[] salt = Arrays.copyOfRange(payload, posSaltStart, posSaltEnd);
            byte[] cryptedProperties = Arrays.copyOfRange(payload, posSaltEnd + 1, payload.length);
            // decrypt
            byte[] properties = encrypter.decrypt(cryptedProperties, OctetString.fromHexString(new String(salt)));
            // The decrypted bytes are parsed by the plain superclass loader, matching saveAs,
            // which encrypts the output of properties.store.
            super.load(new ByteArrayInputStream(properties));
        } else {
            // not an encrypted config file
            dis.reset();
            super.load(dis);
        }

    }

    /**
     * Scans linearly from startPos and returns -1 when the byte is absent or when startPos is at
     * or past the end.
     */
    private static int indexOfByte(byte[] bytes, byte searchByte, int startPos) {
        for (int i = startPos; i < bytes.length; i++) {
            if (bytes[i] == searchByte) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void saveAs(File f) {
        // The same 8-byte minimum as in load decides whether to encrypt; otherwise the file is
        // written plain.
        if (getMasterKey() != null && getMasterKey().length >= 8) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            try {
                properties.store(buffer, "Config File of: " + System.getProperty("user.name"));
                // An empty salt is passed in, and encrypt replaces its contents with fresh random
                // bytes. Those bytes are then written as hex so that load can derive the same key.
                OctetString salt = new OctetString();
                // Passing true makes a failed key or salt check throw instead of returning
                // plaintext that would be written under the encrypted header.
                byte[] propertyBytes = encrypter.encrypt(buffer.toByteArray(), salt, true);
                FileOutputStream fos = new FileOutputStream(f);
                try {
                    fos.write(MAGIC_HEADER.getBytes());
                    fos.write(VERSION_PREFIX.getBytes());
                    fos.write(salt.toHexString().getBytes());
                    fos.write('\n');
                    fos.write(propertyBytes);
                    fos.flush();
                } finally {
                    fos.close();
                }
            } catch (IOException e) {
                // saveAs declares no checked exceptions, so an I/O failure is rethrown unchecked.
                throw new RuntimeException(e);
            }

        } else {
            super.saveAs(f);
        }
    }
}
