/*
 * Holds the AWS access key pair, S3 bucket name, SQS queue name and environment name that S3Client
 * reads when uploading. All five fields start null and each setter stores its argument as given.
 * Each getter turns an empty string into null before returning it, so callers see null for both
 * unset and blank values.
 */
package com.belvero.spades.sdk;

class AwsInfo
{
    private String awsAccessKeyId;
    private String awsSecretAccessKey;
    private String s3BucketName;
    private String sqsQueueName;
    private String spadesEnvironment;

    AwsInfo()
    {
        awsAccessKeyId = null;
        awsSecretAccessKey = null;
        s3BucketName = null;
        sqsQueueName = null;
        spadesEnvironment = null;
    }

    final String getAwsAccessKeyId()
    {
        // The null is written back to the field, so the first read changes the stored value and
        // every later read also returns null.
        if("".equals(awsAccessKeyId))
        {
            awsAccessKeyId = null;
        }

        return awsAccessKeyId;
    }

    final void setAwsAccessKeyId(String awsAccessKeyId)
    {
        this.awsAccessKeyId = awsAccessKeyId;
    }

    final String getAwsSecretAccessKey()
    {
        if("".equals(awsSecretAccessKey))
        {
            awsSecretAccessKey = null;
        }

        return awsSecretAccessKey;
    }

    final void setAwsSecretAccessKey(String awsSecretAccessKey)
    {
        this.awsSecretAccessKey = awsSecretAccessKey;
    }

    final String getS3BucketName()
    {
        if("".equals(s3BucketName))
        {
            s3BucketName = null;
        }

        return s3BucketName;
    }

    final void setS3BucketName(String s3BucketName)
    {
        this.s3BucketName = s3BucketName;
    }

    final String getSqsQueueName()
    {
        if("".equals(sqsQueueName))
        {
            sqsQueueName = null;
        }

        return sqsQueueName;
    }

    final void setSqsQueueName(String sqsQueueName)
    {
        this.sqsQueueName = sqsQueueName;
    }

    final String getSpadesEnvironment()
    {
        if("".equals(spadesEnvironment))
        {
            spadesEnvironment = null;
        }

        return spadesEnvironment;
    }

    final void setSpadesEnvironment(String spadesEnvironment)
    {
        this.spadesEnvironment = spadesEnvironment;
    }
}
