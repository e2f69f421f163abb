/*
 * Logs in by posting the username and password as JSON to the server's /api/login path and turns
 * the outcome into one string. On success that string is the whole JSON response body; otherwise
 * it is a SpadesLoginResponse name. Each call builds its own HTTP client and closes it once the
 * request ends. If GeneralUtils.isValidString rejects the token, the initial empty string is
 * returned.
 */
package com.belvero.spades.sdk;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

import com.belvero.spades.sdk.enums.SpadesLoginResponse;
import com.belvero.spades.sdk.utils.GeneralUtils;

import java.io.IOException;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

class SpadesAuthentication
{
    private String mSpadesServerUrl;

    SpadesAuthentication(String spadesServerUrl)
    {
        mSpadesServerUrl = spadesServerUrl;
    }

    final String login(SpadesLoginParams loginParams)
    {
        // The base URL is joined directly, so a base ending in "/" produces a double slash before
        // "api".
        String url = mSpadesServerUrl + "/api/login";
        String spadesLoginResponse = "";
        JSONObject jsonCredentials = new JSONObject();

        try
        {
            jsonCredentials.put("username", loginParams.getUsername());
            jsonCredentials.put("password", loginParams.getPassword());
        }
        catch(JSONException jsonException)
        {
            // Returns before any HTTP client is created, so there is nothing to close on this
            // path.
            return SpadesLoginResponse.CREDENTIALS_ERROR.toString();
        }

        CloseableHttpClient httpClient = HttpClientBuilder.create().build();

        try
        {
            HttpPost httpPost = new HttpPost(url);
            StringEntity jsonStringEntity = new StringEntity(jsonCredentials.toString(), "UTF-8");

            httpPost.addHeader("Content-Type", "application/json");
            httpPost.setEntity(jsonStringEntity);

            HttpResponse httpResponse = httpClient.execute(httpPost);
            // BasicResponseHandler throws HttpResponseException for any status of 300 or above,
            // using the status reason phrase as its message.
            String responseBody = (new BasicResponseHandler()).handleResponse(httpResponse);
            JSONObject authorizationJsonObject = new JSONObject(responseBody);

            // getString throws JSONException when access_token is absent, as does the constructor
            // above on a non-JSON body; both map to SERVER_RESPONSE_ERROR.
            String token = authorizationJsonObject.getString("access_token");

            if (GeneralUtils.isValidString(token))
            {
                // The caller receives the full response object, not just the token.
                spadesLoginResponse = authorizationJsonObject.toString();
            }
        }
        catch(JSONException jsonException)
        {
            spadesLoginResponse = SpadesLoginResponse.SERVER_RESPONSE_ERROR.toString();
        }
        catch (HttpResponseException httpResponseException)
        {
            httpResponseException.printStackTrace();

            // The reason phrase is matched: 401 "Unauthorized" gives UNAUTHORIZED_USER, 405
            // "Method Not Allowed" gives HTTP_ERROR, and any other error status gives
            // UNKNOWN_ERROR.
            if (httpResponseException.getMessage().compareToIgnoreCase("unauthorized") == 0)
            {
                spadesLoginResponse = SpadesLoginResponse.UNAUTHORIZED_USER.toString();
            }
            else if (httpResponseException.getMessage().compareToIgnoreCase("Method Not Allowed") == 0)
            {
                spadesLoginResponse = SpadesLoginResponse.HTTP_ERROR.toString();
            }
            else
            {
                spadesLoginResponse = SpadesLoginResponse.UNKNOWN_ERROR.toString();
            }
        }
        catch (UnknownHostException unknownHostException)
        {
            // The server could not be resolved, probably a problem with the SPADES server url.
            spadesLoginResponse = SpadesLoginResponse.UNKNOWN_SERVER_ERROR.toString();
        }
        catch(IOException ioException)
        {
            // There was an I/O error on the communication.
            spadesLoginResponse = SpadesLoginResponse.CONNECTION_FAILED.toString();
        }
        catch(Exception exception)
        {
            // Catches whatever the narrower handlers miss. UnknownHostException is a subclass of
            // IOException, so it must be caught before IOException to get its own code.
            spadesLoginResponse = SpadesLoginResponse.UNKNOWN_ERROR.toString();
            exception.printStackTrace();
        }
        finally
        {
            try
            {
                // Runs on every path after the client is built, whatever the outcome of the
                // request.
                httpClient.close();
            }
            catch(IOException ioException)
            {
                ioException.printStackTrace();
            }
        }

        return spadesLoginResponse;
    }
}
