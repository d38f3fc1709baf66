/*
 * Static helpers for the Android bridge: formatting a result as a JSON string for Unity, copying a
 * file byte for byte, naming an image by the current time, and encoding a Bitmap as PNG bytes.
 * copyFile reports every failure as false instead of throwing.
 */
package com.Lorsario.PocketCat;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;

public class Util {
    @SuppressLint("DefaultLocale")
    public static String BuildJsonResult(String reqId,int platformType,int responseCode,String value){
        return String.format("{\"reqId\":\"%s\",\"platformType\":%d,\"responseCode\":%d,\"value\":\"%s\"}", reqId, platformType, responseCode, value);
    }

    public static boolean copyFile(String fileFromPath, String fileToPath){
        try {

            File oldFile = new File(fileFromPath);
            // Each check logs and returns false before any stream opens, so the target file is
            // never created or truncated.
            if(!oldFile.exists()){
                Log.e("Unity", "copyFile:  oldFile not exist." + fileFromPath);
                return false;
            }else if(!oldFile.isFile()){
                Log.e("Unity", "copyFile:  oldFile not file." + fileFromPath);
                return false;
            }else if(!oldFile.canRead()){
                Log.e("Unity", "copyFile:  oldFile cannot read." + fileFromPath);
                return false;
            }

            // Creates or truncates the target file; its parent directory must already exist. Both
            // streams are closed however the copy ends.
            try (FileInputStream input = new FileInputStream(fileFromPath);
                 FileOutputStream output = new FileOutputStream(fileToPath)) {
                byte[] buffer = new byte[1024];
                int c;
                // read returns -1 at the end, and only c bytes are written each pass, so a
                // 2500-byte file goes out as 1024, 1024 and 452 bytes.
                while ((c = input.read(buffer)) != -1) {
                    output.write(buffer, 0, c);
                }
                output.flush();
            }
            return true;

        } catch (Exception ex) {
            Log.d("Unity", "copy一场"+ ex.toString());
            ex.printStackTrace();
            return false;
        }
    }

    public static String getImageFileName()
    {
        // Uses the default time zone, so two calls within the same second return the same name.
        SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return mDateFormat.format(System.currentTimeMillis()) + ".jpg";
    }


    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect. The bytes are already in output
        // before recycle frees the bitmap.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
