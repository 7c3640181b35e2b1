/*
 * Tests small value types without the SDK set-up: OtpResponse parcelling, masking and countdown;
 * the enum lookups and their fallbacks; DialogSize; BitVector's bit operations; and whether
 * kotlinx coroutines finds ThreadExceptionHandler. Robolectric supplies Parcel and the
 * ActivityInfo constants.
 */
package vn.jalvania.sdk.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bitset.BitVector;
import exceptions.ThreadExceptionHandler;
import kotlinx.coroutines.internal.CoroutineExceptionHandlerImplKt;
import vn.jalvania.sdk.auth.entities.enums.DialogSize;
import vn.jalvania.sdk.auth.entities.enums.Environment;
import vn.jalvania.sdk.auth.entities.enums.Language;
import vn.jalvania.sdk.auth.entities.enums.OrientationMode;
import vn.jalvania.sdk.auth.entities.enums.OtpSendType;
import vn.jalvania.sdk.auth.entities.response.OtpResponse;

@RunWith(RobolectricTestRunner.class)
public class EntitiesTest {

    @Test
    public void otpResponseSurvivesAParcel() {
        OtpResponse response = new OtpResponse("sent");
        response.setSuccess(true);
        response.setOtpId("otp-1");
        response.setEmail("abcd@example.com");
        response.setExpireTime(60);
        response.setTimestamp(1234L);
        Parcel parcel = Parcel.obtain();
        response.writeToParcel(parcel, 0);
        // Rewinds the parcel; without this, reading would start after the written data.
        parcel.setDataPosition(0);
        OtpResponse copy = OtpResponse.CREATOR.createFromParcel(parcel);
        assertEquals("sent", copy.getMessage());
        assertTrue(copy.isSuccess());
        assertEquals("otp-1", copy.getOtpId());
        assertEquals("abcd@example.com", copy.getEmail());
        // The phone was never set, so it comes back null.
        assertNull(copy.getPhone());
        assertEquals(60, copy.getExpireTime());
        assertEquals(1234L, copy.getTimestamp());
    }

    @Test
    public void otpResponseMasksTheDestinationAndCountsDown() {
        OtpResponse response = new OtpResponse();
        assertNull(response.getMaskedDestination());
        response.setPhone("0912345678");
        // Ten digits keep the first three and the last two; five digits are too short to mask and
        // come back whole.
        assertEquals("091***78", response.getMaskedDestination());
        response.setPhone("12345");
        assertEquals("12345", response.getMaskedDestination());
        response.setEmail("abcd@example.com");
        // Once an email is set it is masked in place of the phone: a four-letter local part keeps
        // two letters, and a three-letter one is left whole.
        assertEquals("ab***@example.com", response.getMaskedDestination());
        response.setEmail("abc@example.com");
        assertEquals("abc@example.com", response.getMaskedDestination());
        assertTrue(response.isEmailDestination() && response.isPhoneDestination());

        // With no expiry set there is no limit, reported as Long.MAX_VALUE.
        assertEquals(Long.MAX_VALUE, response.getRemainingTime());
        response.setExpireTime(60);
        response.setTimestamp(System.currentTimeMillis() - 30_500);
        // A 60 s expiry with 30.5 s gone leaves 29.5 s, reported as 30; past the expiry the value
        // stops at 0 instead of going negative.
        assertEquals(30, response.getRemainingTime());
        response.setTimestamp(System.currentTimeMillis() - 61_000);
        assertEquals(0, response.getRemainingTime());
        assertFalse(response.isOtpValid());
    }

    @Test
    public void enumLookupsFallBack() {
        assertEquals(Language.VIETNAMESE, Language.fromCode("vi"));
        // Language codes match case-sensitively and fall back to English; orientation codes ignore
        // case and fall back to AUTO; OtpSendType has no fallback and returns null for an unknown
        // value.
        assertEquals(Language.ENGLISH, Language.fromCode("VI"));
        assertEquals(Language.ENGLISH, Language.fromCode(null));
        assertEquals(OrientationMode.PORTRAIT, OrientationMode.fromCode("Portrait"));
        assertEquals(OrientationMode.AUTO, OrientationMode.fromCode(null));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, OrientationMode.fromCode("landscape").getValue());
        assertEquals(OtpSendType.ZALO, OtpSendType.fromValue("ZALO"));
        assertNull(OtpSendType.fromValue("sms"));
        assertEquals("staging", Environment.STAGING.toString());
        DialogSize size = new DialogSize.Builder().percent(0.8f, 0.5f).dp(300, 200).build();
        assertEquals(0.8f, size.widthPercent, 0f);
        assertEquals(Integer.valueOf(200), size.heightDp);
    }

    @Test
    public void bitVectorAppendsXorsAndCopies() {
        BitVector bits = new BitVector();
        bits.appendBits(0b101, 3);
        bits.append(true);
        // toString starts with a space, then prints X for a set bit and a dot for a clear one;
        // appendBits adds the three low bits, highest first.
        assertEquals(" X.XX", bits.toString());
        bits.appendAll(bits);
        assertEquals(8, bits.getSize());
        assertEquals(" X.XXX.XX", bits.toString());
        byte[] out = new byte[2];
        // Copies one byte, starting at bit 0, into out[1]; the first bit becomes the high bit,
        // giving 1011 1011.
        bits.copyToBytes(0, out, 1, 1);
        assertEquals((byte) 0b10111011, out[1]);

        BitVector other = new BitVector();
        other.appendBits(0xFF, 8);
        // XOR with eight set bits inverts every bit.
        bits.xor(other);
        assertEquals(" .X...X..", bits.toString());
        assertTrue(bits.clone().equals(bits));
        other.append(false);
        // xor needs equal sizes (here 8 against 9), appendBits takes at most 32 bits, and nine
        // bits round up to two bytes.
        assertThrows(IllegalArgumentException.class, () -> bits.xor(other));
        assertThrows(IllegalArgumentException.class, () -> bits.appendBits(1, 33));
        assertEquals(2, other.getSizeInBytes());
    }

    @Test
    public void kotlinxFindsTheCoroutineExceptionHandler() {
        assertTrue(CoroutineExceptionHandlerImplKt.getPlatformExceptionHandlers().stream()
                .anyMatch(handler -> handler instanceof ThreadExceptionHandler));
        // Outside API 26-27 it passes nothing on.
        new ThreadExceptionHandler().handleException(kotlin.coroutines.EmptyCoroutineContext.INSTANCE, new RuntimeException());
    }
}
