/*
 * Fetches one file's processing status with a single authenticated GET and turns every outcome
 * into a string. On a 200 reply the string is the response body. Otherwise it is the name of a
 * SpadesFileStatusResponse constant, chosen by status code or exception type. The caller passes
 * the study id, file GUID and access token on each call, and only the server URL is kept between
 * calls.
 */
package com.belvero.spades.sdk;

import com.belvero.spades.sdk.enums.SpadesFileStatusResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

/**
 * Asks the SPADES server for the processing status of an uploaded file. Returns the response body
 * or a SpadesFileStatusResponse name, as SpadesDevice does.
 */
class SpadesFile
{
    private String mSpadesServerUrl;

    SpadesFile(String spadesServerUrl)
    {
        mSpadesServerUrl = spadesServerUrl;
    }

    final String checkFileStatus(long studyId, String fileGuid, String spadesAccessToken)
    {
        // The GUID is joined as given, so an empty GUID leaves an empty path segment between
        // files/ and /status.
        String url = mSpadesServerUrl + "/api/studies/" + studyId + "/files/" + fileGuid + "/status";
        String result;
        try
        {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setRequestMethod("GET");
            con.setRequestProperty("User-Agent", "Mozilla/5.0");
            con.setRequestProperty("X-Auth-Token", spadesAccessToken);

            // getResponseCode is what sends the request, so a failure to reach the server shows up
            // here as an IOException.
            int responseCode = con.getResponseCode();
            if(responseCode == 200)
            {
                try(InputStream in = con.getInputStream())
                {
                    result = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
            else if(responseCode == 401 || responseCode == 403)
            {
                // 401 and 403 give the same result, so a caller cannot tell a bad token from a
                // refused study.
                result = SpadesFileStatusResponse.UNAUTHORIZED_USER.toString();
            }
            else
            {
                result = SpadesFileStatusResponse.SERVER_RESPONSE_ERROR.toString();
            }
            con.disconnect();
        }
        catch(UnknownHostException e)
        {
            // UnknownHostException is a subclass of IOException, so the compiler only accepts this
            // catch if it comes before the IOException one.
            result = SpadesFileStatusResponse.UNKNOWN_SERVER_ERROR.toString();
        }
        catch(IOException e)
        {
            result = SpadesFileStatusResponse.CONNECTION_FAILED.toString();
        }
        catch(Exception e)
        {
            result = SpadesFileStatusResponse.UNKNOWN_ERROR.toString();
            e.printStackTrace();
        }
        return result;
    }
}
