/*
 * Turns an install referrer string into an encrypted referrer token, then exchanges that token,
 * together with a phone IMEI and a date of birth, for encrypted account credentials from a remote
 * server. verifyReferrer parses the utm pairs and base64-decodes utm_term. It checks the embedded
 * SHA-256 hash against the timestamp and study id, then encrypts the JSON parameters with
 * referrerTimestamp added. activateAppWithReferrer expects that output: it decrypts it, rebuilds a
 * hash from the same inputs and sends a GET to the server's /mobile/auth path. Failures come back
 * as SpadesAppReferrerResponse names rather than exceptions.
 */
package com.belvero.spades.sdk.android;

import com.belvero.spades.sdk.enums.SpadesAppReferrerResponse;
import com.belvero.spades.sdk.utils.CryptoUtils;
import com.belvero.spades.sdk.utils.GeneralUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONException;
import org.json.JSONObject;

public class AppReferrer {
	
	/**
	 * Key passed to CryptoUtils both when verifyReferrer encrypts a token and when
	 * activateAppWithReferrer decrypts it, so one value serves both directions.
	 */
	private final static String PASS_PHRASE = "<PASS_PHRASE_PLACEHOLDER>";

	/**
	 * Returns either the encrypted referrer JSON or a SpadesAppReferrerResponse name, so callers
	 * tell them apart by comparing with the enum strings. A null referrerString throws
	 * NullPointerException at the first replaceAll.
	 */
	public static String verifyReferrer(String referrerString) {
		String result = SpadesAppReferrerResponse.INVALID_REFERRER_INFO.toString();
		
		// Bring raw '=' and '&' to their encoded forms so the string is parsed one way only
		String checkedReferrerString = referrerString.replaceAll("=", "%3D");
		checkedReferrerString = checkedReferrerString.replaceAll("&", "%26");
		
		Map<String, String> utmMap = createHashMapFromReferrer(checkedReferrerString);
		String utmSource = utmMap.get("utm_source");
		// The source must be exactly SPADES; a missing or different source ends with
		// INVALID_REFERRER_SOURCE.
		if (utmSource != null && !utmSource.isEmpty() && utmSource.equals("SPADES")) {
			String utmTerm = utmMap.get("utm_term");
			if (utmTerm != null && !utmTerm.isEmpty()) {
				// The key/value split consumed the encoded '=' forms, so base64 padding inside the
				// term is restored here before decoding, e.g. 'YWI%3D' becomes 'YWI='.
				utmTerm = utmTerm.replaceAll("%3D", "=");
				
				// A decoding failure yields an empty string, which splits into one token and is
				// reported as INVALID_REFERRER_PARAMETERS.
				String decodedMsg = decodeBase64(utmTerm);
				
				// The message is formatted as <timestamp>|<hash>|<referrerParameters>
				String[] msgTokens = decodedMsg.split("\\|");
				if (msgTokens.length != 3) {
					return SpadesAppReferrerResponse.INVALID_REFERRER_PARAMETERS.toString();
				}
				
				String tsFromServer = msgTokens[0];
				String hash = msgTokens[1];
				String params = msgTokens[2];
				
				// If params is not JSON or lacks studyId, the hash is checked against an empty
				// study id.
				String studyId = "";
				try {
					JSONObject json = new JSONObject(params);
					studyId = json.getString("studyId");
				} catch (JSONException e) {
					// silently does nothing
				}
						
				// A hash mismatch leaves result as INVALID_REFERRER_INFO.
				if (hashMatches(hash, tsFromServer, studyId)) {
					// Removes '}' characters and re-closes the object with the timestamp field,
					// e.g. {"studyId":"7"} with timestamp 100 becomes
					// {"studyId":"7","referrerTimestamp":"100"}.
					String updatedParams = params.replace("}", "");
					updatedParams += ",\"referrerTimestamp\":\"" + tsFromServer + "\"" + "}";
					
					try {
						// If encryption throws, the trace is printed and INVALID_REFERRER_INFO is
						// returned.
						String encrypted = CryptoUtils.encrypt(updatedParams, PASS_PHRASE);
						result = encrypted;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				return SpadesAppReferrerResponse.INVALID_REFERRER_TERM.toString();
			}
		} else {
			return SpadesAppReferrerResponse.INVALID_REFERRER_SOURCE.toString();
		}
		
		return result;
	}
	
	/**
	 * The date is checked before the IMEI, so a bad date is reported even when the IMEI is also
	 * bad. An undecryptable token, or one lacking referrerTimestamp or serverAddress, returns
	 * INVALID_REFERRER_INFO without any network call.
	 */
	public static String activateAppWithReferrer(String referrerInfo, String phoneImei, String dateOfBirth) {
		
		String result = SpadesAppReferrerResponse.INVALID_REFERRER_INFO.toString();
		
		if (!GeneralUtils.isValidDate(dateOfBirth)) {
			return SpadesAppReferrerResponse.INVALID_DATE.toString();
		}
		
		if (!GeneralUtils.isValidImei(phoneImei)) {
			return SpadesAppReferrerResponse.INVALID_IMEI.toString();
		}
		
		String referrerTs = "";
		String serverUrl = "";
		String studyId = "";
		// Reads happen in order, so if only studyId is missing, the timestamp and URL are already
		// set and the request still goes out with an empty study id.
		try {
			JSONObject referrerJson = new JSONObject(CryptoUtils.decrypt(referrerInfo, PASS_PHRASE));
			referrerTs = referrerJson.getString("referrerTimestamp");
			serverUrl = referrerJson.getString("serverAddress");
			
			// Drop trailing '/'
			serverUrl = serverUrl.replaceAll("/$", "");
			
			studyId = referrerJson.getString("studyId");
		} catch (Exception e) {
			// Values stay empty and are checked below
		}
		
		if (!referrerTs.isEmpty() && !serverUrl.isEmpty()) {
			try {
				String currTs = String.valueOf(System.currentTimeMillis());
				
				JSONObject jsonParams = new JSONObject();
				jsonParams.put("phoneImei", phoneImei);
				jsonParams.put("dateOfBirth", dateOfBirth);
				jsonParams.put("studyId", studyId);
				
				MessageDigest md = MessageDigest.getInstance("SHA-256");
				// Same salted formula as hashMatches, built from the referrer timestamp rather
				// than the current time.
				String msgToHash = referrerTs + "<HASH_SALT_PLACEHOLDER>" + studyId;
				String hash = CryptoUtils.bytesToHex(md.digest(msgToHash.getBytes("UTF-8")));

				// Same three-part layout that verifyReferrer splits: current time, hash, JSON
				// parameters.
				String msgToEncode = currTs + "|" + hash + "|" + jsonParams.toString();
				String base64String = new String(Base64.encodeBase64(msgToEncode.getBytes("UTF-8")));

				// The trailing slash was removed above so this does not become '//mobile/auth'.
				String url = serverUrl + "/mobile/auth?message=" + base64String;
				
				URL myUrl = new URL(url);
				HttpURLConnection con = (HttpURLConnection) myUrl.openConnection();
				con.setRequestMethod("GET");
				con.setRequestProperty("User-Agent", "Mozilla/5.0");
				con.setRequestProperty("Content-type", "application/json");
				
				// getResponseCode performs the request; a connection failure surfaces as
				// IOException and maps to CONNECTION_FAILED.
				int responseCode = con.getResponseCode();
				if (responseCode == 200) {
					BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
					String inputLine = "";
					StringBuffer response = new StringBuffer();
 
					while ((inputLine = in.readLine()) != null) {
						response.append(inputLine);
					}
					
					in.close();
					
					JSONObject responseJson = new JSONObject(response.toString());
					String serverResult = responseJson.getString("result");
					// Any other result counts as success and must carry username, password and
					// participantId; a missing key throws JSONException and yields
					// CANNOT_CREATE_MESSAGE.
					if (serverResult.equals("WRONG_DOB")) {
						result = SpadesAppReferrerResponse.WRONG_DOB.toString();
					} else if (serverResult.equals("EXPIRED_INVITATION")) {
						result = SpadesAppReferrerResponse.EXPIRED_INVITATION.toString();
					} else if (serverResult.equals("INVALID_INVITATION")) {
						result = SpadesAppReferrerResponse.INVALID_INVITATION.toString();
					} else {
						String username = responseJson.getString("username");
						String password = responseJson.getString("password");
						String participantCode = responseJson.getString("participantId");
						
						if (!GeneralUtils.isValidString(username) || !GeneralUtils.isValidString(password) || !GeneralUtils.isValidString(participantCode)) {
							result = SpadesAppReferrerResponse.SERVER_RESPONSE_INDECIPHERABLE.toString();
						} else {
							// The whole response JSON, credentials included, becomes the returned
							// activation token.
							result = CryptoUtils.encrypt(responseJson.toString(), PASS_PHRASE);
						}
					}
				} else if (responseCode == 401 || responseCode == 403) {
					result = SpadesAppReferrerResponse.UNAUTHORIZED.toString();
				} else if (responseCode == 404 || responseCode == 500) {
					result = SpadesAppReferrerResponse.ENDPOINT_NOT_FOUND.toString();
				} else {
					result = SpadesAppReferrerResponse.SERVER_RESPONSE_ERROR.toString();
				}
				
				con.disconnect();
			} catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
				result = SpadesAppReferrerResponse.CRYPTO_ERROR.toString();
			} catch (JSONException e) {
				result = SpadesAppReferrerResponse.CANNOT_CREATE_MESSAGE.toString();
			} catch (MalformedURLException e) {
				result = SpadesAppReferrerResponse.INVALID_SERVER_URL.toString();
			} catch (IOException e) {
				result = SpadesAppReferrerResponse.CONNECTION_FAILED.toString();
			} catch (Exception e) {
				result = SpadesAppReferrerResponse.UNKNOWN_ERROR.toString();
				e.printStackTrace();
			}
		}
		
		return result;
	}

	/**
	 * Splits on the encoded '&' and cuts each piece at its first encoded '=', so
	 * 'utm_source%3DSPADES%26utm_term%3DYWI%3D' gives utm_source=SPADES and utm_term=YWI%3D.
	 * Pieces with no '%3D' are dropped, and a repeated key keeps its last value.
	 */
	private static Map<String, String> createHashMapFromReferrer(
			String referrer) {
		final Map<String, String> retMap = new HashMap<>();

		// Parsing properties from the referrer string
		final String[] utms = referrer.split("%26");
		final List<String> utmList = new ArrayList<>(Arrays.asList(utms));
		for (String utm : utmList) {
			final int indexOfEqualSign = utm.indexOf("%3D");
			if (indexOfEqualSign > -1) {
				final String key = utm.substring(0, indexOfEqualSign);
				// Adding 3 skips the three characters of '%3D'.
				final String value = utm.substring(indexOfEqualSign + 3,
						utm.length());
				retMap.put(key, value);
			}
		}

		return retMap;
	}
	
	/**
	 * Hex SHA-256 of timestamp, salt and study id, compared with the supplied hash by
	 * case-sensitive String.equals; a digest error returns false.
	 */
	private static boolean hashMatches(String serverHash, String timestamp, String studyId) {
		boolean retVal = false;
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			String msgToHash = timestamp + "<HASH_SALT_PLACEHOLDER>" + studyId;
			String localHash = CryptoUtils.bytesToHex(md.digest(msgToHash.getBytes("UTF-8")));
			
			if (localHash.equals(serverHash)) {
				retVal = true;
			}
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return retVal;
	}
	
	/**
	 * Returns the decoded bytes as UTF-8 text, or an empty string if UTF-8 is unsupported;
	 * commons-codec skips characters outside the base64 alphabet instead of throwing.
	 */
	private static String decodeBase64(String base64String) {
		String ret = "";
		
		try {
			byte[] decodedBase64 = Base64.decodeBase64(base64String.getBytes("UTF-8"));
			String decodedBase64String = new String(decodedBase64, "UTF-8");
			ret = decodedBase64String;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
}
