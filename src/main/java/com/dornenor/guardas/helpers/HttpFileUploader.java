package com.dornenor.guardas.helpers;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Sends one file as a multipart/form-data POST. run() is empty, so the upload happens on whatever
 * thread calls doStart.
 */
public class HttpFileUploader implements Runnable{
    FileInputStream fileInputStream=null;
    private URL connectURL;
    private String params,fileName;
    private boolean failure;

    /**
     * A malformed URL is only logged here; failure stays false until doStart reports it.
     */
    HttpFileUploader(String urlString, String params, String fileName){
        failure = false;
        try{
            connectURL = new URL(urlString);
        }catch(Exception e){
            Log.i("URL FORMATION","MALFORMATED URL");
        }
        this.params = params;
        this.fileName = fileName;
    }
    /**
     * The caller hands over an open stream; upload closes it once the body has been written, or
     * after an error.
     */
    void doStart(FileInputStream stream){
        fileInputStream = stream;
        this.upload();
    }
    void upload(){
        // Extension is the text after the last dot; "foto.jpg" gives "jpg", and a name without a
        // dot gives the whole name.
        String[] splits = fileName.split("\\.");
        String extension = splits[splits.length - 1];
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        // The boundary must not appear inside the file bytes, or the server will split the part
        // early.
        String boundary =  "*****";
        int bufferSize;
        byte[] buffer;
        int maxBufferSize = 1024;
        HttpURLConnection conn = null;
        try{
            Log.e("3rd", "Starting to do bad things");
            if (connectURL == null) throw new MalformedURLException();
            conn = (HttpURLConnection) connectURL.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            dos.writeBytes(twoHyphens + boundary + lineEnd);
            // The server receives field "uploadedfile" named params plus the extension; params
            // "123" with "a.jpg" gives "123.jpg".
            dos.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\"; filename=\"" + params + "."+extension+"\"" + lineEnd);
            dos.writeBytes(lineEnd);
            Log.e("3rd", "Headers are written");
            // create a buffer of maximum size
            bufferSize = Math.min(fileInputStream.available(), maxBufferSize);

            //setting the buffer as byte array of size of bufferSize
            buffer = new byte[bufferSize];

            //reads bytes from FileInputStream(from 0th index of buffer to buffersize)
            //read file and write it into form...
            int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            // Copies at most 1024 bytes per pass; the loop ends when available() reaches 0 or read
            // returns 0 or -1.
            while (bytesRead > 0) {
                //write the bytes read from inputstream
                dos.write(buffer, 0, bytesRead);
                bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            }
            dos.writeBytes(lineEnd);
            // The boundary followed by a trailing "--" closes the multipart body.
            dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
            Log.e("3rd", "File is written");
            fileInputStream.close();
            dos.flush();
            // Getting the input stream sends the request and waits for the reply; an HTTP error
            // status surfaces as an IOException and marks failure.
            InputStream is = conn.getInputStream();
            // retrieve the response from server
            int ch;
            StringBuffer b =new StringBuffer();
            while( ( ch = is.read() ) != -1 ){
                b.append( (char)ch );
            }
            String s=b.toString();
            Log.i("Response",s);
            dos.close();
        }
        catch(MalformedURLException ex) {
            Log.e("3rd", "error: " + ex.getMessage(), ex);
            setFailure(true);

        }
        catch (IOException ioe){
            setFailure(true);
            Log.e("3rd", "error: " + ioe.getMessage(), ioe);
        }
        finally {
            // Releases the connection and its streams, and the file, also after an error.
            if (conn != null) conn.disconnect();
            try { fileInputStream.close(); } catch (IOException e) { }
        }
    }


    @Override
    public void run() {
    }

    public boolean isFailure() {
        return failure;
    }

    public void setFailure(boolean failure) {
        this.failure = failure;
    }
}
