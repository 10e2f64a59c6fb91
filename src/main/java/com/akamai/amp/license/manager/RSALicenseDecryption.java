/*
 * Checks a local license key: the key is Base64-decoded, RSA-decrypted with a built-in public key
 * and split into fields giving a package name and an expiry time. doLicenseValidation runs the
 * content, package and date checks in that order. Each failing check logs, sets the inherited
 * cause code (2 for an empty key, 1 for a package mismatch, 0 for an expired license) and throws
 * InvalidLicenseException, which is caught so licenseValid becomes false. The parsed values stay
 * readable through the getters, and showExpiredNotification places a notice at the bottom of the
 * player container when one was given.
 */
package com.akamai.amp.license.manager;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.akamai.amp.media.VideoPlayerContainer;
import com.akamai.amp.media.exceptions.InvalidLicenseException;
import com.akamai.amp.ui.LicenseNotification;
import com.akamai.amp.utils.Base64;
import com.akamai.amp.utils.LogManager;
import com.akamai.amp.utils.Utils;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.EncodedKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RSALicenseDecryption extends LicenseDecryption {

    public static final  String LOCAL_LICENSE_TAG = "Local License";

    private final String mPublicKey = "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAMSq0_b7hGrpyHdA7wvRfI1jSo_Lwbc5X4FqqMg_fr-oYxh7Hn5kV43Pu-twZdzjHLmpd2qV0y9rD_32gWujwFMCAwEAAQ==";

    private String mPackageInLicense;
    private Date mExpirationDateInLicense;
    /**
     * Starts true and is overwritten by each validation run, so getLicenseValidValue reports true
     * before any validation has happened.
     */
    private boolean licenseValid = true;
    /**
     * Both package names are cut to this many characters before comparing, so only their first 40
     * characters have to match.
     */
    private static final int MAX_PACKAGE_LENGTH_ALLOWED = 40;

    private VideoPlayerContainer videoPlayerContainer;
    private LicenseNotification licenseNotification;

    /**
     * Without a container, attachInvalidLicenseNotification returns without showing anything.
     */
    public RSALicenseDecryption(Context context) {
        this.mContext = context;
    }

    public RSALicenseDecryption(Context context, VideoPlayerContainer videoPlayerContainer) {
        this.videoPlayerContainer = videoPlayerContainer;
        this.mContext = context;
    }

    @Override
    public int getCause() {
        return cause;
    }

    /**
     * Runs the full validation on every call and returns its result. The package and expiry parsed
     * in the last run stay available through the getters.
     */
    public boolean isLicenseValid(String securityLicense) {
        doLicenseValidation(securityLicense);
        return getLicenseValidValue();
    }

    public boolean getLicenseValidValue() {
        return licenseValid;
    }

    public void showExpiredNotification() {
        if(licenseNotification == null) {
            // The notice view is created once and reused by later calls.
            licenseNotification = new LicenseNotification(mContext, "License expired");
        }

        attachInvalidLicenseNotification();
    }

    private void doLicenseValidation(String securityLicense) {

        try {
            LogManager.log(LOCAL_LICENSE_TAG,"License Validation run");
            checkHasContent(securityLicense);
            // The inherited usingLicense text grows by the bracketed key on every run and is
            // appended to later error messages.
            usingLicense = usingLicense +" ["+ securityLicense +"]";
            LogManager.log(LOCAL_LICENSE_TAG, usingLicense);

            String[] decryptedLicenseParameters = decryptLicenseParams(securityLicense);
            mPackageInLicense = decryptedLicenseParameters[0];
            checkPackage(mPackageInLicense);

            // The second decrypted field is read as milliseconds since the epoch.
            mExpirationDateInLicense = new Date(Long.parseLong(decryptedLicenseParameters[1]));
            checkDate(mExpirationDateInLicense);

            // Reached only when all three checks pass; the third decrypted field is not read here.
            licenseValid = true;
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeySpecException | IllegalBlockSizeException | BadPaddingException | InvalidKeyException | InvalidLicenseException | IOException e) {
            licenseValid = false;
        }
    }

    private void checkHasContent(String content) {
        if (content == null || content.trim().isEmpty()) {
            String message = "Local license key not set (Ignore in case a valid API key was provided)";
            Log.e(LOCAL_LICENSE_TAG, message);

            cause = 2;
            throw new InvalidLicenseException(message);
        }
    }

    private void checkPackage(String packageInLicense) {

        // For example, a 45-character license package and a 45-character app package that share
        // their first 40 characters are treated as equal.
        packageInLicense = trim(packageInLicense);
        String currentPackage = trim(mContext.getPackageName());
        if (!currentPackage.equals(packageInLicense)) {
            String message = "There is a mismatch with the packages: current["+currentPackage+"] license["+packageInLicense+"].\n" + usingLicense;
            Log.e(LOCAL_LICENSE_TAG, message);

            cause = 1;
            throw new InvalidLicenseException(message);
        }
    }

    private static String trim(final String packageInLicense) {
        String value;
        int length = packageInLicense.length();
        if (length > MAX_PACKAGE_LENGTH_ALLOWED) {
            value = (String) packageInLicense.subSequence(0, MAX_PACKAGE_LENGTH_ALLOWED);
        } else {
            value = packageInLicense;
        }
        return value;
    }

    protected void checkDate(Date expirationDate) {

        Date nowDate = new Date();
        // A license whose expiry moment has already passed fails, while one expiring later today
        // still passes.
        if (nowDate.after(expirationDate)) {
            onExpired(expirationDate, nowDate);
        } else {
            onNotExpired(expirationDate, nowDate);
        }
    }

    private void onNotExpired(Date expirationDate, Date nowDate) {
        // Utils.getDateDiff with TimeUnit.DAYS gives the gap in days from now to the expiry.
        daysUntilExpiration = Utils.getDateDiff(nowDate, expirationDate, TimeUnit.DAYS);

        String log;
        if(daysUntilExpiration == 1) {
            log = "This license will expire tomorrow";
        } else {
            log = String.format("This license will expire in %d days", daysUntilExpiration);
        }

        // For example, 90 days left is logged as an error as an early warning, while 91 days goes
        // to the normal log; validation passes in both cases.
        if(daysUntilExpiration <= 90) { // 3 months up
            LogManager.error(LOCAL_LICENSE_TAG, log);
        } else {
            LogManager.log(LOCAL_LICENSE_TAG, log);
        }
    }

    private void onExpired(Date expDate, Date nowDate) {
        String message = "The license dates are incorrect: now[" + nowDate + "] expiration[" + expDate + "].\n" + usingLicense;
        Log.e(LOCAL_LICENSE_TAG, message);

        cause = 0;
        throw new InvalidLicenseException(message);
    }

    private String[] decryptLicenseParams(String security) throws NoSuchAlgorithmException, NoSuchPaddingException, IOException, InvalidKeySpecException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        // "RSA" with no mode or padding uses the provider's default transformation.
        Cipher rsaCipher = Cipher.getInstance("RSA");
        // 16: URL-safe alphabet
        byte[] decodedSecurity = Base64.decode(mPublicKey, 16);
        EncodedKeySpec keySpec = new X509EncodedKeySpec(decodedSecurity);
        // The built-in key string is decoded into X.509 encoded bytes and turned into an RSA
        // public key that decrypts the license.
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(keySpec);
        rsaCipher.init(Cipher.DECRYPT_MODE, publicKey);
        byte[] decrypted = rsaCipher.doFinal(Base64.decode(security, 16));
        // The plaintext is read with the platform default charset and split on "-". Three
        // dash-separated fields pass, while a package name that itself holds a dash yields more
        // than three and is rejected.
        String[] params = new String(decrypted).split("-");
        if (params.length != 3) {
            String message = "The license key is invalid. " + usingLicense;
            Log.e(LOCAL_LICENSE_TAG, message);

            // Unlike the other checks, this throw leaves cause unchanged.
            throw new InvalidLicenseException(message);
        }
        return params;
    }

    public String getLicensePackageName() {
        return mPackageInLicense;
    }

    public Date getLicenseExpirationDate() {
        return mExpirationDateInLicense;
    }

    /**
     * Removing the view from any earlier parent first lets repeated calls add it again. Adding it
     * at the last index makes it draw above the other children, at full width and anchored to the
     * bottom.
     */
    public void attachInvalidLicenseNotification() {

        if(videoPlayerContainer == null)
            return;

        Utils.tryRemoveFromParent(licenseNotification);

        FrameLayout.LayoutParams licenseNotificationLayoutParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        licenseNotificationLayoutParams.gravity = Gravity.BOTTOM;

        videoPlayerContainer.addView(licenseNotification, videoPlayerContainer.getChildCount(), licenseNotificationLayoutParams);
        videoPlayerContainer.requestLayout();
        videoPlayerContainer.forceLayout();
    }

    /**
     * Updated only by a validation run that reaches onNotExpired; otherwise it keeps whatever
     * value the inherited field held.
     */
    public long getDaysUntilExpiration() {
        return daysUntilExpiration;
    }
}
