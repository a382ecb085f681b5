/*
 * Sends a string as an HTTP POST body and returns the response text, reading the body into memory.
 * A non-200 status or an I/O error gives "-1", the same text a server could return, so callers
 * cannot tell the two apart.
 */
package org.quatatro.wxpay;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpUtils {


    /**
     * Reads in 1024-byte chunks until end of stream and decodes the whole body with the platform
     * default charset.
     */
    public static String dealResponseResult(InputStream inputStream) {

        String resultData = null;      //存储处理结果
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int len = 0;
        try {
            while ((len = inputStream.read(data)) != -1) {
                byteArrayOutputStream.write(data, 0, len);
            }

        } catch (IOException e) {
            e.printStackTrace();
            return "-1";
        }
        resultData = new String(byteArrayOutputStream.toByteArray());
        return resultData;
    }

    public static String submitPostData(String strUrlPath, String params) {
        Util.LogInfo("submitPostData:url" + strUrlPath);
        // The whole params string is URL-encoded as one value, not as key=value pairs; for example
        // "{a:'b'}" becomes "%7Ba%3A%27b%27%7D". If encoding throws, the raw text is sent.
        String s = params;
        try {
            // URL-encode the body as UTF-8
            s = URLEncoder.encode(s,"utf-8");
        }catch (Exception e) {}

        // After encoding the text is ASCII, so its byte count equals its length and matches the
        // Content-Length below.
        byte[] data = s.getBytes();
        try {
            URL url = new URL(strUrlPath);
            HttpURLConnection httpURLConnection = (HttpURLConnection)url.openConnection();
            httpURLConnection.setConnectTimeout(3000);     //设置连接超时时间
            httpURLConnection.setDoInput(true);                  //打开输入流，以便从服务器获取数据
            httpURLConnection.setDoOutput(true);                 //打开输出流，以便向服务器提交数据
            httpURLConnection.setRequestMethod("POST");     //设置以Post方式提交数据
            httpURLConnection.setUseCaches(false);               //使用Post方式不能使用缓存
            //设置请求体的类型是文本类型
            httpURLConnection .setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            //设置请求体的长度
            httpURLConnection .setRequestProperty("Content-Length", String.valueOf(data.length));
            //获得输出流，向服务器写入数据
            OutputStream outputStream = httpURLConnection.getOutputStream();
            outputStream.write(data);

            int response = httpURLConnection.getResponseCode();            //获得服务器的响应码
            // Any non-200 status returns "-1" without reading the body.
            if(response == HttpURLConnection.HTTP_OK) {
                InputStream inptStream = httpURLConnection.getInputStream();
                String s1 = dealResponseResult(inptStream);                     //处理服务器的响应结果
                Log.i("wxpay", "submitPostData ret:" + s1);
                return s1;
            }
        } catch (IOException e) {
            Log.i("wxpay", "submitPostData ret:" + "-1");
            e.printStackTrace();
        }
        return "-1";
    }
}
