/*
 * Checks the refusal paths of licence handling: with no licence type chosen, play() on the
 * container's player leaves no base player, and RSALicenseDecryption.isLicenseValid returns false
 * for empty and malformed texts while getCause() records a reason.
 */
package com.akamai.amp.license.manager;
import static org.junit.Assert.*;
import android.app.Application;
import org.junit.Test; import org.junit.runner.RunWith;
import android.app.Activity;
import com.akamai.amp.media.VideoPlayerContainer;
import com.akamai.amp.media.elements.MediaResource;
import org.robolectric.Robolectric; import org.robolectric.RobolectricTestRunner; import org.robolectric.RuntimeEnvironment; import org.robolectric.annotation.Config;
// No licence is made here: only texts that must be refused.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RSALicenseDecryptionTest {
  @Test public void noLicenceTypeRefusesPlayback() {
    // The licence selection is static and must still be NONE here; tests elsewhere in this
    // document that set it reset it when they finish.
    assertEquals(AMPLicenseManager.LICENSE_TYPE.NONE, AMPLicenseManager.licenseTypeSelected);
    VideoPlayerContainer container = new VideoPlayerContainer(Robolectric.buildActivity(Activity.class).setup().get());
    container.prepareResource("file:///stream.m3u8");
    container.getVideoPlayer().play(new MediaResource("file:///stream.m3u8", null), 0);
    // A null base player after play() shows that no playback engine was created for the resource.
    assertNull(container.getVideoPlayer().getAmpBasePlayer());
  }
  @Test public void emptyLicenceIsRefusedWithCause2() {
    RSALicenseDecryption rsa = new RSALicenseDecryption(RuntimeEnvironment.getApplication());
    assertFalse(rsa.isLicenseValid(""));
    assertEquals(2, rsa.getCause());
  }
  @Test public void malformedLicenceIsRefusedAndNotTakenForExpired() {
    // not Base64 at all; Base64 that the public key can't decrypt
    for (String text : new String[] {"not a licence!", "AAAAAAAA"}) {
      // A new instance for each text, so getCause() reflects only this text's check.
      RSALicenseDecryption rsa = new RSALicenseDecryption(RuntimeEnvironment.getApplication());
      assertFalse(rsa.isLicenseValid(text));
      // A cause of 0 is what the test name calls expired, so a malformed text must end with some
      // other cause.
      assertNotEquals(0, rsa.getCause());
    }
  }
}
