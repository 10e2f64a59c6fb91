/*
 * Keeps one process-wide manager that fetches a license for an API key and hands the token to
 * AES256LicenseDecryption. setApiKey stores the key, selects AES256 and starts
 * requestLicenseWithApiKey, which runs a LicenseGetTask. Each of the task's callbacks sets the
 * decryption's allowPlaybackUponFail, marks the license as retrieved and notifies the registered
 * listener. Once the license is retrieved, setApiKey is ignored until allowLicenseRecheck or
 * flushLicense clears the flag. isLicenseValid hands the actual check to the decryption object.
 */
package com.akamai.amp.license.manager;

import android.content.Context;
import android.webkit.URLUtil;

import com.akamai.amp.utils.LogManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AMPLicenseManager {

    /**
     * The API key is appended as the only query parameter, so the request URL ends in "apikey="
     * followed by the key.
     */
    private static final String AMP_LICENSE_ENDPOINT = "https://amp.akamaized.net/hosted/2.0/player.esi?";

    public enum LICENSE_TYPE {
        AES256,
        RSA,
        NONE
    }

    // License type selected until an api key is set
    public static LICENSE_TYPE licenseTypeSelected = LICENSE_TYPE.NONE;

    // Key for AES 256, encrypted license decryption
    private String apiKey;
    private AES256LicenseDecryption aes256LicenseDecryption = new AES256LicenseDecryption();

    /**
     * Either task callback sets this. While it is true, setApiKey returns early and a newly
     * registered listener is called straight away.
     */
    private boolean licenseRetrieved;
    /**
     * Set as soon as a request starts, before the URL check, so it stays true even when no request
     * is sent.
     */
    private boolean licenseRequested;

    private LicenseValidationListener licenseValidationListener;

    public interface LicenseValidationListener {
        void licenseValidated();
    }

    private static AMPLicenseManager instance;
    /**
     * Creates the shared instance on the first call, and again after flushLicense has dropped it.
     */
    public static AMPLicenseManager getInstance() {
        if(instance == null)
            instance = new AMPLicenseManager();
        return instance;
    }

    public void requestLicenseWithApiKey() {

        // License has been requested
        this.licenseRequested = true;

        String finalURL = AMP_LICENSE_ENDPOINT + "apikey=" + apiKey;

        // If the built URL fails URLUtil.isValidUrl, no task runs and licenseRetrieved stays
        // false, so the listener is never called for this request.
        if(URLUtil.isValidUrl(finalURL)) {
            LicenseGetTask licenseGetTask = new LicenseGetTask(new OnLicenseTaskCompleted() {
                @Override
                public void onLicenseRetrievedSuccessfully(final String result) {

                    try {
                        JSONObject obj = new JSONObject(result);

                        // The flag is cleared before decryption so that setEncryptedResult can
                        // turn it back on if the token can't be decrypted. Swapping these two
                        // lines would overwrite that result.
                        aes256LicenseDecryption.setAllowPlaybackUponFail(false);
                        aes256LicenseDecryption.setEncryptedResult(obj.getString("token"));

                    } catch (JSONException e) {
                        // A body that isn't JSON, or that lacks "token", leaves no token stored,
                        // so isLicenseValid falls back to this flag and allows playback.
                        aes256LicenseDecryption.setAllowPlaybackUponFail(true);
                    }

                    // Flag that the license has been retrieved
                    licenseRetrieved = true;

                    if(licenseValidationListener != null) {
                        licenseValidationListener.licenseValidated();
                    }
                }

                @Override
                public void onLicenseFailed(final boolean allowPlayback) {

                    // If the license is wrong no need to try again
                    if(!allowPlayback)
                        LogManager.error(AES256LicenseDecryption.API_KEY_TAG,"The api key provided is invalid");

                    // allowPlayback is false only for an HTTP 403 answer; any other failure lets
                    // playback through.
                    aes256LicenseDecryption.setAllowPlaybackUponFail(allowPlayback);

                    // Flag that the license has been retrieved
                    licenseRetrieved = true;

                    if(licenseValidationListener != null) {
                        licenseValidationListener.licenseValidated();
                    }
                }
            });

            // Runs the GET off the main thread; the callbacks above run back on the main thread
            // once it finishes.
            licenseGetTask.execute(new String[]{finalURL});
        }
    }

    public static void setApiKey(final String apiKey) {

        AMPLicenseManager ampInstance = getInstance();

        // Don't allow changing the apiKey after validation, need to force license validation to do so
        if(ampInstance.licenseRetrieved)
            return;

        // Automatically selecting the AES256 encryption
        ampInstance.apiKey = apiKey;
        // Accepting a key always switches the selected type to AES256.
        licenseTypeSelected = LICENSE_TYPE.AES256;

        // Each accepted call starts a new request, so two calls made before the first answer
        // arrives send two requests.
        ampInstance.requestLicenseWithApiKey();
    }

    public void allowLicenseRecheck() {
        // Allow re-check the license the next time is requested
        instance.licenseRetrieved = false;
    }

    public static void flushLicense() {
        // After this, the next getInstance call builds a fresh manager with a new decryption
        // object and no API key.
        instance.aes256LicenseDecryption = null;
        instance.licenseRetrieved = false;
        instance.licenseRequested = false;
        instance.apiKey = null;
        instance = null;
    }

    public boolean isLicenseAllowingPlaybackUponFail() {

        boolean allow = false;

        // The decryption object is null only after flushLicense has cleared it, and in that case
        // the result is false.
        if(aes256LicenseDecryption != null) {
            allow = aes256LicenseDecryption.isAllowPlaybackUponFail();
        }

        if(allow)
            LogManager.log(AES256LicenseDecryption.API_KEY_TAG,"License was validated correctly before, no validation retries");
        else
            LogManager.error(AES256LicenseDecryption.API_KEY_TAG,"License validation is incomplete, AMP will try to validate the API key again");

        return allow;
    }

    public boolean isLicenseRetrieved() {
        if(licenseRetrieved) {
            LogManager.log(AES256LicenseDecryption.API_KEY_TAG,"License has been retrieved");
        } else {
            LogManager.error(AES256LicenseDecryption.API_KEY_TAG,"License hasn't been retrieved");
        }
        return licenseRetrieved;
    }

    public boolean isLicenseRequested() {
        if(licenseRequested) {
            LogManager.log(AES256LicenseDecryption.API_KEY_TAG,"License requested");
        } else {
            LogManager.error(AES256LicenseDecryption.API_KEY_TAG,"License NOT requested");
        }
        return licenseRequested;
    }

    public void setLicenseValidationListener(LicenseValidationListener licenseValidationListener) {
        this.licenseValidationListener = licenseValidationListener;

        // Registering after the license has arrived calls the listener at once, so a result that
        // came in earlier is not missed.
        if(licenseRetrieved) {
            licenseValidationListener.licenseValidated();
        }
    }

    public boolean isLicenseValid(Context context) {

        boolean licenseValid = false;

        // The result comes wholly from the AES256 decryption; the RSA path is not consulted here.
        if(aes256LicenseDecryption.isLicenseValid(context)) {
            licenseValid = true;
        }

        if(licenseValid)
            LogManager.log(AES256LicenseDecryption.API_KEY_TAG,"License is Valid!");

        return licenseValid;
    }

    public AES256LicenseDecryption getAes256LicenseDecryption() {
        return aes256LicenseDecryption;
    }

    public String getApiKey() {
        return apiKey;
    }
}
