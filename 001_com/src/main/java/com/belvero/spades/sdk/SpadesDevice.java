/*
 * Wraps the SPADES server's REST endpoints for a device: registering it, fetching its sensor
 * configuration, fetching a study protocol, and registering sensors for a participant. Each method
 * opens a new HttpURLConnection to a URL built from the base URL given to the constructor, and
 * sends the access token in an X-Auth-Token header. It returns either the response body or the
 * name of an enum constant, so network and HTTP failures are returned as strings rather than
 * thrown. The instance holds only the base URL, so the methods can be called in any order.
 */
package com.belvero.spades.sdk;

import org.apache.http.client.HttpResponseException;

import com.belvero.spades.sdk.enums.SpadesLoginResponse;
import com.belvero.spades.sdk.enums.SpadesMetadataType;
import com.belvero.spades.sdk.enums.SpadesRegisterSensorsResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpadesDevice {
    //This is the URL of the SPADES Server
    private String mSpadesServerUrl = "";

    SpadesDevice(final String spadesServerUrl){
        mSpadesServerUrl = spadesServerUrl;
    }

    /**
     * Registers device with the SPADES platform
     *
     * @param clientSerialNumber serial number of the device
     * @param pushNotificationKey push notification key of the device
     * @param spadesAccessToken SPADES access token
     * @return Server response body, or a SpadesLoginResponse value describing the error
     */
    final String register(String clientSerialNumber, String pushNotificationKey, String spadesAccessToken) {

        // Query values are joined in as given, with no URL encoding. For example, serial "S1" and
        // key "K" produce ".../api/sensor/register?serialNumber=S1&pushNotificationKey=K".
        String url = mSpadesServerUrl + "/api/sensor/register?" + "serialNumber=" + clientSerialNumber +
                "&pushNotificationKey=" + pushNotificationKey;
        String result = "";
        try {
            URL myUrl = new URL(url);
            HttpURLConnection con =
                    (HttpURLConnection)myUrl.openConnection();
            con.setRequestMethod("GET");
            con.setRequestProperty("User-Agent", "Mozilla/5.0");
            con.setRequestProperty("X-Auth-Token", spadesAccessToken);

            // getResponseCode sends the request and returns error statuses as plain numbers rather
            // than throwing, which lets the branches below map them. Only the 200 branch reads the
            // input stream.
            int responseCode = con.getResponseCode();

            if(responseCode == 200) {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine = "";
                StringBuffer response = new StringBuffer();

                // readLine drops line terminators, so a body of "a\nb" comes back as "ab". An
                // empty 200 body returns "", not an error name.
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                result = response.toString();
            }
            else if(responseCode == 401 || responseCode == 403){
                result = SpadesLoginResponse.CREDENTIALS_ERROR.toString();
            }
            else if(responseCode == 404 || responseCode == 500){
                // Both 404 and 500 map to DEVICE_NOT_REGISTERED. Any other status, including other
                // 2xx codes such as 201 or 204, falls through to SERVER_RESPONSE_ERROR.
                result = SpadesLoginResponse.DEVICE_NOT_REGISTERED.toString();
            }
            else{
                result = SpadesLoginResponse.SERVER_RESPONSE_ERROR.toString();
            }
            con.disconnect();
        }
        catch (HttpResponseException e) {
            // The comparison is case-insensitive and exact. A message of "Unauthorized" maps to
            // UNAUTHORIZED_USER, but "Unauthorized access" maps to UNKNOWN_ERROR.
            if (e.getMessage().compareToIgnoreCase("unauthorized") == 0) {
                result = SpadesLoginResponse.UNAUTHORIZED_USER.toString();
            }
            else {
                result = SpadesLoginResponse.UNKNOWN_ERROR.toString();
            }
        }
        catch ( UnknownHostException e ) {
            // UnknownHostException and HttpResponseException are both IOException subclasses.
            // Their catches must stay above the IOException catch, or they would be unreachable
            // and the class would not compile.
            result = SpadesLoginResponse.UNKNOWN_SERVER_ERROR.toString();
        }
        catch (IOException e) {
            // MalformedURLException is also an IOException. A base URL without a scheme therefore
            // returns CONNECTION_FAILED, as do connect and read failures.
            result = SpadesLoginResponse.CONNECTION_FAILED.toString();
        }
        catch (Exception e) {
            // Any exception not caught above, such as a runtime exception, becomes UNKNOWN_ERROR
            // and its stack trace is printed.
            result = SpadesLoginResponse.UNKNOWN_ERROR.toString();
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Fetches the sensor configuration for a serial number, with the same return convention as
     * register, where 401 and 403 also both map to CREDENTIALS_ERROR.
     */
    final String getConfiguration(String serialNumber, String spadesAccessToken) {

        // The request has the same shape as register, with only the serial number in the query.
        // The status and exception mapping is identical.
        String url = mSpadesServerUrl + "/api/sensor/sensorConfig?" + "serialNumber=" + serialNumber;
        String result = "";
        try {
            URL myUrl = new URL(url);
            HttpURLConnection con =
                    (HttpURLConnection)myUrl.openConnection();
            con.setRequestMethod("GET");
            con.setRequestProperty("User-Agent", "Mozilla/5.0");
            con.setRequestProperty("X-Auth-Token", spadesAccessToken);

            int responseCode = con.getResponseCode();

            if(responseCode == 200) {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine = "";
                StringBuffer response = new StringBuffer();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                result = response.toString();
            }
            else if(responseCode == 401 || responseCode == 403){
                result = SpadesLoginResponse.CREDENTIALS_ERROR.toString();
            }
            else if(responseCode == 404 || responseCode == 500){
                result = SpadesLoginResponse.DEVICE_NOT_REGISTERED.toString();
            }
            else{
                result = SpadesLoginResponse.SERVER_RESPONSE_ERROR.toString();
            }
            con.disconnect();
        }
        catch (HttpResponseException e) {
            if (e.getMessage().compareToIgnoreCase("unauthorized") == 0) {
                result = SpadesLoginResponse.UNAUTHORIZED_USER.toString();
            }
            else {
                result = SpadesLoginResponse.UNKNOWN_ERROR.toString();
            }
        }
        catch ( UnknownHostException e ) {
            result = SpadesLoginResponse.UNKNOWN_SERVER_ERROR.toString();
        }
        catch (IOException e) {
            result = SpadesLoginResponse.CONNECTION_FAILED.toString();
        }
        catch (Exception e) {
            result = SpadesLoginResponse.UNKNOWN_ERROR.toString();
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Fetches a study protocol from the SPADES server
     *
     * @param studyId SPADES study id
     * @param spadesAccessToken SPADES access token
     * @param protocolId protocol id, or a negative value to look the protocol up by metadata
     * @param metadataType kind of value passed in metadata
     * @param metadata participant code or sensor serial number
     * @return Server response body, or a SpadesLoginResponse value describing the error
     */
    final String getProtocol(final long studyId, final String spadesAccessToken, final long protocolId,
                             final SpadesMetadataType metadataType, final String metadata) {

        String url = mSpadesServerUrl + "/api/studies/" + studyId;
        String param = "";
        // The switch on metadataType sits outside the try block, so a null value throws
        // NullPointerException to the caller instead of returning an error name.
        switch (metadataType)
        {
            case PARTICIPANT_ID:
                param = "participantCode";
                break;
            case SENSOR_SERIAL_NUMBER:
                param = "sensorSerialNumber";
                break;

            default:
                param = "participantCode";
                break;
        }
        // Zero and any positive id use the direct path. For study 7, id 3, SENSOR_SERIAL_NUMBER
        // and "X", the URL is
        // ".../api/studies/7/protocols/3?version=1.0&format=mobile&sensorSerialNumber=X". A
        // negative id gives
        // ".../api/studies/7/participants/-1/protocols?version=1.0&sensorSerialNumber=X", without
        // format=mobile.
        if(protocolId > -1){
            url += "/protocols/" + protocolId + "?version=1.0&format=mobile&" + param + "=" + metadata;
        }
        else{
            url += "/participants/-1/protocols?version=1.0&" + param + "=" + metadata;
        }

        String result = "";
        try {
            URL myUrl = new URL(url);
            HttpURLConnection con =
                    (HttpURLConnection)myUrl.openConnection();
            con.setRequestMethod("GET");
            con.setRequestProperty("User-Agent", "Mozilla/5.0");
            con.setRequestProperty("X-Auth-Token", spadesAccessToken);

            int responseCode = con.getResponseCode();

            if(responseCode == 200) {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine = "";
                StringBuffer response = new StringBuffer();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                result = response.toString();
            }
            else if(responseCode == 401 || responseCode == 403){
                result = SpadesLoginResponse.CREDENTIALS_ERROR.toString();
            }
            else if(responseCode == 404 || responseCode == 500){
                // Unlike register and getConfiguration, this method maps 404 and 500 to
                // DOES_NOT_EXIST.
                result = SpadesLoginResponse.DOES_NOT_EXIST.toString();
            }
            else{
                result = SpadesLoginResponse.SERVER_RESPONSE_ERROR.toString();
            }
            con.disconnect();
        }
        catch (HttpResponseException e) {
            if (e.getMessage().compareToIgnoreCase("unauthorized") == 0) {
                result = SpadesLoginResponse.UNAUTHORIZED_USER.toString();
            }
            else {
                result = SpadesLoginResponse.UNKNOWN_ERROR.toString();
            }
        }
        catch ( UnknownHostException e ) {
            result = SpadesLoginResponse.UNKNOWN_SERVER_ERROR.toString();
        }
        catch (IOException e) {
            result = SpadesLoginResponse.CONNECTION_FAILED.toString();
        }
        catch (Exception e) {
            result = SpadesLoginResponse.UNKNOWN_ERROR.toString();
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Sends every sensor in one PUT, with a payload shaped like
     * {"id":7,"uploadSensors":[{"participantCode":...,"serialNumber":...,"startDate":...,"sensorType":...,"sensorName":...}]}.
     * It returns the body or a SpadesRegisterSensorsResponse name, using the same status rules as
     * register.
     */
    final String registerSensors(final long studyId, final String participantCode, final List<SpadesSensor> sensors,
                                 String spadesAccessToken){
        String url = mSpadesServerUrl + "/api/studies/" + studyId + "/addSensors";
        String result = "";
        try {
            // create JSON Object
            JSONObject payload = new JSONObject();
            //Create a JSON Array of sensors
            JSONArray uploadSensors = new JSONArray();
            // An empty list still sends an empty uploadSensors array. A null list throws
            // NullPointerException inside the try, which returns UNKNOWN_ERROR.
            for(SpadesSensor sensor : sensors) {
                JSONObject sensorObj = new JSONObject();
                sensorObj.put("participantCode", participantCode);
                sensorObj.put("serialNumber",sensor.getId());
                // The clock is read once per sensor, so entries in a single call may carry
                // slightly different start times.
                sensorObj.put("startDate",System.currentTimeMillis());
                sensorObj.put("sensorType",sensor.getType());
                sensorObj.put("sensorName",sensor.getName());
                uploadSensors.put(sensorObj);
            }
            payload.put("id", studyId);
            payload.put("uploadSensors", uploadSensors);

            URL myUrl = new URL(url);
            HttpURLConnection con = (HttpURLConnection)myUrl.openConnection();
            con.setRequestMethod("PUT");
            // doOutput must be true before getOutputStream is called, or the connection will not
            // open a request body.
            con.setDoOutput(true);
            con.setRequestProperty("User-Agent", "Mozilla/5.0");
            con.setRequestProperty("Content-type", "application/json");
            con.setRequestProperty("X-Auth-Token", spadesAccessToken);

            // The body must be written and closed before getResponseCode, which completes the
            // request and reads the status. The writer uses the platform default charset.
            OutputStreamWriter osw = new OutputStreamWriter(con.getOutputStream());
            osw.write(payload.toString());
            osw.flush();
            osw.close();

            int responseCode = con.getResponseCode();
            // Prints the status code to standard output on every call.
            System.out.println("Response: " + responseCode);
            if(responseCode == 200) {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                String inputLine = "";
                StringBuffer response = new StringBuffer();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();

                result = response.toString();
            }
            else if(responseCode == 401 || responseCode == 403){
                result = SpadesRegisterSensorsResponse.CREDENTIALS_ERROR.toString();
            }
            else if(responseCode == 404 || responseCode == 500){
                result = SpadesRegisterSensorsResponse.DEVICE_NOT_REGISTERED.toString();
            }
            else{
                result = SpadesRegisterSensorsResponse.SERVER_RESPONSE_ERROR.toString();
            }
            con.disconnect();
        } catch (JSONException e) {
            // Only the payload building and its serialization use org.json, so any JSONException
            // comes from there and is reported as SENSOR_ERROR.
            result = SpadesRegisterSensorsResponse.SENSOR_ERROR.toString();
        } catch (HttpResponseException e) {
            if (e.getMessage().compareToIgnoreCase("unauthorized") == 0) {
                result = SpadesRegisterSensorsResponse.UNAUTHORIZED_USER.toString();
            }
            else {
                result = SpadesRegisterSensorsResponse.UNKNOWN_ERROR.toString();
            }
        }
        catch ( UnknownHostException e ) {
            result = SpadesRegisterSensorsResponse.UNKNOWN_SERVER_ERROR.toString();
        }
        catch (IOException e) {
            result = SpadesRegisterSensorsResponse.CONNECTION_FAILED.toString();
        }
        catch (Exception e) {
            result = SpadesRegisterSensorsResponse.UNKNOWN_ERROR.toString();
            e.printStackTrace();
        }
        return result;
    }
}
