/*
 * Wraps SpadesApi so an app can drive it with two encrypted tokens. The referrer token supplies
 * the server URL and study id at construction. The activation token supplies the username,
 * password and participant code for each later call. Decryption or parsing failures are printed
 * and replaced by empty values instead of being thrown.
 */
package com.belvero.spades.sdk.android;

import com.belvero.spades.sdk.SpadesApi;
import com.belvero.spades.sdk.SpadesSensor;
import com.belvero.spades.sdk.enums.SpadesMetadataType;
import com.belvero.spades.sdk.utils.CryptoUtils;

import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONException;
import org.json.JSONObject;

public class SpadesAndroidApi extends SpadesApi {
	
	private String mStudyId;
	
	/**
	 * setSpadesServerUrl runs only after both keys are read, so a token missing studyId also
	 * leaves the URL empty, as passed to super.
	 */
	public SpadesAndroidApi(String referrerInfo) {
		super("");
		mStudyId = "";
		
		try {
			JSONObject referrerJson = decryptForJson(referrerInfo);
			String spadesServerUrl = referrerJson.getString("serverAddress");
			mStudyId = referrerJson.getString("studyId");
			super.setSpadesServerUrl(spadesServerUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a developer token as base64 of {"user":...,"studyId":<number>}. An empty or
	 * non-numeric mStudyId makes Long.parseLong throw; that is caught, and authenticate then gets
	 * an empty developer token plus whatever password was already read.
	 */
	public final void authenticateApp(String activationToken) {
		String developerToken = "";
		String password = "";
		
		try {
			JSONObject activationJson = decryptForJson(activationToken);
			String username = activationJson.getString("username");
			password = activationJson.getString("password");
			
			JSONObject devTokenJson = new JSONObject();
			devTokenJson.put("user", username);
			devTokenJson.put("studyId", Long.parseLong(mStudyId));
			String msgToEncode = devTokenJson.toString();
			developerToken = new String(Base64.encodeBase64(msgToEncode.getBytes("UTF-8")));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.authenticate(developerToken, password);
	}
	
	/**
	 * An unreadable token gives an empty participant code, which is passed on unchanged.
	 */
	public final void registerAppSensors(String activationToken, List<SpadesSensor> sensors) {
		String participantCode = getParticipantCodeFromJson(activationToken);
		super.registerSensors(participantCode, sensors);
	}
	
	public final void getSingleProtocol(String activationToken, long protocolId) {
		String participantCode = getParticipantCodeFromJson(activationToken);
		super.getProtocol(protocolId, SpadesMetadataType.PARTICIPANT_ID, participantCode);
	}
	
	/**
	 * Passes -1 as the protocol id for the request covering all protocols.
	 */
	public final void getAllProtocols(String activationToken) {
		getSingleProtocol(activationToken, -1);
	}
	
	private final JSONObject decryptForJson(String encrypted) throws Exception {
		// Uses its own copy of the pass phrase literal, which has to match AppReferrer.PASS_PHRASE
		// for its tokens to decrypt here.
		return new JSONObject(CryptoUtils.decrypt(encrypted, "<PASS_PHRASE_PLACEHOLDER>"));
	}
	
	private final String getParticipantCodeFromJson(String activationToken) {
		String participantCode = "";
		try {
			JSONObject activationJson = decryptForJson(activationToken);
			participantCode = activationJson.getString("participantId");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return participantCode;
	}
}
