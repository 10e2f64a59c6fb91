package tv.belsario.api;

import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import tv.belsario.R;
import tv.belsario.devices.sessions.manager.SessionCleaner;
import tv.belsario.environment.DeviceInfo;
import tv.belsario.ui.DeviceUiManager;
import tv.belsario.ui.presentations.views.CastMenuHelper;
import tv.belsario.utils.Logger;

/**
 * Hosts the remote UI and handles deep links and cast notification taps.
 */
public class RemoteActivity extends AppCompatActivity
{

    // ************************************************************
    // Logger
    // ************************************************************

    private static final String TAG = RemoteActivity.class.getSimpleName();


    // ************************************************************
    // Intent constants
    // ************************************************************
    public final static String SOURCE_EXTRA = "tv.belsario.api.RemoteActivity.EXTRA_SOURCE";
    /**
     * A true value makes handlePendingTransaction run the controller's pending transaction once;
     * the extra is then removed from the intent.
     */
    public final static String PENDING_TRANSACTION_EXTRA = "tv.belsario.api.RemoteActivity.EXTRA_PENDING_TRANSACTION";
    private static final String DUPLICATE_LAUNCH_EXTRA = "tv.belsario.launcher.duplicate";

    private List<View> keyEventListeners = new ArrayList<>();

    /**
     * Set when onPause has already released resources on finishing, so onDestroy does not release
     * them a second time; onResume resets it.
     */
    private boolean isClearingPerformed = false;

    private void handlePendingTransaction() {
        Bundle bundleExtras = getIntent().getExtras();
        if (bundleExtras != null) {
            boolean pendingTransaction = bundleExtras.getBoolean(PENDING_TRANSACTION_EXTRA);
            if (pendingTransaction) {
                // a transaction was put on hold until this activity came to view; act upon it now
                DeviceUiManager.getActivityController().runPendingTransaction();

                // now remove this extra from the bundle so this does not get processed again
                getIntent().removeExtra(PENDING_TRANSACTION_EXTRA);
            }
        }
    }


    private boolean handleCastNotification(Intent intent) {

        Bundle bundleExtras = intent.getExtras();

        boolean handledCastNotificationTap = false;
        // Any intent with no extras or without SOURCE_EXTRA counts as a cast notification tap, so
        // this returns true for it.
        if (bundleExtras == null || !bundleExtras.containsKey(SOURCE_EXTRA)) {
            BelsarioContext.getInstance().handleCastNotificationTap(this);
            handledCastNotificationTap = true;
        }

        return handledCastNotificationTap;
    }

    /**
     * Handle the current intent as a deeplink or a cast notification tap, then mark it as seen.
     */
    private void handleNewIntent() {

        Intent intent = getIntent();
        Bundle bundleExtras = intent.getExtras();

        // Set at the end of handleNewIntent, so a later resume with the same intent skips deeplink
        // and notification handling.
        if (bundleExtras != null && bundleExtras.getBoolean(DUPLICATE_LAUNCH_EXTRA)) {
            Logger.d(TAG, "Saw duplicate intent");
            return;
        }
        if (handleDeepLink(intent)) {
            Logger.d(TAG, "Handling new intent as deeplink");
        } else if (handleCastNotification(intent)) {
            Logger.d(TAG, "Handling new intent as cast notification tap");
        }

        // Clearing the action keeps handleDeepLink from matching ACTION_VIEW on the intent again.
        intent.setAction("");
        intent.putExtra(DUPLICATE_LAUNCH_EXTRA, true);
    }

    private boolean handleDeepLink(Intent intent) {

        boolean handledDeeplink = false;
        String intentAction = intent.getAction();

        if (intentAction != null && intentAction.equalsIgnoreCase(Intent.ACTION_VIEW)) {

            Uri intentDataURI = intent.getData();

            if (intentDataURI != null) {

                // Only single-segment paths pass the check below. For example, "/abc" gives
                // segment "abc" and matches, while "/a/b" gives "b" and fails.
                String videoPathSegment = intentDataURI.getLastPathSegment();
                String intentDataURIHost = intentDataURI.getHost();
                String intentDataURIPath = intentDataURI.getPath();

                Logger.d(TAG, "From DeepLink: " + intentDataURI.toString()
                        + " host: " + intentDataURIHost + " path: " + intentDataURIPath + " video:" + videoPathSegment);

                // deeplink received does match
                if (!TextUtils.isEmpty(intentDataURIPath) && intentDataURIPath.equals("/" + videoPathSegment)) {

                    DeviceUiManager.getFlowManager().getDeepLinkHandler().handleDeepLink(videoPathSegment, this);

                    handledDeeplink = true;
                }
            }
        }

        return handledDeeplink;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Logger.v(TAG, "OnCreate");

        // apply the theme
        int themeId = BelsarioContext.getInstance().getThemeResourceId();

        // Zero means no theme is configured. The theme is set before setContentView so the layout
        // inflates with it.
        if (themeId != 0)
            setTheme(themeId);

        // set view
        setContentView(R.layout.vzb_activity_remote);

        // keep the layout unchanged when the soft keyboard is shown
        Window window = getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        // hide the action bar if it exists
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // tell the device ui manager that it needs to route the ui to this activity
        DeviceUiManager.getActivityController().attachActivity(this);

        // check for a pending transaction
        handlePendingTransaction();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // just have the menu helper handle this
        CastMenuHelper.populateMenu(this, menu);
        return true;
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        Logger.v(TAG, "OnDestroy - clearing things based on isClearingPerformed = " + isClearingPerformed);

        // Skipped when onPause already released everything, because the activity was finishing.
        if (!isClearingPerformed) {
            Logger.v(TAG, "onDestroy - do clear things here");
            /*
             * References to views...
             */
            keyEventListeners.clear();

            /*
             * Things that keep references to this activity...
             */

            // UI ...
            DeviceUiManager.getActivityController().detachActivity();

            // ... and sessions
            SessionCleaner.getInstance().release();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

        Logger.v(TAG, "OnNewIntent");

        // swap out the intent with this new one so that onResume always deals with the latest one
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (android.R.id.home == id || R.id.menu_item_dismiss == id) {
            // Home and dismiss both go through onBackPressed, so the controller decides what
            // closing means.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {

        super.onPause();

        Logger.v(TAG, "OnPause isFinishing = " + isFinishing() + " isClearingPerformed = " + isClearingPerformed);

        // no transition animation
        overridePendingTransition(0, 0);

        // Release here rather than in onDestroy, which can run much later, so the controller and
        // sessions drop this activity as soon as it is finishing.
        if (isFinishing()) {
            Logger.v(TAG, "onPause - the activity is finishing, do clear things here");

            /*
             * References to views...
             */
            keyEventListeners.clear();

            /*
             * Things that keep references to this activity...
             */

            // UI ...
            DeviceUiManager.getActivityController().detachActivity();

            // ... and sessions
            SessionCleaner.getInstance().release();

            isClearingPerformed = true;
        }
    }

    /**
     * super is not called, so back never finishes the activity by itself; the controller decides.
     */
    @Override
    public void onBackPressed() {

        // forward the gesture to the device ui manager
        DeviceUiManager.getActivityController().handleBackPressed();
    }


    @Override
    protected void onResume() {

        super.onResume();

        Logger.v(TAG, "OnResume");

        // take care of the orientation
        updateOrientation();

        // handle any possible deeplinks or a possible cast notification tap action
        handleNewIntent();

        // A resumed activity may need cleanup again when it next finishes.
        isClearingPerformed = false;
    }

    public void registerKeyEventListener(View view) {
        keyEventListeners.add(view);
    }

    public void unregisterKeyEventLister(View view) {
        keyEventListeners.remove(view);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;
        // Every registered view receives the event, even after an earlier one handled it.
        for (View view : keyEventListeners) {
            handled |= view.dispatchKeyEvent(event);
        }

        // The default dispatch runs only when no registered view handled the event.
        return handled || super.dispatchKeyEvent(event);
    }

    private void updateOrientation() {

        int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

        // Phones are locked to portrait. Tablets use sensor landscape only when configured, and
        // otherwise keep whatever orientation is set.
        if (DeviceInfo.isPhone(this))
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        else if (DeviceInfo.isTablet(this)) {

            // force a sensor landscape orientation only when the configuration enables it
            if (DeviceUiManager.getConfiguration().isSensorLandscapeEnabled())
                orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        }

        // No request is made when no rule applied, so the existing orientation stays.
        if (orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            setRequestedOrientation(orientation);
        }
    }
}
