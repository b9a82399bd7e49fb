/*
 * Encrypts and decrypts byte arrays with AES in CFB mode without padding. The key is derived by
 * SNMP4J's passwordToKey from the config's master key and a salt. The salt also serves as the IV,
 * so a caller of encrypt must keep the salt written into its OctetString argument and pass it back
 * to decrypt. Cipher objects are borrowed from a CipherPool and returned to it after each
 * successful call.
 */
package com.taldatec.util;

import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.snmp4j.security.AuthHMAC192SHA256;
import org.snmp4j.security.CipherPool;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.smi.OctetString;

public class PropertyEncrypter {

    /**
     * SecureRandom supplies the salt bytes for each encryption.
     */
    private Random     random             = new SecureRandom();
    private AuthHMAC192SHA256 authHmac192Sha256  = new AuthHMAC192SHA256();
    /**
     * A cipher is offered back only after doFinal succeeds; if an exception is thrown, the
     * borrowed instance is not returned to the pool.
     */
    protected CipherPool cipherPool;

    private UserConfigFile config;

    /**
     * Derived keys are cut to their first 16 bytes for AES-128, and salts are generated with 16
     * bytes, which matches the AES block size the IV must have.
     */
    private static final int AES_KEY_LENGTH = 16;

    public PropertyEncrypter(UserConfigFile config) {
        this.config = config;
        this.cipherPool = new CipherPool();
    }

    /**
     * A null string stays null instead of reaching fromHexString.
     */
    public static OctetString makeOctetStringFromHEX(String s) {
        return (s==null) ? null : OctetString.fromHexString(s);
    }

    /**
     * Returns the payload unchanged when there is no master key, the key is shorter than 8 bytes,
     * or the salt is null or empty. CFB without padding makes the output exactly as long as the
     * input.
     */
    public byte[] decrypt(byte[] payload, OctetString salt) {
        if (payload == null) {
            return null;
        }
        if (config.getMasterKey() == null) {
            return payload;
        }
        OctetString masterPassword = new OctetString(config.getMasterKey());
        if ((masterPassword == null) || (masterPassword.length() < 8) ||
                (salt == null) || (salt.length() < 1)) {
            return payload;
        }
        try {
            // The salt is passed where passwordToKey takes an engine ID. The same master key and
            // salt yield the same key, which is what lets decrypt undo encrypt.
            byte[] decryptionKey = SecurityProtocols.getInstance().passwordToKey(PrivAES128.ID,
                    AuthHMAC192SHA256.ID, masterPassword, salt.toByteArray());

            Cipher alg = cipherPool.reuseCipher();
            if (alg == null) {
                alg = Cipher.getInstance("AES/CFB/NoPadding");
            }
            SecretKeySpec key = new SecretKeySpec(decryptionKey, 0, AES_KEY_LENGTH, "AES");
            // Because the salt doubles as the IV, a salt of any length other than 16 bytes makes
            // init throw, which surfaces as a RuntimeException.
            IvParameterSpec ivSpec = new IvParameterSpec(salt.getValue());
            alg.init(Cipher.DECRYPT_MODE, key, ivSpec);
            byte[] decryptedData = alg.doFinal(payload);
            cipherPool.offerCipher(alg);
            return decryptedData;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * The salt's incoming contents are ignored and replaced. Without a master key of at least 8
     * bytes, or with a null salt, the payload is returned as is. When throwExceptionIfNotEncrypted
     * is set, each of those cases instead throws the same "No master password provided" message.
     */
    public byte[] encrypt(byte[] payload, OctetString salt,
                          boolean throwExceptionIfNotEncrypted) {
        if (payload == null) {
            return null;
        }
        if (config.getMasterKey() == null) {
            if (throwExceptionIfNotEncrypted) {
                throw new RuntimeException("No master password provided");
            }
            return payload;
        }
        OctetString masterPassword = new OctetString(config.getMasterKey());
        if ((masterPassword == null) || (masterPassword.length() < 8) ||
                (salt == null)) {
            if (throwExceptionIfNotEncrypted) {
                throw new RuntimeException("No master password provided");
            }
            return payload;
        }
        // a fresh random salt is used both for key derivation and as IV
        byte[] salt_bytes = new byte[AES_KEY_LENGTH];
        random.nextBytes(salt_bytes);
        // Writing the salt into the caller's object is how the caller gets back the salt it needs
        // for decryption.
        salt.setValue(salt_bytes);
        try {
            byte[] encryptionKey = SecurityProtocols.getInstance().passwordToKey(PrivAES128.ID,
                    AuthHMAC192SHA256.ID, masterPassword, salt_bytes);
            Cipher alg = cipherPool.reuseCipher();
            if (alg == null) {
                alg = Cipher.getInstance("AES/CFB/NoPadding");
            }
            SecretKeySpec key = new SecretKeySpec(encryptionKey, 0, AES_KEY_LENGTH, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(salt.getValue());
            alg.init(Cipher.ENCRYPT_MODE, key, ivSpec);
            byte[] encryptedData = alg.doFinal(payload);
            cipherPool.offerCipher(alg);
            return encryptedData;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }
}
