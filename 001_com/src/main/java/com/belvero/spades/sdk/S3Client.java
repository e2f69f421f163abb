/*
 * Uploads a local file to an S3 bucket and, only after that succeeds, sends an SQS message
 * describing it, returning one AwsResponse name as the outcome. A single status string is carried
 * through the stages, and each later stage checks its value to decide whether to run and whether
 * to overwrite it. The credentials built from AwsInfo for the upload are reused for the SQS
 * client. The object key is built from the environment, a fixed "UPLOADS" segment, the study id
 * and the file name.
 */
package com.belvero.spades.sdk;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;
import com.amazonaws.mobileconnectors.s3.transfermanager.Upload;
import com.amazonaws.mobileconnectors.s3.transfermanager.model.UploadResult;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.belvero.spades.sdk.enums.AwsResponse;
import com.belvero.spades.sdk.utils.GeneralUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONObject;

class S3Client
{
    private AwsInfo mAwsInfo;
    private long mSpadesStudyId;

    S3Client(AwsInfo awsInformation, long spadesStudyId)
    {
        mAwsInfo = awsInformation;
        mSpadesStudyId = spadesStudyId;
    }

    /**
     * fileGuid and participantCode are used only in the SQS step. UPLOAD_SUCCESS is returned only
     * when both the S3 upload and the SQS send report success.
     */
    final String sendFile(File file, String fileGuid, String participantCode)
    {
        final String FILE_CONTENT_TYPE = "text/csv";
        final String FILE_CONTENT_ENCODING = "gzip";
        final String FILE_SSE_ENCRYPTION_ALGORITHM = "AES256";

        Upload upload = null;
        UploadResult uploadResult = null;
        BasicAWSCredentials awsCredentials = null;
        // Empty means no outcome yet; the later checks look only for specific codes, so this value
        // passes through them.
        String awsStatusResponse = "";

        String s3UploadPath;

        // Read the file.
        FileInputStream fileInputStream = null;
        try
        {
            fileInputStream = new FileInputStream(file);
        }
        catch(FileNotFoundException fileNotFoundException)
        {
            awsStatusResponse = AwsResponse.FILE_NOT_FOUND.toString();
        }

        // If the file could not be opened, upload and uploadResult stay null, the SQS branch is
        // skipped and FILE_NOT_FOUND is returned unchanged.
        if(awsStatusResponse.compareToIgnoreCase(AwsResponse.FILE_NOT_FOUND.toString()) != 0)
        {
            // Get AWS credentials.
            // Kept outside this block because credentials are necessary for sending SQS message.
            awsCredentials = new BasicAWSCredentials(mAwsInfo.getAwsAccessKeyId(), mAwsInfo.getAwsSecretAccessKey());

            // Create transfer manager object.
            TransferManager transferManager = new TransferManager(awsCredentials);

            // Create and set object metadata.
            ObjectMetadata objectMetadata = new ObjectMetadata();

            objectMetadata.setContentType(FILE_CONTENT_TYPE);
            objectMetadata.setContentEncoding(FILE_CONTENT_ENCODING);
            // These headers only label the object; the bytes are streamed as read, with no
            // compression done here, and SSE AES256 asks S3 to encrypt the object at rest.
            objectMetadata.setSSEAlgorithm(FILE_SSE_ENCRYPTION_ALGORITHM);

            // Set path within S3 bucket where to save to file.
            s3UploadPath = mAwsInfo.getSpadesEnvironment() + "/UPLOADS/" + mSpadesStudyId + "/" + file.getName();

            // Stream the file to S3 using TransferManager.
            upload = transferManager.upload(mAwsInfo.getS3BucketName(), s3UploadPath, fileInputStream, objectMetadata);

            // Check to see if upload was a success.
            try
            {
                // Blocks until the transfer finishes. On either exception uploadResult stays null,
                // which later keeps the SQS step from running.
                uploadResult = upload.waitForUploadResult();
            }
            catch(AmazonClientException amazonClientException)
            {
                awsStatusResponse = AwsResponse.CLIENT_ERROR.toString();
                amazonClientException.printStackTrace();
            }
            catch(InterruptedException interruptedException)
            {
                awsStatusResponse = AwsResponse.UPLOAD_INTERRUPTED.toString();
                interruptedException.printStackTrace();
            }
            finally
            {
                // Ends the transfer manager's threads once its one upload is over.
                transferManager.shutdownNow();
                // Closing the stream here runs after success and after either caught exception. If
                // close throws, FILE_IO_ERROR replaces even a successful result, and the final
                // else then turns it into UPLOAD_FAILED.
                try
                {
                    if(fileInputStream != null)
                    {
                        fileInputStream.close();

                        if(uploadResult != null)
                        {
                            awsStatusResponse = AwsResponse.S3_SUCCESS.toString();
                        }
                        else
                        {
                            // Keeps the more specific error set by a catch block above; only an
                            // unexplained null result becomes UPLOAD_FAILED.
                            if((awsStatusResponse.compareTo(AwsResponse.CLIENT_ERROR.toString()) != 0) && (awsStatusResponse.compareTo(AwsResponse.UPLOAD_INTERRUPTED.toString()) != 0))
                            {
                                awsStatusResponse = AwsResponse.UPLOAD_FAILED.toString();
                            }
                        }
                    }
                }
                catch(IOException ioException)
                {
                    awsStatusResponse = AwsResponse.FILE_IO_ERROR.toString();
                }
            }
        }

        // Only send the SQS message after a successful S3 upload.
        if((upload != null) && (uploadResult != null) && (awsCredentials != null) && (awsStatusResponse.compareToIgnoreCase(AwsResponse.S3_SUCCESS.toString()) == 0))
        {
            // The message is built from the finished upload and its result, so it can only
            // describe an object already stored in S3.
            SqsClient sqsClient = new SqsClient(file.getName(), awsCredentials, mSpadesStudyId);
            JSONObject sqsMessageJsonBlob = sqsClient.createSqsJsonObject(upload, uploadResult, fileGuid, participantCode);

            String sqsStatusResponse = sqsClient.sendMessage(mAwsInfo.getSqsQueueName(), sqsMessageJsonBlob.toString(), fileGuid);

            if(GeneralUtils.isValidString(sqsStatusResponse))
            {
                // SQS JSON and response errors are passed through as they are. SQS_SUCCESS maps to
                // UPLOAD_SUCCESS, and any other non-empty reply becomes UPLOAD_FAILED.
                if((sqsStatusResponse.compareToIgnoreCase(AwsResponse.SQS_JSON_ERROR.toString()) == 0) || (sqsStatusResponse.compareToIgnoreCase(AwsResponse.SQS_RESPONSE_ERROR.toString()) == 0))
                {
                    awsStatusResponse = sqsStatusResponse;
                }
                else
                {
                    if(sqsStatusResponse.compareToIgnoreCase(AwsResponse.SQS_SUCCESS.toString()) == 0)
                    {
                        awsStatusResponse = AwsResponse.UPLOAD_SUCCESS.toString();
                    }
                    else
                    {
                        awsStatusResponse = AwsResponse.UPLOAD_FAILED.toString();
                    }

                }
            }
            else
            {
                //sqs failure or catch-all for null/empty sqsStatusResponse
                awsStatusResponse = AwsResponse.UPLOAD_FAILED.toString();
            }
        }
        else
        {
            // Preserves FILE_NOT_FOUND, CLIENT_ERROR and UPLOAD_INTERRUPTED. Any other status
            // reaching here, such as FILE_IO_ERROR, becomes UPLOAD_FAILED.
            if((awsStatusResponse.compareToIgnoreCase(AwsResponse.FILE_NOT_FOUND.toString()) != 0) && (awsStatusResponse.compareTo(AwsResponse.CLIENT_ERROR.toString()) != 0) && (awsStatusResponse.compareTo(AwsResponse.UPLOAD_INTERRUPTED.toString()) != 0))
            {
                awsStatusResponse = AwsResponse.UPLOAD_FAILED.toString();
            }
        }

        return awsStatusResponse;
    }
}
