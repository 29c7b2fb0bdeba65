/*
 * Appends one line of text to a file at a given path, creating the file first when it does not
 * exist. Failures are caught rather than thrown and shown as a short Toast on the stored Context,
 * so the caller gets no return value or exception to check.
 */
package com.zentavo.zentavo.helper;

import android.content.Context;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileHandler {

    Context mContext;

    public FileHandler(Context context)
    {
        this.mContext=context;
    }

    /**
     * Each call writes data followed by the platform line separator from newLine; the FileWriter
     * opens with append set, so earlier content is kept.
     */
    public void appendToFile(String filepath,String data)
    {
        try {
            File file = new File(filepath);

            // createNewFile does not create missing parent folders, so a path in an absent folder
            // throws and reaches the outer catch, which shows a Toast.
            if (!file.exists()) {
                file.createNewFile();
            }

            // true opens the file in append mode
            FileWriter fw = new FileWriter(filepath, true);

            BufferedWriter bw = null;
            try {
                bw = new BufferedWriter(fw);
                bw.write(data);
                bw.newLine();

                bw.flush();

            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(mContext,e.getMessage(),Toast.LENGTH_SHORT).show();
            } finally {
                // Closing the BufferedWriter also closes the FileWriter it wraps; if the writer
                // was never built, fw is left open.
                if (bw != null) {
                    try {
                        bw.close();
                    } catch (IOException e) {
                        // Nothing you can do
                    }
                }
            }
        }catch (Exception e)
        {
            Toast.makeText(mContext,e.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }
}
