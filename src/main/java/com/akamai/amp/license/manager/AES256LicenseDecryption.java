/*
 * Decrypts a Base64, password-encrypted license token into a License object and later checks that
 * license against the running app. setEncryptedResult must run first. It fills the shared license
 * fields, and if decoding, decryption, JSON reading or date parsing fails, it clears the stored
 * token and turns on allowPlaybackUponFail. isLicenseValid then reads that state: a token that
 * could not be decrypted lets playback through, while a decoded license is checked against the
 * app's package name.
 */
package com.akamai.amp.license.manager;

import android.content.Context;
import android.util.Base64;

import com.akamai.amp.license.decryption.AES256JNCryptor;
import com.akamai.amp.license.decryption.CryptorException;
import com.akamai.amp.license.decryption.JNCryptor;
import com.akamai.amp.license.decryption.pool.KeyPool;
import com.akamai.amp.utils.LogManager;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AES256LicenseDecryption extends LicenseDecryption {

    public static final String API_KEY_TAG = "Api Key";
    /**
     * isLicenseValid returns this whenever no usable token is stored. The manager sets it from
     * outside, and it is forced to true when decryption fails.
     */
    private boolean allowPlaybackUponFail;
    private String encryptedResult;
    private final License license = new License();

    public void setEncryptedResult(String encryptedResult) {
        this.encryptedResult = encryptedResult;

        // The bytes from KeyPool.work() are read as UTF-8 text and used as the JNCryptor password
        // below.
        final byte[] KeyClient = KeyPool.work();

        // Decrypt the parameter obtained
        try {
            final JNCryptor cryptor = new AES256JNCryptor();

            // Base64.decode throws IllegalArgumentException on malformed input, which is caught
            // below along with the other failures.
            byte[] ciphertext =
                    cryptor.decryptData(Base64.decode(encryptedResult, Base64.DEFAULT), new String(KeyClient, StandardCharsets.UTF_8).toCharArray());

            JSONObject jsonObject = new JSONObject(new String(ciphertext, StandardCharsets.UTF_8));

            license.name = jsonObject.getString("customer");
            license.licenseType = jsonObject.getString("type");
            List<String> packageNames = new ArrayList<>();
            if(jsonObject.has("android")) {
                JSONArray androidPackages = jsonObject.getJSONArray("android");
                for (int i = 0; i < androidPackages.length(); i++) {
                    String pkg = androidPackages.getString(i);
                    packageNames.add(pkg);
                }
                // The list is set only when the "android" array is present; without that key the
                // license keeps whatever package list it already held.
                license.packageNames = (ArrayList<String>) packageNames;
            }

            // expirationDate is expected as a two-digit day, two-digit month and four-digit year
            // separated by slashes; any other layout throws ParseException.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            license.expirationDate = sdf.parse(jsonObject.getString("expirationDate"));

        } catch (ParseException | JSONException | CryptorException | IllegalArgumentException e) {

            LogManager.error(API_KEY_TAG,"Failed to decrypt the license");
            LogManager.error(API_KEY_TAG,e.getLocalizedMessage());

            // Clearing the token sends isLicenseValid into its early-return branch, and setting
            // the flag makes that branch return true, so an unreadable token does not block
            // playback.
            this.encryptedResult = null;
            this.allowPlaybackUponFail = true;
        }
    }

    @Override
    public int getCause() {
        // This decryption type always reports the same cause code, while the RSA variant sets its
        // code per failure.
        return 3;
    }

    public boolean isLicenseValid(Context context) {

        this.mContext = context;

        LogManager.log(API_KEY_TAG,"License Validation run");

        // Check the expiration date
        if(license.expirationDate != null)
            LogManager.log(API_KEY_TAG,"License Expiration date: " + license.expirationDate.toString());

        // If couldn't get the license set up the license checking
        if(encryptedResult == null || encryptedResult.trim().isEmpty()) {

            if(allowPlaybackUponFail) {
                LogManager.error(API_KEY_TAG, "Service reach error: validation incomplete, playback allowed in the meantime");
            } else {
                LogManager.error(API_KEY_TAG, "Forbidden access error: Unable to retrieve a license, playback denied");
            }

            // A missing or blank token, whether it was never set or was cleared after a failed
            // decryption, makes the result depend only on allowPlaybackUponFail.
            return allowPlaybackUponFail;
        }

        // A non-empty package list restricts the license to the listed apps. For example, with the
        // list ["com.a","com.b"], current package "com.b" returns true and "com.c" returns false.
        if (!license.packageNames.isEmpty()) {
            String currentPackage = mContext.getPackageName();
            boolean correctPackage = license.packageNames.contains(currentPackage);

            if (!correctPackage)
                LogManager.error(API_KEY_TAG, "Package miss-match error: the current app is not listed as a valid target in the license retrieved");

            return correctPackage;
        }

        // A decoded license with an empty package list is accepted for any app.
        return true;
    }

    public License getLicense() {
        return license;
    }

    public void setAllowPlaybackUponFail(boolean allow) {
        this.allowPlaybackUponFail = allow;
    }

    public boolean isAllowPlaybackUponFail() {
        return allowPlaybackUponFail;
    }
}
