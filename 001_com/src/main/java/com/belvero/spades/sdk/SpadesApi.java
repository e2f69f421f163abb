/*
 * Signs in to a SPADES server and then runs device, protocol, upload, file status and sensor
 * registration requests for that session, reporting each outcome as a string to the listener
 * registered for that kind of operation. authenticate must succeed first, because it stores the
 * access token, study id and authenticated flag that every other call checks and sends. Helper
 * classes return either a known error name or a JSON body. Error names are matched
 * case-insensitively against enum names and forwarded as they are, while JSON bodies are parsed
 * here into a single result name. Uploads first fetch cloud storage settings over HTTP and pass
 * them, with the upload listener, to SpadesUpload.
 */
package com.belvero.spades.sdk;

import org.apache.http.client.HttpResponseException;

import com.belvero.spades.sdk.enums.SpadesFileStatusResponse;
import com.belvero.spades.sdk.enums.SpadesLoginResponse;
import com.belvero.spades.sdk.enums.SpadesMetadataType;
import com.belvero.spades.sdk.enums.SpadesRegisterSensorsResponse;
import com.belvero.spades.sdk.enums.SpadesUploadResponse;
import com.belvero.spades.sdk.enums.SpadesUploadType;
import com.belvero.spades.sdk.utils.GeneralUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpadesApi
{
    private static final String LOG_HEADER = "[SPADES API] ";

    // data members
    private boolean             mIsAuthenticated = false;
    /**
     * Stored without a trailing slash so that paths starting with "/api/" can be appended
     * directly.
     */
    private String              mSpadesServerUrl = "";
    /**
     * Set only from the "access_token" field of a login reply, and sent with every later request.
     */
    private String              mSpadesAccessToken = "";
    /**
     * Stays -1 until authenticate decodes a token. It is then sent with protocol, upload, file
     * status and sensor requests and compared against sensor records.
     */
    private long                mSpadesStudyId = -1;
    /**
     * Stays null until the first successful lookup in upload, and is replaced by setAwsInfo on
     * each upload call.
     */
    private AwsInfo             mAwsInfo = null;

    // callback listeners
    private SpadesApiLoginListener mLoginListener = null;
    private SpadesApiRegisterDeviceListener mRegisterDeviceListener = null;
    private SpadesApiGetDeviceConfigurationListener mGetDeviceConfigurationListener = null;
    /**
     * SpadesUpload receives this reference when upload constructs it, so the listener must be
     * registered before upload is called.
     */
    private SpadesApiFileUploadListener mFileUploadListener = null;
    private SpadesApiCheckFileStatusListener mCheckFileStatusListener = null;
    private SpadesApiRegisterSensorsListener mRegisterSensorsListener = null;
    private SpadesApiGetProtocolListener mGetProtocolListener = null;

    // public methods
    public SpadesApi(String spadesServerUrl)
    {
        // The constructor only normalizes the URL; no request is sent until authenticate is
        // called.
        setSpadesServerUrl(spadesServerUrl);
    }

    protected void setSpadesServerUrl(String spadesServerUrl)
    {
        this.mSpadesServerUrl = spadesServerUrl;

        // clean up server url (remove last '/')
        if(mSpadesServerUrl.endsWith("/"))
        {
            mSpadesServerUrl = mSpadesServerUrl.substring(0, mSpadesServerUrl.lastIndexOf("/"));
        }
    }

    /**
     * Checks the interfaces in the order below and stores the listener only in the first slot it
     * matches, so a listener that implements several of these interfaces gets just one slot. Each
     * slot holds one listener, so a new registration replaces the old one of the same kind.
     * Listeners of any other type are ignored.
     */
    public final void registerTaskListener(SpadesApiTaskListener listener)
    {
        if(listener instanceof SpadesApiLoginListener)
        {
            registerLoginListener((SpadesApiLoginListener) listener);
        }
        else if(listener instanceof SpadesApiRegisterDeviceListener)
        {
            registerRegisterDeviceListener((SpadesApiRegisterDeviceListener) listener);
        }
        else if(listener instanceof SpadesApiGetDeviceConfigurationListener)
        {
            registerGetDeviceConfigurationListener((SpadesApiGetDeviceConfigurationListener) listener);
        }
        else if(listener instanceof SpadesApiFileUploadListener)
        {
            registerFileUploadListener((SpadesApiFileUploadListener) listener);
        }
        else if(listener instanceof SpadesApiCheckFileStatusListener)
        {
            registerCheckFileStatusListener((SpadesApiCheckFileStatusListener) listener);
        }
        else if(listener instanceof SpadesApiRegisterSensorsListener)
        {
            registerRegisterSensorsListener((SpadesApiRegisterSensorsListener) listener);
        }
        else if(listener instanceof SpadesApiGetProtocolListener)
        {
            registerGetProtocolListener((SpadesApiGetProtocolListener) listener);
        }
    }

    /**
     * Uses the same type order as registerTaskListener. The matching slot is set to null without
     * comparing the argument to the stored listener.
     */
    public final void removeTaskListener(SpadesApiTaskListener listener)
    {
        if(listener instanceof SpadesApiLoginListener)
        {
            removeLoginListener((SpadesApiLoginListener) listener);
        }
        else if(listener instanceof SpadesApiRegisterDeviceListener)
        {
            removeRegisterDeviceListener((SpadesApiRegisterDeviceListener) listener);
        }
        else if(listener instanceof SpadesApiGetDeviceConfigurationListener)
        {
            removeGetDeviceConfigurationListener((SpadesApiGetDeviceConfigurationListener) listener);
        }
        else if(listener instanceof SpadesApiFileUploadListener)
        {
            removeFileUploadListener((SpadesApiFileUploadListener) listener);
        }
        else if(listener instanceof SpadesApiCheckFileStatusListener)
        {
            removeCheckFileStatusListener((SpadesApiCheckFileStatusListener) listener);
        }
        else if(listener instanceof SpadesApiRegisterSensorsListener)
        {
            removeRegisterSensorsListener((SpadesApiRegisterSensorsListener) listener);
        }
        else if(listener instanceof SpadesApiGetProtocolListener)
        {
            removeGetProtocolListener((SpadesApiGetProtocolListener) listener);
        }
    }

    // spades api calls
    public final void authenticate(String developerToken, String password)
    {
        // check if already authenticated or not
        if(mIsAuthenticated)
        {
            // The flag is never cleared in this class, so once authenticate succeeds, later calls
            // only report ALREADY_AUTHENTICATED.
            notifyLoginTaskListener(SpadesLoginResponse.ALREADY_AUTHENTICATED.toString());
            return;
        }

        // check for invalid server url
        if(mSpadesServerUrl.isEmpty())
        {
            // An empty URL is reported before any decoding or network request is attempted.
            notifyLoginTaskListener(SpadesLoginResponse.UNKNOWN_SERVER_ERROR.toString());
            return;
        }

        // check for valid credentials
        if(developerToken.isEmpty() || password.isEmpty())
        {
            // Both arguments are dereferenced here, so callers must pass non-null strings.
            notifyLoginTaskListener(SpadesLoginResponse.EMPTY_CREDENTIALS_ERROR.toString());
            return;
        }

        // parse credentials
        String username = "";
        // -1 means "not parsed". The token check below rejects any negative id.
        long studyId = -1;

        // The developer token is Base64 text whose UTF-8 form is a JSON object. For example,
        // decoded text {"user":"u1","studyId":12} gives username "u1" and studyId 12. Decoded text
        // {"user":"u1"} sets username, then throws on studyId, which stays -1.
        try
        {
            String decodedString = StringUtils.newStringUtf8(Base64.decodeBase64(developerToken.getBytes()));
            JSONObject json = new JSONObject(decodedString);
            username = json.getString("user");
            studyId = json.getLong("studyId");
        }
        catch (ArrayIndexOutOfBoundsException | IllegalArgumentException | JSONException ex)
        {
            // do nothing
        }

        // check for valid token
        if(username.isEmpty() || studyId < 0)
        {
            // Reached when the token fails to decode or parse, because the catch keeps the
            // defaults, and also when user is empty or studyId is negative.
            notifyLoginTaskListener(SpadesLoginResponse.INVALID_TOKEN.toString());
            return;
        }

        // save study id
        mSpadesStudyId = studyId;

        // look up user
        String loginResult;
        // The study id has already been stored at this point, so it stays set even if the login
        // below fails.
        System.out.println(LOG_HEADER + "Looking up user...");
        SpadesLoginParams loginParams = new SpadesLoginParams(username, password);
        SpadesAuthentication auth = new SpadesAuthentication(mSpadesServerUrl);
        // login returns either a SpadesLoginResponse name or the server's body. The branches below
        // separate the two by name matching.
        loginResult = auth.login(loginParams);

        // check result
        if(!GeneralUtils.isValidString(loginResult))
        {
            // communication error
            notifyLoginTaskListener(SpadesLoginResponse.UNKNOWN_ERROR.toString());
            return;
        }
        else if(loginResult.compareToIgnoreCase(SpadesLoginResponse.CONNECTION_FAILED.toString()) == 0 ||
                loginResult.compareToIgnoreCase(SpadesLoginResponse.SERVER_RESPONSE_ERROR.toString()) == 0 ||
                loginResult.compareToIgnoreCase(SpadesLoginResponse.UNAUTHORIZED_USER.toString()) == 0 ||
                loginResult.compareToIgnoreCase(SpadesLoginResponse.UNKNOWN_ERROR.toString()) == 0 ||
                loginResult.compareToIgnoreCase(SpadesLoginResponse.UNKNOWN_SERVER_ERROR.toString()) == 0 ||
                loginResult.compareToIgnoreCase(SpadesLoginResponse.HTTP_ERROR.toString()) == 0)
        {
            // Known error names are forwarded in the form login returned them.
            notifyLoginTaskListener(loginResult);
            return;
        }
        else if(!setSpadesAccessToken(loginResult))
        {
            //invalid credentials
            notifyLoginTaskListener(SpadesLoginResponse.CREDENTIALS_ERROR.toString());
            // Any other string is treated as JSON. If it is not JSON or has no "access_token", the
            // result is a credentials error and the flag stays false.
            return;
        }
        else
        {
            // succesful case
            mIsAuthenticated = true;
            // This is the only place the flag is set, and it happens only after
            // setSpadesAccessToken has stored the token.
            notifyLoginTaskListener(SpadesLoginResponse.SUCCESS.toString());
            return;
        }
    }

    /**
     * Sends the serial number and push key with the stored token. A JSON reply counts as success
     * only if verifyRegisterResult finds both values echoed back.
     */
    public final void registerDevice(String deviceSerialNumber, String pushNotificationKey)
    {
        String registerDeviceResult;
        if(!isAuthenticated())
        {
            // A missing session is reported with the login enum's CREDENTIALS_ERROR name.
            notifyRegisterDeviceTaskListener(SpadesLoginResponse.CREDENTIALS_ERROR.toString());
            return;
        }

        System.out.println(LOG_HEADER + "Registering device...");
        SpadesDevice device = new SpadesDevice(mSpadesServerUrl);
        registerDeviceResult = device.register(deviceSerialNumber, pushNotificationKey, mSpadesAccessToken);

        if(!GeneralUtils.isValidString(registerDeviceResult))
        {
            // communication error
            notifyRegisterDeviceTaskListener(SpadesLoginResponse.UNKNOWN_ERROR.toString());
            return;
        }
        else if(registerDeviceResult.compareToIgnoreCase(SpadesLoginResponse.CONNECTION_FAILED.toString()) == 0 ||
                registerDeviceResult.compareToIgnoreCase(SpadesLoginResponse.CREDENTIALS_ERROR.toString()) == 0 ||
                registerDeviceResult.compareToIgnoreCase(SpadesLoginResponse.SERVER_RESPONSE_ERROR.toString()) == 0 ||
                registerDeviceResult.compareToIgnoreCase(SpadesLoginResponse.UNAUTHORIZED_USER.toString()) == 0 ||
                registerDeviceResult.compareToIgnoreCase(SpadesLoginResponse.UNKNOWN_ERROR.toString()) == 0 ||
                registerDeviceResult.compareToIgnoreCase(SpadesLoginResponse.UNKNOWN_SERVER_ERROR.toString()) == 0 ||
                registerDeviceResult.compareToIgnoreCase(SpadesLoginResponse.DEVICE_NOT_REGISTERED.toString()) == 0)
        {
            // DEVICE_NOT_REGISTERED is on this list, so it reaches the listener by name rather
            // than as SERVER_RESPONSE_ERROR.
            notifyRegisterDeviceTaskListener(registerDeviceResult);
            return;
        }
        else if(verifyRegisterResult(deviceSerialNumber, pushNotificationKey, registerDeviceResult))
        {
            notifyRegisterDeviceTaskListener(SpadesLoginResponse.SUCCESS.toString());
            return;
        }
        else
        {
            // Covers replies that parse but do not echo the request, and replies that do not parse
            // at all.
            notifyRegisterDeviceTaskListener(SpadesLoginResponse.SERVER_RESPONSE_ERROR.toString());
            return;
        }
    }

    /**
     * Filters no error names: any result that passes isValidString, whether an error name or JSON,
     * goes to the listener unchanged, so the listener must tell them apart.
     */
    public final void getDeviceConfiguration(String deviceSerialNumber)
    {
        String getDeviceConfigurationResult;
        if(!isAuthenticated())
        {
            notifyGetDeviceConfigurationListener(SpadesLoginResponse.CREDENTIALS_ERROR.toString());
            return;
        }

        System.out.println(LOG_HEADER + "Getting device configuration...");
        SpadesDevice device = new SpadesDevice(mSpadesServerUrl);
        getDeviceConfigurationResult = device.getConfiguration(deviceSerialNumber, mSpadesAccessToken);

        if(!GeneralUtils.isValidString(getDeviceConfigurationResult))
        {
            // communication error
            notifyGetDeviceConfigurationListener(SpadesLoginResponse.UNKNOWN_ERROR.toString());
            return;
        }
        else
        {
            notifyGetDeviceConfigurationListener(getDeviceConfigurationResult);
            return;
        }
    }

    /**
     * Uses the stored study id and passes metadataType and metadata to SpadesDevice unchecked. As
     * in getDeviceConfiguration, any valid result string is forwarded unfiltered.
     */
    public final void getProtocol(long protocolId, SpadesMetadataType metadataType, String metadata)
    {
        String getProtocolResult;
        if(!isAuthenticated())
        {
            notifyGetProtocolTaskListener(SpadesLoginResponse.CREDENTIALS_ERROR.toString());
            return;
        }

        // Ids of -1 and above pass this check. For example, -2 is rejected here and no request is
        // sent.
        if(protocolId < -1)
        {
            // This result is a literal string, not an enum name.
            notifyGetProtocolTaskListener("INVALID_PROTOCOL_ID");
            return;
        }

        System.out.println(LOG_HEADER + "Getting protocol with ID " + protocolId + "...");
        SpadesDevice device = new SpadesDevice(mSpadesServerUrl);
        getProtocolResult = device.getProtocol(mSpadesStudyId, mSpadesAccessToken, protocolId, metadataType, metadata);

        if(!GeneralUtils.isValidString(getProtocolResult))
        {
            // communication error
            notifyGetProtocolTaskListener(SpadesLoginResponse.UNKNOWN_ERROR.toString());
            return;
        }
        else
        {
            notifyGetProtocolTaskListener(getProtocolResult);
            return;
        }
    }

    /**
     * Passes an empty participant id, which only the MHEALTH_FILE case uses.
     */
    public final void upload(SpadesUploadType uploadType, String fileAbsolutePath)
    {
        upload(uploadType, fileAbsolutePath, "");
    }

    /**
     * Each call fetches the cloud storage settings again before uploading. Failures up to that
     * point are reported with the file path and an empty file id. Once SpadesUpload takes over,
     * this method reports nothing more.
     */
    public final void upload(SpadesUploadType uploadType, String fileAbsolutePath, String participantId)
    {
        String awsInfoResult;
        if(!isAuthenticated())
        {
            notifyUploadTaskListener(SpadesUploadResponse.CREDENTIALS_ERROR.toString(), fileAbsolutePath, "");
            return;
        }

        System.out.println(LOG_HEADER + "Looking up Amazon services...");
        // fetchAwsInfo returns either an error name or the JSON body, and the branches below
        // separate them.
        awsInfoResult = fetchAwsInfo(mSpadesAccessToken);

        if(!GeneralUtils.isValidString(awsInfoResult))
        {
            // communication error
            notifyUploadTaskListener(SpadesUploadResponse.UNKNOWN_ERROR.toString(), fileAbsolutePath, "");
            return;
        }
        else if(awsInfoResult.compareToIgnoreCase(SpadesUploadResponse.CONNECTION_FAILED.toString()) == 0 ||
                awsInfoResult.compareToIgnoreCase(SpadesUploadResponse.SERVER_RESPONSE_ERROR.toString()) == 0 ||
                awsInfoResult.compareToIgnoreCase(SpadesUploadResponse.UNAUTHORIZED_USER.toString()) == 0 ||
                awsInfoResult.compareToIgnoreCase(SpadesUploadResponse.UNKNOWN_ERROR.toString()) == 0 ||
                awsInfoResult.compareToIgnoreCase(SpadesUploadResponse.UNKNOWN_SERVER_ERROR.toString()) == 0 ||
                awsInfoResult.compareToIgnoreCase(SpadesUploadResponse.CREDENTIALS_ERROR.toString()) == 0 ||
                awsInfoResult.compareToIgnoreCase(SpadesUploadResponse.STUDY_NOT_EXIST.toString()) == 0)
        {
            // STUDY_NOT_EXIST is what fetchAwsInfo returns for 404 and 500 responses.
            notifyUploadTaskListener(awsInfoResult, fileAbsolutePath, "");
            return;
        }
        else if(!setAwsInfo(awsInfoResult))
        {
            // A body missing any of the expected "awsWebServices" fields is reported as a server
            // response error.
            notifyUploadTaskListener(SpadesUploadResponse.SERVER_RESPONSE_ERROR.toString(), fileAbsolutePath, "");
            return;
        }

        // start upload process
        System.out.println(LOG_HEADER + "Uploading file(s)...");
        File file = new File(fileAbsolutePath);
        // The listener reference is read at this point, so registering a different upload listener
        // afterwards does not change the one this SpadesUpload holds.
        SpadesUpload su = new SpadesUpload(mAwsInfo, mFileUploadListener);
        
        // Upload types not listed fall through to default, which uploads nothing and does not
        // notify the listener.
        switch (uploadType)
        {
			
        case MHEALTH_DIRECTORY:
			// Directory and zip uploads take only the study id; participantId is not passed to
			// them.
			su.uploadMHealthDirectory(file, mSpadesStudyId);
			break;
        case MHEALTH_FILE:
			su.uploadFile(file, mSpadesStudyId, participantId);
			break;
        case MHEALTH_ZIP:
			su.uploadMHealthZip(file, mSpadesStudyId);
        
        	break;
        default:
            break;
        }
        
    }

    /**
     * Turns the server's reply for one file id into a SpadesFileStatusResponse name. The id is
     * passed back with every result so callers can match replies to requests.
     */
    public final void checkFileStatus(String fileGuid)
    {
        String checkStatusResult;
        if(!isAuthenticated())
        {
            notifyCheckFileStatusTaskListener(SpadesFileStatusResponse.CREDENTIALS_ERROR.toString(), fileGuid);
            return;
        }

        // An empty id is rejected before any request is sent.
        if(fileGuid.isEmpty())
        {
            notifyCheckFileStatusTaskListener(SpadesFileStatusResponse.INVALID_GUID.toString(), fileGuid);
            return;
        }

        System.out.println(LOG_HEADER + "Checking file status for " + fileGuid + "...");
        SpadesFile file = new SpadesFile(mSpadesServerUrl);
        checkStatusResult = file.checkFileStatus(mSpadesStudyId, fileGuid, mSpadesAccessToken);

        if(!GeneralUtils.isValidString(checkStatusResult))
        {
            // communication error
            notifyCheckFileStatusTaskListener(SpadesFileStatusResponse.UNKNOWN_ERROR.toString(), fileGuid);
            return;
        }
        else if(checkStatusResult.compareToIgnoreCase(SpadesFileStatusResponse.CONNECTION_FAILED.toString()) == 0 ||
                checkStatusResult.compareToIgnoreCase(SpadesFileStatusResponse.SERVER_RESPONSE_ERROR.toString()) == 0 ||
                checkStatusResult.compareToIgnoreCase(SpadesFileStatusResponse.UNAUTHORIZED_USER.toString()) == 0 ||
                checkStatusResult.compareToIgnoreCase(SpadesFileStatusResponse.UNKNOWN_ERROR.toString()) == 0 ||
                checkStatusResult.compareToIgnoreCase(SpadesFileStatusResponse.UNKNOWN_SERVER_ERROR.toString()) == 0)
        {
            notifyCheckFileStatusTaskListener(checkStatusResult, fileGuid);
            return;
        }
        else
        {
            // Example for id "g1": reply {"transactionId":"g1","status":"retry"} gives IN_PROCESS.
            // Status "processed" is reported as "processed", exactly as the server wrote it,
            // because matching ignores case. transactionId "g2" gives GUID_DOESNT_MATCH whatever
            // the status is.
            String fileStatus = "";
            try
            {
                JSONObject json = new JSONObject(checkStatusResult);
                String transactionId = json.getString("transactionId");
                String status = json.getString("status");

                // The id is compared exactly and case-sensitively, and before the status, so a
                // reply for another file is never reported with its status.
                if(!transactionId.equals(fileGuid))
                {
                    fileStatus = SpadesFileStatusResponse.GUID_DOESNT_MATCH.toString();
                }
                else if(status.compareToIgnoreCase("RETRY") == 0)
                {
                    // The server's RETRY state is reported to callers as IN_PROCESS.
                    fileStatus = SpadesFileStatusResponse.IN_PROCESS.toString();
                }
                else if(status.compareToIgnoreCase(SpadesFileStatusResponse.NOT_EXIST.toString()) == 0 ||
                        status.compareToIgnoreCase(SpadesFileStatusResponse.IN_PROCESS.toString()) == 0 ||
                        status.compareToIgnoreCase(SpadesFileStatusResponse.PROCESSED.toString()) == 0 ||
                        status.compareToIgnoreCase(SpadesFileStatusResponse.FAILED.toString()) == 0)
                {
                    fileStatus = status;
                }
                else
                {
                    // Any status other than the four known names becomes SERVER_RESPONSE_ERROR.
                    fileStatus = SpadesFileStatusResponse.SERVER_RESPONSE_ERROR.toString();
                }

                notifyCheckFileStatusTaskListener(fileStatus, fileGuid);
                return;
            }
            catch (JSONException e)
            {
                // Reached for bodies that are not JSON and for replies missing transactionId or
                // status.
                notifyCheckFileStatusTaskListener(SpadesFileStatusResponse.INVALID_SERVER_RESPONSE.toString(), fileGuid);
                return;
            }
        }
    }

    /**
     * Registers the participant's sensors under the stored study id. SUCCESS requires the reply's
     * "errors" array to be empty and every entry in "records" to carry that same study id.
     */
    public final void registerSensors(String participantId, List<SpadesSensor> sensors)
    {
        String registerSensorsResult;
        if(!isAuthenticated())
        {
            notifyRegisterSensorsTaskListener(SpadesRegisterSensorsResponse.CREDENTIALS_ERROR.toString());
            return;
        }

        System.out.println(LOG_HEADER + "Registering sensors...");
        SpadesDevice device = new SpadesDevice(mSpadesServerUrl);
        registerSensorsResult = device.registerSensors(mSpadesStudyId, participantId, sensors, mSpadesAccessToken);

        // None of these branches returns early; the if-else chain alone ensures one notification
        // per call.
        if(!GeneralUtils.isValidString(registerSensorsResult))
        {
            // communication error
            notifyRegisterSensorsTaskListener(SpadesRegisterSensorsResponse.UNKNOWN_ERROR.toString());
        }
        else if(registerSensorsResult.compareToIgnoreCase(SpadesRegisterSensorsResponse.CONNECTION_FAILED.toString()) == 0 ||
                registerSensorsResult.compareToIgnoreCase(SpadesRegisterSensorsResponse.SERVER_RESPONSE_ERROR.toString()) == 0 ||
                registerSensorsResult.compareToIgnoreCase(SpadesRegisterSensorsResponse.UNAUTHORIZED_USER.toString()) == 0 ||
                registerSensorsResult.compareToIgnoreCase(SpadesRegisterSensorsResponse.UNKNOWN_ERROR.toString()) == 0 ||
                registerSensorsResult.compareToIgnoreCase(SpadesRegisterSensorsResponse.UNKNOWN_SERVER_ERROR.toString()) == 0 ||
                registerSensorsResult.compareToIgnoreCase(SpadesRegisterSensorsResponse.SENSOR_ERROR.toString()) == 0 ||
                registerSensorsResult.compareToIgnoreCase(SpadesRegisterSensorsResponse.CREDENTIALS_ERROR.toString()) == 0 ||
                registerSensorsResult.compareToIgnoreCase(SpadesRegisterSensorsResponse.DEVICE_NOT_REGISTERED.toString()) == 0)
        {
            notifyRegisterSensorsTaskListener(registerSensorsResult);
        }
        else
        {
            try
            {
                // The expected reply is an object with "errors" and "records" arrays, where each
                // record holds study.id.
                JSONObject sensorsJson = new JSONObject(registerSensorsResult);
                JSONArray errors = sensorsJson.getJSONArray("errors");
                JSONArray sensorsInSpades = sensorsJson.getJSONArray("records");

                // verify that sensors are registered under the same study ID
                boolean sensorsOK = true;
                // An empty records array leaves sensorsOK true, so a reply with no errors still
                // gives SUCCESS. Example: with study id 5, records with ids 5 and 7 stop the loop
                // at the second record, and the result is FAILED.
                for(int i = 0; i < sensorsInSpades.length(); i++)
                {
                    JSONObject sensor = sensorsInSpades.getJSONObject(i);
                    // The int from getInt is widened to long before being compared with
                    // mSpadesStudyId.
                    if(sensor.getJSONObject("study").getInt("id") != mSpadesStudyId)
                    {
                        sensorsOK = false;
                        break;
                    }
                }

                if ((errors.length() == 0) && (sensorsOK == true))
                {
                    notifyRegisterSensorsTaskListener(SpadesRegisterSensorsResponse.SUCCESS.toString());
                }
                else
                {
                    notifyRegisterSensorsTaskListener(SpadesRegisterSensorsResponse.FAILED.toString());
                }
            }
            catch (JSONException e)
            {
                // A missing array, or a record without study.id, is reported as FAILED rather than
                // as a server error.
                notifyRegisterSensorsTaskListener(SpadesRegisterSensorsResponse.FAILED.toString());
            }
        }
    }

    // private methods
    private boolean isAuthenticated()
    {
        // All three conditions must hold: the flag set by authenticate, and a token and server URL
        // that GeneralUtils.isValidString accepts.
        if( (!mIsAuthenticated) ||
                (!GeneralUtils.isValidString(mSpadesAccessToken)) ||
                (!GeneralUtils.isValidString(mSpadesServerUrl)))
        {
            return false;
        }

        return true;
    }

    /**
     * Returns true only if the "awsWebServices" object has all five fields as strings. mAwsInfo is
     * replaced before the fields are read, so a failure partway through leaves a new, partly
     * filled object in place.
     */
    private boolean setAwsInfo(String jsonString)
    {
        boolean ret = false;
        JSONObject jsonObj;

        try
        {
            jsonObj = new JSONObject(jsonString);
            JSONObject jsonAws = jsonObj.getJSONObject("awsWebServices");

            mAwsInfo = new AwsInfo();
            mAwsInfo.setAwsAccessKeyId(jsonAws.getString("accessKeyId"));
            mAwsInfo.setAwsSecretAccessKey(jsonAws.getString("secretAccessKey"));

            mAwsInfo.setS3BucketName(jsonAws.getString("s3Bucket"));
            mAwsInfo.setSqsQueueName(jsonAws.getString("fileProcessorQueue"));
            mAwsInfo.setSpadesEnvironment(jsonAws.getString("s3BucketPrefix"));

            ret = true;
        }
        catch (JSONException e)
        {
            System.out.println(LOG_HEADER + "Unable to decipher server's response for Amazon services lookup...");
            return ret;
        }

        return ret;
    }

    /**
     * Stores "access_token" from the login reply. If parsing fails, the previous token stays and
     * false is returned.
     */
    private boolean setSpadesAccessToken(String jsonString)
    {
        boolean ret = false;
        JSONObject json;

        try
        {
            json = new JSONObject(jsonString);
            mSpadesAccessToken = json.getString("access_token");
            ret = true;
        }
        catch (JSONException e)
        {
            System.out.println(LOG_HEADER + "Unable to decipher server's response for user lookup...");
            return ret;
        }

        return ret;
    }

    /**
     * Success requires the reply to echo the serial number and push key exactly and to carry a
     * study.id other than -1. That id is not compared with mSpadesStudyId.
     */
    private boolean verifyRegisterResult(String clientSerialNumber, String pushNotificationKey, String result)
    {
        boolean ret = false;
        JSONObject json;
        try
        {
            json = new JSONObject(result);
            String resultSerialNumber = json.getString("serialNumber");
            String resultPushKey = json.getString("pushNotificationKey");
            long resultStudyId = json.getJSONObject("study").getLong("id");

            if( (resultSerialNumber.equals(clientSerialNumber)) &&
                    (resultPushKey.equals(pushNotificationKey)) &&
                    (resultStudyId != -1) )
            {
                ret = true;
            }
        }
        catch (JSONException e)
        {
            System.out.println(LOG_HEADER + "Unable to deciper server's response for device registration...");
            return ret;
        }

        return ret;
    }

    /**
     * Sends a GET to a fixed path under the server URL with the token in X-Auth-Token and maps the
     * status code: 200 returns the body, 401 or 403 CREDENTIALS_ERROR, 404 or 500 STUDY_NOT_EXIST,
     * and anything else SERVER_RESPONSE_ERROR.
     */
    private String fetchAwsInfo(String spadesAccessToken)
    {
        String url = mSpadesServerUrl + "/api/researchTeams/1";
        String result = "";

        try
        {
            // create connection
            URL obj = new URL(url);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();

            // add request header
            con.setRequestMethod("GET");
            con.setRequestProperty("User-Agent", "Mozilla/5.0");
            con.setRequestProperty("Content-type", "application/json");
            con.setRequestProperty("X-Auth-Token", spadesAccessToken);

            // send request and read response
            int responseCode = con.getResponseCode();
            System.out.println("Response: " + responseCode);

            if(responseCode == 200)
            {
                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine = "";
                StringBuffer response = new StringBuffer();

                // Lines are joined without separators, so line breaks in the body are dropped
                // before parsing.
                while ((inputLine = in.readLine()) != null)
                {
                    response.append(inputLine);
                }

                in.close();
                result = response.toString();
            }
            else if(responseCode == 401 || responseCode == 403)
            {
                result = SpadesUploadResponse.CREDENTIALS_ERROR.toString();
            }
            else if (responseCode == 404|| responseCode == 500)
            {
                result = SpadesUploadResponse.STUDY_NOT_EXIST.toString();
            }
            else
            {
                result = SpadesUploadResponse.SERVER_RESPONSE_ERROR.toString();
            }

            // cleanup
            con.disconnect();
        }
        catch(HttpResponseException exception)
        {
            if(exception.getMessage().compareToIgnoreCase("unauthorized") == 0)
            {
                result = SpadesUploadResponse.UNAUTHORIZED_USER.toString();
            }
            else
            {
                result = SpadesUploadResponse.UNKNOWN_ERROR.toString();
            }
        }
        catch (UnknownHostException e)
        {
            // This catch must come before the IOException catch because UnknownHostException is a
            // subclass of IOException; in the other order, the code would not compile.
            result = SpadesUploadResponse.UNKNOWN_SERVER_ERROR.toString();
        }
        catch (IOException e)
        {
            // A malformed URL throws an IOException subclass, so it is also reported as
            // CONNECTION_FAILED.
            result = SpadesUploadResponse.CONNECTION_FAILED.toString();
        }
        catch (Exception e)
        {
            // Any remaining exception becomes UNKNOWN_ERROR, and its stack trace is printed to
            // standard error.
            result = SpadesUploadResponse.UNKNOWN_ERROR.toString();
            e.printStackTrace();
        }

        return result;
    }

    private final void registerLoginListener(SpadesApiLoginListener listener) {
        // Each slot holds at most one listener, so a new registration replaces the previous one.
        mLoginListener = listener;
    }

    private final void removeLoginListener(SpadesApiLoginListener listener) {
        // Clears the slot whatever listener is passed in.
        mLoginListener = null;
    }

    /**
     * If no listener is registered, the result is dropped. When a listener exists, it runs on the
     * caller's thread before the public method returns.
     */
    private void notifyLoginTaskListener(String message)
    {
        if(mLoginListener != null)
        {
            mLoginListener.onCompleted(message);
        }
    }

    private final void registerRegisterDeviceListener(SpadesApiRegisterDeviceListener listener) {
        mRegisterDeviceListener = listener;
    }

    private final void removeRegisterDeviceListener(SpadesApiRegisterDeviceListener listener) {
        mRegisterDeviceListener = null;
    }

    /**
     * Every register-device outcome, including the authentication check, passes through here, so
     * listeners see exactly one call per registerDevice.
     */
    private void notifyRegisterDeviceTaskListener(String message)
    {
        if(mRegisterDeviceListener != null)
        {
            mRegisterDeviceListener.onCompleted(message);
        }
    }

    private final void registerGetDeviceConfigurationListener(SpadesApiGetDeviceConfigurationListener listener) {
        mGetDeviceConfigurationListener = listener;
    }

    private final void removeGetDeviceConfigurationListener(SpadesApiGetDeviceConfigurationListener listener) {
        mGetDeviceConfigurationListener = null;
    }

    /**
     * Receives raw configuration results, which may be JSON or error names.
     */
    private void notifyGetDeviceConfigurationListener(String message)
    {
        if(mGetDeviceConfigurationListener != null)
        {
            mGetDeviceConfigurationListener.onCompleted(message);
        }
    }

    private final void registerFileUploadListener(SpadesApiFileUploadListener listener) {
        mFileUploadListener = listener;
    }

    private final void removeFileUploadListener(SpadesApiFileUploadListener listener) {
        mFileUploadListener = null;
    }

    /**
     * Called only from upload's early exits in this class, always with an empty file id.
     */
    private void notifyUploadTaskListener(String result, String filePath, String fileGuid)
    {
        if(mFileUploadListener != null)
        {
            mFileUploadListener.onCompleted(result, filePath, fileGuid);
        }
    }

    private final void registerCheckFileStatusListener(SpadesApiCheckFileStatusListener listener) {
        mCheckFileStatusListener = listener;
    }

    private final void removeCheckFileStatusListener(SpadesApiCheckFileStatusListener listener) {
        mCheckFileStatusListener = null;
    }

    /**
     * Always passes back the id the caller supplied, even when the reply named a different one.
     */
    private void notifyCheckFileStatusTaskListener(String status, String fileGuid)
    {
        if(mCheckFileStatusListener != null)
        {
            mCheckFileStatusListener.onCompleted(status, fileGuid);
        }
    }

    private final void registerRegisterSensorsListener(SpadesApiRegisterSensorsListener listener) {
        mRegisterSensorsListener = listener;
    }

    private final void removeRegisterSensorsListener(SpadesApiRegisterSensorsListener listener) {
        mRegisterSensorsListener = null;
    }

    /**
     * Receives only SpadesRegisterSensorsResponse names: either forwarded error names or SUCCESS
     * or FAILED set in registerSensors.
     */
    private void notifyRegisterSensorsTaskListener(String result)
    {
        if(mRegisterSensorsListener != null)
        {
            mRegisterSensorsListener.onCompleted(result);
        }
    }

    private final void registerGetProtocolListener(SpadesApiGetProtocolListener listener) {
        mGetProtocolListener = listener;
    }

    private final void removeGetProtocolListener(SpadesApiGetProtocolListener listener) {
        mGetProtocolListener = null;
    }

    /**
     * Besides raw protocol results, this can receive the literal INVALID_PROTOCOL_ID string.
     */
    private void notifyGetProtocolTaskListener(String result)
    {
        if(mGetProtocolListener != null)
        {
            mGetProtocolListener.onCompleted(result);
        }
    }
}
