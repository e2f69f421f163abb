/*
 * Turns a finished S3 upload of an mHealth file into a JSON message and posts it to an Amazon SQS
 * queue. The constructor splits the filename on dots to get the sensor type, sensor id and mHealth
 * type. createSqsJsonObject combines those with the upload's S3 key, byte count, transaction id
 * and participant code. sendMessage takes that JSON as a string, resolves the queue URL by name,
 * sends the message tagged with a QUEUE_ACTION attribute, and returns an AwsResponse name based on
 * the reply.
 */
package com.belvero.spades.sdk;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transfermanager.Upload;
import com.amazonaws.mobileconnectors.s3.transfermanager.model.UploadResult;
import com.amazonaws.services.sqs.AmazonSQSClient;
import com.amazonaws.services.sqs.model.CreateQueueRequest;
import com.amazonaws.services.sqs.model.MessageAttributeValue;
import com.amazonaws.services.sqs.model.SendMessageRequest;
import com.amazonaws.services.sqs.model.SendMessageResult;
import com.belvero.spades.sdk.enums.AwsResponse;
import com.belvero.spades.sdk.utils.GeneralUtils;

import org.json.JSONException;
import org.json.JSONObject;

class SqsClient {

    /**
     * The key and value of the message attribute that sendMessage adds to every message it sends.
     */
    private static final String SQS_MESSAGE_ATTRIBUTE_KEY = "QUEUE_ACTION";
    private static final String MHEALTH_UPLOAD_FILE_ACTION = "MHEALTH_UPLOAD_FILE";

    private String mSensorId = null, mFilename = null, mSensorType = null, mMHealthType = null;
    private BasicAWSCredentials mCredentials = null;
    private long mSpadesStudyId = -1;

    SqsClient(final String filename, final BasicAWSCredentials credentials, final long spadesStudyId){
        mFilename = filename;
        mCredentials = credentials;
        mSpadesStudyId = spadesStudyId;

        // For "a.b.c.d.e", sensorType is "a", sensorId is "b" and mHealthType is "c" (index 5 - 3
        // = 2). For "a.b.c", mHealthType is "a". A name with fewer than three tokens throws
        // ArrayIndexOutOfBoundsException.
        String[] filenameTokens = mFilename.split("\\.");
        mSensorType = filenameTokens[0];
        mSensorId = filenameTokens[1];

        //Assumes the filename follows the mHealth naming format
        mMHealthType = filenameTokens[filenameTokens.length - 3];
    }

    /**
     * Returns null if a JSONException occurs before retJson is assigned, and a partly filled
     * object if one occurs later.
     */
    final JSONObject createSqsJsonObject(final Upload upload, final UploadResult uploadResult, final String fileGuid, final String participantCode){
        JSONObject retJson = null;
        try {
            //Create a metadata JSONObject and add instance data to it
            JSONObject metadataJson = new JSONObject();
            metadataJson.put("fileFormat", "MHEALTH");
            metadataJson.put("serialNumber",mSensorId);
            metadataJson.put("sensorType",mSensorType);
            metadataJson.put("studyId", mSpadesStudyId);
            metadataJson.put("mHealthType", mMHealthType);

            //Create main json object
            retJson = new JSONObject();
            retJson.put("sensorId",mSensorId);
            retJson.put("filename",mFilename);
            // The key and size come from the finished transfer. The size is the byte count the
            // upload reported, not a length read from disk.
            retJson.put("s3KeyPath", uploadResult.getKey());
            retJson.put("fileSizeInBytes",upload.getProgress().getBytesTransferred());
            retJson.put("sensorMetaData",metadataJson);
            retJson.put("transactionId", fileGuid);
            retJson.put("participantCode", participantCode);
            retJson.put("origin", "SDK_JAVA");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return retJson;

    }
    final String sendMessage(final String queueName, final String jsonString, final String fileGuid){
        String result = "";
        SendMessageResult sqsResult = null;
        // A new client is built for each message and shut down before returning.
        AmazonSQSClient sqs = new AmazonSQSClient(mCredentials);

        //Create queue request object
        CreateQueueRequest createQueueRequest = new CreateQueueRequest(queueName);
        // CreateQueue returns the existing queue's URL when a queue with that name already exists,
        // so this call also works as a lookup.
        String queueUrl = sqs.createQueue(createQueueRequest).getQueueUrl();

        // Create and send message to the queue
        SendMessageRequest sendMsgRequest = new SendMessageRequest(queueUrl, jsonString);
        MessageAttributeValue msgAttribute = new MessageAttributeValue();
        msgAttribute.setDataType("String");
        msgAttribute.setStringValue(MHEALTH_UPLOAD_FILE_ACTION);
        sendMsgRequest.addMessageAttributesEntry(SQS_MESSAGE_ATTRIBUTE_KEY, msgAttribute);
        sqsResult = sqs.sendMessage(sendMsgRequest);

        // The reply's string form is parsed as JSON. A missing MD5OfMessageBody or MessageId makes
        // getString throw, and that or any parse failure yields SQS_RESPONSE_ERROR. SQS_SUCCESS
        // requires both values to pass isValidString.
        if(!GeneralUtils.isValidString(sqsResult.toString())){
            result = AwsResponse.SQS_JSON_ERROR.toString();
        }
        else {
            try {
                JSONObject json = new JSONObject(sqsResult.toString());
                String md5Body = json.getString("MD5OfMessageBody");
                String msgId = json.getString("MessageId");
                if(!GeneralUtils.isValidString(md5Body) || !GeneralUtils.isValidString(msgId)){
                    result = AwsResponse.SQS_RESPONSE_ERROR.toString();
                }
                else{
                    result = AwsResponse.SQS_SUCCESS.toString();
                }
            } catch (JSONException e) {
                result = AwsResponse.SQS_RESPONSE_ERROR.toString();
            }
        }
        sqs.shutdown();

        return result;
    }
}
