/*
 * Robolectric tests of the sign-up flow and its crypto helpers. setUp fixes ANDROID_ID so that
 * installid, the SHA256 of it cut to 32 characters, is known. The VerifyActivity tests fill in the
 * name and number, call onClickGetStarted and answer the confirmation dialog. With the SMS gateway
 * process of StandIn.sms() running, they expect the code to be sent and OtpActivity opened;
 * without it, they expect a retry toast. The OtpActivity tests seed the preferences that
 * VerifyActivity would leave and check what a right or wrong code changes.
 */
package com.cyvibex.jukebx;

import static com.cyvibex.jukebx.StandIn.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;
import android.widget.EditText;

import com.cyvibex.jukebx.otp.CryptoLib;
import com.cyvibex.jukebx.otp.HOTP;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    private static final String DEVICE_ID = "9774d56d682e549c";
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, DEVICE_ID);
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("NativeStorage", Context.MODE_PRIVATE);
    }

    /**
     * Calls the click handler directly with a null view and returns the dialog it shows.
     */
    private static AlertDialog getStarted(VerifyActivity activity) {
        ((EditText) activity.findViewById(R.id.textName)).setText("Ann");
        ((EditText) activity.findViewById(R.id.textNumber)).setText("5551234");
        activity.onClickGetStarted(null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void okSendsTheCodeThroughTheGatewayAndOpensOtp() throws Exception {
        VerifyActivity activity = Robolectric.setupActivity(VerifyActivity.class);
        AlertDialog dialog = getStarted(activity);
        // The title joins the text and the number with no space between them.
        assertEquals("We will be verifying5551234...", shadowOf(dialog).getTitle().toString());
        // The gateway runs only inside this block; the failure test starts none, so its send has
        // nothing to reach.
        try (StandIn sms = StandIn.sms()) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            until(() -> shadowOf(activity).peekNextStartedActivity() != null);
            String hotp = prefs.getString("hotp", null);
            // The gateway prints each message it gets, and these lines are collected in output.
            // The message must hold the typed number with 91 in front, and the stored code.
            assertTrue(sms.output.contains("SMS to 915551234 from JookBX: Your OTP is " + hotp));
        }
        assertEquals(OtpActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        String id = prefs.getString("id", null);
        // The stored code is the HOTP of the stored id at counter 1, with six digits.
        assertEquals(new HOTP().gen(id, 1, 6), prefs.getString("hotp", null));
        assertEquals(CryptoLib.SHA256(DEVICE_ID, 32), prefs.getString("installid", null));
        assertEquals("Ann", prefs.getString("name", null));
    }

    @Test
    public void editOnlyClosesAndAFailedSendAsksToTryAgain() throws Exception {
        VerifyActivity activity = Robolectric.setupActivity(VerifyActivity.class);
        AlertDialog dialog = getStarted(activity);
        // Edit only closes the dialog; no code is generated or stored.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        until(() -> !dialog.isShowing());
        assertFalse(prefs.contains("hotp"));

        // No gateway process runs here, so sending fails and no activity is started.
        getStarted(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> "Please try again...".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    private OtpActivity otpFor(String typed) throws Exception {
        // The id is 16 ASCII characters, so its bytes can serve as the 16-byte AES IV.
        prefs.edit().putString("name", "Ann").putString("phone", "5551234")
                .putString("installid", CryptoLib.SHA256(DEVICE_ID, 32))
                .putString("id", "AbCdEfGh12345678").putString("hotp", "123456").commit();
        OtpActivity activity = Robolectric.setupActivity(OtpActivity.class);
        ((EditText) activity.findViewById(R.id.textOtp)).setText(typed);
        activity.onClickVerify(null);
        return activity;
    }

    @Test
    public void theRightCodeVerifiesAndSignsTheTrackingLog() throws Exception {
        OtpActivity activity = otpFor("123456");

        assertTrue(prefs.getBoolean("verified", false));
        // A right code removes the three keys that are used only during sign-up.
        assertFalse(prefs.contains("installid") || prefs.contains("id") || prefs.contains("hotp"));
        JsonObject log = new Gson().getAdapter(JsonObject.class).fromJson(prefs.getString("trackinglog", null));
        assertEquals("AbCdEfGh12345678", log.get("id").getAsString());
        assertEquals(CryptoLib.SHA256(DEVICE_ID, 32), log.get("installid").getAsString());
        String signature = log.get("signature").getAsString();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Decrypts with the settings CryptoLib.encrypt uses: installid's 32 bytes as the key and
        // the id's bytes as the IV.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(CryptoLib.SHA256(DEVICE_ID, 32).getBytes(), "AES"),
                new IvParameterSpec("AbCdEfGh12345678".getBytes()));
        String signed = new String(cipher.doFinal(Base64.decode(signature, Base64.DEFAULT)));
        // Compared as an exact string, so the spacing inside the signed text matters.
        assertEquals("{ \"name\":\"Ann\", \"phone\":\"5551234\", \"deviceid\":\"" + DEVICE_ID + "\", \"otp\":\"123456\"}", signed);
        assertEquals(WifiActivity_.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWrongCodeChangesNothing() throws Exception {
        OtpActivity activity = otpFor("654321");

        assertFalse(prefs.contains("verified") || prefs.contains("trackinglog"));
        assertEquals("123456", prefs.getString("hotp", null));
        assertNull(shadowOf(activity).peekNextStartedActivity());
        // A wrong code keeps the user on the OTP screen.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void hotpGivesTheRfc4226TestValues() throws Exception {
        String[] expected = {"755224", "287082", "359152", "969429", "338314",
                "254676", "287922", "162583", "399871", "520489"};
        for (int counter = 0; counter < expected.length; counter++) {
            // The secret is twenty ASCII digits, checked for counters 0 to 9.
            assertEquals(expected[counter], new HOTP().gen("12345678901234567890", counter, 6));
        }
    }

    @Test
    public void sha256IsCutHex() throws Exception {
        assertEquals("ba7816bf8f01cfea414140de5dae2223", CryptoLib.SHA256("abc", 32));
    }
}
