/*
 * Downloads a URL on its own thread into a folder under external storage and reports through
 * Handler messages. Code 0 carries the content length in arg1 once connected. Code 1 follows each
 * read with the running byte count in arg2. Code 99 carries the full path in obj when the stream
 * ends. Code 100 comes last, also after an IOException or when storage is not mounted. When
 * cancelled is true the loop stops after writing the current chunk, with no 99 message.
 */
package com.zenlanor.sports.network;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DownloadThread extends Thread {

    public String url = "";
    public boolean cancelled = false;

    public Handler handler;
    public String folderName;
    public String fileName;

    public DownloadThread(Handler handler, String url, String folderName, String fileName) {
        this.handler = handler;
        this.url = url;
        this.folderName = folderName;
        this.fileName = fileName;
    }

    // Message codes: 0 = connected, 1 = progress, 99 = file saved, 100 = thread done
    @Override
    public void run() {
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                HttpURLConnection http = (HttpURLConnection)new URL(url).openConnection();
                http.connect();
                // getContentLength gives -1 when the server sends no length, so arg1 may be -1.
                int fileSize = http.getContentLength();
                InputStream is = http.getInputStream();
                Message connect = new Message();
                connect.what = 0;
                connect.arg1 = fileSize;
                handler.sendMessage(connect);
                String rootPath = Environment.getExternalStorageDirectory() + "/";
                String destDirPath = rootPath + folderName;
                File dir = new File(destDirPath);
                // mkdir creates only the last folder; if a parent is missing, opening the file
                // throws an IOException, which is logged before message 100 is sent.
                if (!dir.exists()) {
                    dir.mkdir();
                }
                File file = new File(destDirPath, this.fileName);
                FileOutputStream fos = new FileOutputStream(file);
                byte[] buf = new byte[1024];
                int numRead = 0;
                int numSum = 0;
                while (true) {
                    numRead = is.read(buf);
                    // At end of stream read returns -1, which is not counted.
                    numSum += Math.max(numRead, 0);
                    Message update = new Message();
                    update.what = 1;
                    update.arg2 = numSum;
                    update.arg1 = fileSize;
                    // A progress message is sent for the final read as well, so the last update
                    // equals the total bytes written.
                    handler.sendMessage(update);
                    if (numRead <= 0) { // read eof
                        is.close();
                        fos.close();
                        Message messageFinished = new Message();
                        messageFinished.what = 99;
                        messageFinished.obj = destDirPath + "/" + this.fileName;
                        handler.sendMessage(messageFinished);
                        break;
                    } else {
                        fos.write(buf, 0, numRead);
                    }
                    // Checked after the write, so a cancelled download leaves a partial file on
                    // disk.
                    if (this.cancelled) {
                        break;
                    }
                }
                fos.close();
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Sent after success, cancellation, an IOException or unmounted storage, so the handler
        // can treat 100 as the end of the thread.
        Message finish = new Message();
        finish.what = 100;
        handler.sendMessage(finish);
    }
}
