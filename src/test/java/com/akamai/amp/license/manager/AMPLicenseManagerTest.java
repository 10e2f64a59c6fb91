/*
 * Drives AMPLicenseManager's licence request by hand: every AsyncTask is held in the queued list,
 * and requestLicense pulls the queued LicenseGetTask out by reflection. Each test then feeds the
 * task's onPostExecute with the result of executeGet against a loopback address, or with a given
 * body. Each test counts calls to the validation listener and checks the manager's retrieved and
 * valid state afterwards, with flush() resetting the static manager after each test.
 */
package com.akamai.amp.license.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import com.akamai.amp.license.decryption.AES256JNCryptor;
import com.akamai.amp.license.decryption.CryptorException;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.cryptonode.jncryptor.InvalidHMACException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

// No key, token or licence is made here; the request to the licence host is never run: the test takes the
// LicenseGetTask the manager queued and lets it ask a loopback address instead.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AMPLicenseManagerTest {

  private final Context context = RuntimeEnvironment.getApplication();
  private final List<Runnable> queued = new ArrayList<>();
  /**
   * Number of times the validation listener has been called in the current test.
   */
  private int validations;

  @Before
  public void holdRequests() {
    // Every AsyncTask run is stored here instead of executed, so the request stays pending until a
    // test runs it.
    ShadowPausedAsyncTask.overrideExecutor(queued::add);
  }

  @After
  public void flush() {
    AMPLicenseManager.flushLicense();
    // the sandbox keeps statics between test classes: leave the gate as the app starts it
    AMPLicenseManager.licenseTypeSelected = AMPLicenseManager.LICENSE_TYPE.NONE;
  }

  private LicenseGetTask requestLicense() throws Exception {
    AMPLicenseManager.setApiKey("unknown-key");
    // Setting a key selects the AES256 licence type and marks the licence as requested.
    assertEquals(AMPLicenseManager.LICENSE_TYPE.AES256, AMPLicenseManager.licenseTypeSelected);
    assertTrue(AMPLicenseManager.getInstance().isLicenseRequested());
    AMPLicenseManager.getInstance().setLicenseValidationListener(() -> validations++);
    // The listener is not called on registration while the request is still pending.
    assertEquals(0, validations);
    Runnable future = queued.get(0);
    // The queued Runnable wraps the task; the field declared with type AsyncTask holds the
    // LicenseGetTask itself.
    for (Field field : future.getClass().getDeclaredFields()) {
      if (field.getType() == AsyncTask.class) {
        field.setAccessible(true);
        return (LicenseGetTask) field.get(future);
      }
    }
    throw new AssertionError("no task queued");
  }

  @Test
  public void answer403RefusesAndTellsListener() throws Exception {
    try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      // The thread answers every connection with 403 until the try block closes the server socket.
      new Thread(() -> answer403(server)).start();
      LicenseGetTask task = requestLicense();
      // executeGet runs the GET on the test thread, and its result goes to onPostExecute as the
      // framework would pass it.
      task.onPostExecute(task.executeGet("http://127.0.0.1:" + server.getLocalPort() + "/"));

      AMPLicenseManager manager = AMPLicenseManager.getInstance();
      assertEquals(1, validations);
      // A 403 counts as retrieved but leaves the licence invalid.
      assertTrue(manager.isLicenseRetrieved());
      assertFalse(manager.isLicenseValid(context));
      // the refusal stands: no new request with another key; a later listener hears it at once
      AMPLicenseManager.setApiKey("other-key");
      // Still the one queued task, so the new key started no second request.
      assertEquals(1, queued.size());
      manager.setLicenseValidationListener(() -> validations++);
      // The new listener is called at once with the known outcome, raising the count to 2.
      assertEquals(2, validations);
    }
  }

  @Test
  public void otherFailureAllowsPlaybackWhileValidationIncomplete() throws Exception {
    int closedPort;
    // Bound then closed, so connecting to this port is refused.
    try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      closedPort = probe.getLocalPort();
    }
    LicenseGetTask task = requestLicense();
    task.onPostExecute(task.executeGet("http://127.0.0.1:" + closedPort + "/"));

    assertEquals(1, validations);
    // A failed connection leaves validation incomplete, and isLicenseValid still returns true.
    assertTrue(AMPLicenseManager.getInstance().isLicenseValid(context));
  }

  @Test
  public void undecryptableTokenIsHandledWithoutCrash() throws Exception {
    LicenseGetTask task = requestLicense();
    // A body with a token field that does not decrypt to a licence.
    task.onPostExecute("{\"token\":\"AAAAAAAA\"}");

    AMPLicenseManager manager = AMPLicenseManager.getInstance();
    assertEquals(1, validations);
    // The failed decryption still leaves the licence valid, with an empty name and no package
    // names.
    assertTrue(manager.isLicenseValid(context));
    License license = manager.getAes256LicenseDecryption().getLicense();
    assertNull(license.name);
    assertTrue(license.packageNames.isEmpty());

    // AES256JNCryptor hands on to jncryptor: a wrong password fails its HMAC check
    byte[] v3 = new byte[82];
    v3[0] = 3;
    v3[1] = 1;
    try {
      new AES256JNCryptor().decryptData(v3, "wrong".toCharArray());
      // Reaching this line means decryptData did not throw, which fails the test.
      throw new AssertionError("decrypted");
    } catch (CryptorException e) {
      // The CryptorException carries jncryptor's exception as its cause.
      assertTrue(e.getCause() instanceof InvalidHMACException);
    }
  }

  private static void answer403(ServerSocket server) {
    try {
      // Serves connections one by one until accept throws once the test closes the server socket.
      while (true) {
        try (Socket socket = server.accept()) {
          BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
          // Skips the request line and headers up to the blank line; a client closing early makes
          // readLine return null, and the exception ends the loop as closing does.
          while (!in.readLine().isEmpty()) {
            // request line and headers
          }
          OutputStream out = socket.getOutputStream();
          // Content-Length 0 and Connection close let the client finish reading right after the
          // headers.
          out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.UTF_8));
          out.flush();
        }
      }
    } catch (Exception closed) {
      // server closed
    }
  }
}
