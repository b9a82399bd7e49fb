/*
 * Pairs a display name with an SNMP4J UsmUser and a principal flag, so that configured USM users
 * can be listed and compared. equals looks at all three fields, while hashCode uses only the name,
 * which keeps the two consistent. The static protocol helpers turn authentication and privacy OIDs
 * into short labels. toDetailedString joins those labels with the user's other settings into one
 * line.
 */
package com.taldatec.snmp;

import java.io.Serializable;

import org.snmp4j.security.AuthHMAC128SHA224;
import org.snmp4j.security.AuthHMAC192SHA256;
import org.snmp4j.security.AuthHMAC256SHA384;
import org.snmp4j.security.AuthHMAC384SHA512;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivAES192;
import org.snmp4j.security.PrivAES256;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.UsmUser;
import org.snmp4j.security.nonstandard.PrivAES192With3DESKeyExtension;
import org.snmp4j.security.nonstandard.PrivAES256With3DESKeyExtension;
import org.snmp4j.smi.OID;

public class UserProfile implements Serializable, Comparable {

    public static final long serialVersionUID = -5181547924067075519L;
    private String name;
    private UsmUser user;
    /**
     * New profiles start as non-principal; only setPrincipal changes this.
     */
    private boolean principal = false;

    /**
     * Neither argument is checked. A null user is handled by equals and toDetailedString, but a
     * null name on either side makes compareTo throw.
     */
    public UserProfile(String name, UsmUser newUser) {
        this.user = newUser;
        this.name = name;
    }

    public String getName() {
        return name;

    }

    public void setName(String n) {
        name = n;
    }

    public UsmUser getUser() {
        return user;
    }

    public boolean isPrincipal() {
        return principal;
    }

    public void setUser(UsmUser newUser) {
        user = newUser;
    }

    public void setPrincipal(boolean isPrincipal) {
        principal = isPrincipal;
    }

    /**
     * Only the name is shown, so two profiles with different users print the same.
     */
    @Override
    public String toString() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An exact class match is required, so an instance of a subclass never equals a plain
        // UserProfile.
        if (o == null || getClass() != o.getClass()) return false;

        UserProfile that = (UserProfile) o;

        if (principal != that.principal) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        return user != null ? user.equals(that.user) : that.user == null;
    }

    @Override
    public int hashCode() {
        // Hashing on the name alone is enough because equal profiles always have equal names. A
        // null name hashes to 0.
        return name != null ? name.hashCode() : 0;
    }

    /**
     * A null OID means no authentication. An OID outside the six listed protocols gives null,
     * which toDetailedString then appends as the text "null".
     */
    public static String getAuthProtocol(OID auth) {
        if (auth == null) {
            return "noAuth";
        } else if (auth.equals(AuthMD5.ID)) {
            return "MD5";
        } else if (auth.equals(AuthSHA.ID)) {
            return "SHA-1";
        } else if (AuthHMAC128SHA224.ID.equals(auth)) {
            return "SHA224";
        } else if (AuthHMAC192SHA256.ID.equals(auth)) {
            return "SHA256";
        } else if (AuthHMAC256SHA384.ID.equals(auth)) {
            return "SHA384";
        } else if (AuthHMAC384SHA512.ID.equals(auth)) {
            return "SHA512";
        }
        return null;
    }

    /**
     * Unlike getAuthProtocol, an unrecognised privacy OID yields "?" rather than null.
     */
    public static String getPrivProtocol(OID priv) {
        if (priv == null) {
            return "noPriv";
        } else if (priv.equals(PrivDES.ID)) {
            return "DES";
        } else if (priv.equals(PrivAES128.ID)) {
            return "AES128";
        } else if (priv.equals(PrivAES192.ID)) {
            return "AES192";
        } else if (priv.equals(PrivAES256.ID)) {
            return "AES256";
        } else if (PrivAES192With3DESKeyExtension.ID.equals(priv)) {
            return "AES192-KeyExt3DES";
        } else if (PrivAES256With3DESKeyExtension.ID.equals(priv)) {
            return "AES256-KeyExt3DES";
        } else {
            return "?";
        }
    }

    /**
     * With a null user, only the name is returned. Otherwise the result looks like "name:
     * secName=x, secModel=3, noAuth, noPriv, localized=false, principal=false". A passphrase is
     * appended after '=' only when its protocol OID is non-null.
     */
    public String toDetailedString() {
        StringBuilder buf = new StringBuilder();
        buf.append(name);
        if (user == null)
            return buf.toString();
        buf.append(": secName=");
        buf.append(user.getSecurityName());
        buf.append(", secModel=");
        buf.append(user.getSecurityModel());
        buf.append(", ");
        buf.append(getAuthProtocol(user.getAuthenticationProtocol()));
        if (user.getAuthenticationProtocol() != null) {
            buf.append("=");
            buf.append(user.getAuthenticationPassphrase());
        }
        buf.append(", ");
        buf.append(getPrivProtocol(user.getPrivacyProtocol()));
        if (user.getPrivacyProtocol() != null) {
            buf.append("=");
            buf.append(user.getPrivacyPassphrase());
        }
        buf.append(", localized=").append(user.isLocalized());
        buf.append(", principal=").append(isPrincipal());
        return buf.toString();
    }

    @Override
    public int compareTo(Object o) {
        // Compares the argument's name against this one, so sorting gives descending name order.
        // With this "a" and argument "b", the result is positive and "a" sorts after "b". An
        // argument that is not a UserProfile throws ClassCastException.
        return ((UserProfile) o).getName().compareTo(name);
    }

}
