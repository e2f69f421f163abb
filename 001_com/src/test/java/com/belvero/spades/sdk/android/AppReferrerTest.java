/*
 * Builds referrer strings in the form AppReferrer expects and checks its verification and
 * activation results, then the SpadesAndroidApi calls made with the activation token.
 * verifyReferrer turns a referrer into an info string. Activation needs that string, and
 * SpadesAndroidApi is built from it, so the happy path runs verify, then activate, then the API
 * calls.
 */
package com.belvero.spades.sdk.android;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.belvero.spades.sdk.SpadesApiGetProtocolListener;
import com.belvero.spades.sdk.SpadesApiLoginListener;
import com.belvero.spades.sdk.SpadesApiRegisterSensorsListener;
import com.belvero.spades.sdk.SpadesSensor;
import com.belvero.spades.sdk.StandInFixture;
import com.belvero.spades.sdk.enums.SpadesAppReferrerResponse;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** App activation by referrer and the Android API built from it, against the stand-in. */
class AppReferrerTest {
    /**
     * Passes the Luhn check in GeneralUtils: doubling every second digit from the right,
     * subtracting 9 from results above 9 and summing gives 60.
     */
    static final String VALID_IMEI = "490154203237518";

    /** The referrer the SPADES server issues for the invitation with this timestamp. */
    static String referrer(String source, String referrerTimestamp) throws Exception {
        // The hash is the hex SHA-256 of the timestamp, a fixed salt string and the study id 1,
        // joined with no separators. A term whose hash does not match is expected to fail.
        String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
                .digest((referrerTimestamp + "<HASH_SALT_PLACEHOLDER>" + "1").getBytes(StandardCharsets.UTF_8)));
        // params carries the study id and the local server address that SpadesAndroidApi will
        // contact.
        String params = new JSONObject().put("studyId", "1").put("serverAddress", StandInFixture.spadesUrl() + "/").toString();
        // The term is Base64 of timestamp|hash|params.
        String term = Base64.getEncoder().encodeToString((referrerTimestamp + "|" + hash + "|" + params)
                .getBytes(StandardCharsets.UTF_8));
        return "utm_source=" + source + "&utm_medium=invite&utm_term=" + term;
    }

    @Test
    void activateAppThenUseTheAndroidApi() throws Exception {
        // A successful verify returns info for activation rather than an error name.
        String referrerInfo = AppReferrer.verifyReferrer(referrer("SPADES", "1765000000000"));
        String activationToken = AppReferrer.activateAppWithReferrer(referrerInfo, VALID_IMEI, "1990-05-17");
        // Success is any string that is not a SpadesAppReferrerResponse name, so the token is
        // compared against every constant.
        for (SpadesAppReferrerResponse error : SpadesAppReferrerResponse.values()) {
            assertFalse(activationToken.equals(error.name()), activationToken);
        }

        List<String> results = new ArrayList<>();
        SpadesAndroidApi api = new SpadesAndroidApi(referrerInfo);
        api.registerTaskListener((SpadesApiLoginListener) r -> results.add(r));
        api.registerTaskListener((SpadesApiRegisterSensorsListener) r -> results.add(r));
        api.registerTaskListener((SpadesApiGetProtocolListener) r -> results.add(r));
        api.authenticateApp(activationToken);
        api.registerAppSensors(activationToken, List.of(new SpadesSensor("APPWATCH1", "AndroidWear", "Watch")));
        api.getSingleProtocol(activationToken, 1);
        api.getAllProtocols(activationToken);

        // All listeners share one list, so results arrive in call order: login, sensors, one
        // protocol object, then an array of both protocols.
        assertEquals(List.of("SUCCESS", "SUCCESS"), results.subList(0, 2));
        assertEquals(1, new JSONObject(results.get(2)).getInt("id"));
        assertEquals(2, new JSONArray(results.get(3)).length());
    }

    @Test
    void referrerErrors() throws Exception {
        // Each case fails at a different step: wrong source, missing term, a term whose contents
        // do not parse as parameters, then a well-formed term with a wrong hash.
        assertEquals("INVALID_REFERRER_SOURCE", AppReferrer.verifyReferrer(referrer("OTHER", "1765000000000")));
        assertEquals("INVALID_REFERRER_TERM", AppReferrer.verifyReferrer("utm_source=SPADES"));
        assertEquals("INVALID_REFERRER_PARAMETERS", AppReferrer.verifyReferrer("utm_source=SPADES&utm_term=YWJj"));
        // Replaces the real term with one whose hash does not match its timestamp.
        String forged = referrer("SPADES", "1765000000000").replaceAll("utm_term=.*", "utm_term=")
                + Base64.getEncoder().encodeToString("1|0000|{\"studyId\":\"1\"}".getBytes(StandardCharsets.UTF_8));
        assertEquals("INVALID_REFERRER_INFO", AppReferrer.verifyReferrer(forged));
    }

    @Test
    void activationErrors() throws Exception {
        String referrerInfo = AppReferrer.verifyReferrer(referrer("SPADES", "1765000000000"));
        // A calendar date that does not exist fails the strict yyyy-MM-dd check.
        assertEquals("INVALID_DATE", AppReferrer.activateAppWithReferrer(referrerInfo, VALID_IMEI, "1990-02-30"));
        // The same IMEI with its last digit changed to 9; the Luhn sum becomes 61.
        assertEquals("INVALID_IMEI", AppReferrer.activateAppWithReferrer(referrerInfo, "490154203237519", "1990-05-17"));
        // A real date that is not the invited person's date of birth.
        assertEquals("WRONG_DOB", AppReferrer.activateAppWithReferrer(referrerInfo, VALID_IMEI, "1990-05-18"));
        // Another Luhn-valid IMEI (sum 50) with the right date of birth is expected to give
        // INVALID_INVITATION.
        assertEquals("INVALID_INVITATION", AppReferrer.activateAppWithReferrer(referrerInfo, "352099001761481", "1990-05-17"));
        // A referrer whose timestamp differs by one, paired with another IMEI and date of birth,
        // is expected to give EXPIRED_INVITATION.
        assertEquals("EXPIRED_INVITATION", AppReferrer.activateAppWithReferrer(
                AppReferrer.verifyReferrer(referrer("SPADES", "1765000000001")), "356938035643809", "1985-01-02"));
        // A referrer built with timestamp 1 is expected to give UNAUTHORIZED.
        assertEquals("UNAUTHORIZED", AppReferrer.activateAppWithReferrer(
                AppReferrer.verifyReferrer(referrer("SPADES", "1")), VALID_IMEI, "1990-05-17"));
        // Info that did not come from verifyReferrer is rejected.
        assertEquals("INVALID_REFERRER_INFO", AppReferrer.activateAppWithReferrer("not encrypted", VALID_IMEI, "1990-05-17"));
    }
}
