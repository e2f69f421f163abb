package com.belvero.spades.sdk;

import com.belvero.spades.sdk.enums.SpadesUploadResponse;
import com.belvero.spades.sdk.utils.FileUtils;
import com.belvero.spades.sdk.utils.MHealthUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

/**
 * Validates local mHealth files, directories or zip archives and sends each file through S3Client.
 * Results are reported to the listener, not returned.
 */
class SpadesUpload {

    private AwsInfo mAwsInfo = null;
    private SpadesApiFileUploadListener mListener = null;

    SpadesUpload(final AwsInfo awsInfo, SpadesApiFileUploadListener listener) {
        mAwsInfo = awsInfo;
        mListener = listener;
    }

    /**
     * Each rejection notifies the listener once with an empty guid and stops. A valid directory
     * yields one uploadFile call, and one notification, per listed file.
     */
    final void uploadMHealthDirectory(final File directory, final long studyId){

        if(!directory.exists()){
            notifyUploadTaskListener(SpadesUploadResponse.FILE_NOT_FOUND.toString(), directory.getAbsolutePath(), "");
            return;
        }

        if(!directory.isDirectory()){
            notifyUploadTaskListener(SpadesUploadResponse.DIRECTORY_FORMAT_ERROR.toString(), directory.getAbsolutePath(), "");
            return;
        }

        if(!MHealthUtils.isMHealthDirectory(directory.getAbsolutePath())){
            notifyUploadTaskListener(SpadesUploadResponse.DIRECTORY_FORMAT_ERROR.toString(), directory.getAbsolutePath(), "");
            return;
        }

        //If we get here, the directory is formatted correctly and exists!!
        List<String> filePaths = new ArrayList<String>();
        FileUtils.listFiles(directory.getAbsolutePath(), filePaths);

        // The participant bucket of each file is derived from its path relative to the directory
        String participantPath = "";
        for(String s : filePaths){
            // String.replace removes every occurrence of the directory path, not only the leading
            // one. For example, "/d" with "/d/P1/f.csv" leaves "/P1/f.csv".
            participantPath = s.replace(directory.getAbsolutePath(), "");
            uploadFile(new File(s), studyId, MHealthUtils.getParticipantIdBucket(participantPath));
        }

    }

    final void uploadMHealthZip(final File file, final long studyId){

        //check file exists
        if(!file.exists()){
            notifyUploadTaskListener(SpadesUploadResponse.FILE_NOT_FOUND.toString(), file.getAbsolutePath(), "");
            return;
        }

        //check if zip file is a directory
        if(file.isDirectory()){
            notifyUploadTaskListener(SpadesUploadResponse.FILE_FORMAT_ERROR.toString(), file.getAbsolutePath(), "");
            return;
        }

        //Check zip file
        try {
            if (!FileUtils.isZipFile(file)) {
                notifyUploadTaskListener(SpadesUploadResponse.FILE_FORMAT_ERROR.toString(), file.getAbsolutePath(), "");
                return;
            }
        } catch (IOException e) {
            notifyUploadTaskListener(SpadesUploadResponse.FILE_CANNOT_BE_READ.toString(), file.getAbsolutePath(), "");
            return;
        }

        //make temp directory to hold contents of zip file
        String tempDirPath = file.getAbsolutePath().substring(0, file.getAbsolutePath().length() - 4) + "-tmp";

        /*
        * A file can reside anywhere, ie totally different directory structure no folder structure at all.
        * So when we unzip we extract everything to a root location and call upload dir function.
        * */
        //Unzip to temp location
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(file);
            zipFile.extractAll(tempDirPath);
        } catch (ZipException e) {
            // Whatever was extracted before the failure is removed, so no later run uploads it.
            org.apache.commons.io.FileUtils.deleteQuietly(new File(tempDirPath));
            notifyUploadTaskListener(SpadesUploadResponse.FILE_CANNOT_BE_READ.toString(), file.getAbsolutePath(), "");
            return;
        }

        //check temp directory exists
        File tempDirectory = new File(tempDirPath);
        if(!tempDirectory.exists()){
            notifyUploadTaskListener(SpadesUploadResponse.FILE_CANNOT_BE_READ.toString(), file.getAbsolutePath(), "");
            return;
        }

        //upload zip contents
        uploadMHealthDirectory(tempDirectory, studyId);

        //remove temporary content from device
        try {
            // A failed delete is only printed. The listener is not told, and the temp directory
            // may remain.
            FileUtils.deleteFromDisk(tempDirectory);

        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    /**
     * Function to upload a file to the SPADES platform
     *
     * @param file mHealth file to upload
     * @param studyId SPADES study id
     * @param participantId participant code, may be null
     */
    final synchronized void uploadFile(final File file, final long studyId, final String participantId){

        if(!file.exists()){
            notifyUploadTaskListener(SpadesUploadResponse.FILE_NOT_FOUND.toString(), file.getAbsolutePath(), "");
            return;
        }

        if(file.isDirectory() ){
            notifyUploadTaskListener(SpadesUploadResponse.FILE_FORMAT_ERROR.toString(), file.getAbsolutePath(), "");
            return;
        }

        if(!MHealthUtils.isMHealthFilename(file.getName())){
            notifyUploadTaskListener(SpadesUploadResponse.FILE_FORMAT_ERROR.toString(), file.getAbsolutePath(), "");
            return;
        }

        // Zero-length files are rejected before S3Client is created.
        if(file.length() == 0){
            notifyUploadTaskListener(SpadesUploadResponse.EMPTY_FILE.toString(), file.getAbsolutePath(), "");
            return;
        }

        //If participant Id is null, set it empty
        String participantCode = "";
        if(participantId != null){
            participantCode = participantId;
        }

        //generate unique guid for the upload
        String fileGuid = UUID.randomUUID().toString();
        S3Client s3Client = new S3Client(mAwsInfo, studyId);
        String result = s3Client.sendFile(file, fileGuid, participantCode);

        //notify calling class of result
        notifyUploadTaskListener(result, file.getAbsolutePath(), fileGuid);
    }


    /**
     * Notifies the listener, if any, of an upload result
     * @param result Result of the send operation
     * @param filename File to which result belongs
     * @param fileGuid Unique id of the upload, empty if none was made
     */
    private void notifyUploadTaskListener(final String result, final String filename, final String fileGuid) {
        // With no listener, results are dropped silently.
        if(mListener != null) {
            mListener.onCompleted(result, filename, fileGuid);
        }
    }
}
