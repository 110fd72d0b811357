/*
 * Builds one string identifying the app's signing certificates: each signature is SHA1-hashed,
 * Base64-encoded, and the results are joined with colons. Lookup or algorithm failures give an
 * empty string.
 */
package app.signature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SignatureHasher {

    public static final String getAppSignatureHash(Context ctx) {
        try {

            PackageManager pm = ctx.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            StringBuilder sb = new StringBuilder();
            MessageDigest md = MessageDigest.getInstance("SHA1");
            for (Signature signature : signatures) {
                md.update(signature.toByteArray());
                // digest() also resets the MessageDigest, so each signature is hashed on its own
                // and not chained to the one before.
                sb.append(Base64.encodeToString(md.digest(), 0));
                sb.append(":");
            }

            // Drops the trailing colon; two signatures give "h1:h2", and with no signatures the
            // builder stays empty and the result is "".
            if (sb.length() > 0) {
                sb.setLength(sb.length() - 1);
            }

            String string = sb.toString();
            return string;

        } catch (PackageManager.NameNotFoundException e) {
            return "";
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
