/*
 * Sends one HttpRequest over HttpURLConnection on a TaskExecutor thread and reports the result
 * through RequestDispatcher. execute runs fetch, which calls openConnection to set the hostname
 * check, timeouts, method and headers and to write any POST body, then reads the status. Codes of
 * 300 and above throw ResponseException, while lower codes have their body read, gzip-decoded when
 * the server says so, and wrapped in an HttpResponse. Every exception becomes the -3 I/O error
 * response.
 */
package com.reyun.solar.engine.http;

import android.text.TextUtils;

import com.reyun.solar.engine.SolarEngine;
import com.reyun.solar.engine.util.CheckUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * 封装java.UrlConnection的发送逻辑。
 */
public class UrlConnectionLoader implements HttpLoader {

    private HttpRequest request;

    /**
     * @param request HttpRequest类型的参数，请求链接
     */
    public UrlConnectionLoader(HttpRequest request){
        this.request = request;
    }

    @Override
    public void execute(final HttpCallback callback){

        // Returns at once. The request and the callback run later on a pool thread, so callback
        // code must not assume it runs on the caller's thread.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                HttpResponse response = null;

                try{
                    response = fetch();

                }catch (SocketTimeoutException error){
                    SolarEngine.getInstance().getLogger().logException(error);

                    // SocketTimeoutException must be caught before its parent IOException. All
                    // three branches give the same -3 response, so the callback cannot tell a
                    // timeout from other failures.
                    RequestDispatcher.notifyFailure(request,HttpResponse.ioError(),callback);
                    return;
                }catch (IOException error){
                    SolarEngine.getInstance().getLogger().logException(error);

                    // This branch also receives the ResponseException thrown for status 300 and
                    // above, so the callback sees -3 rather than the HTTP code.
                    RequestDispatcher.notifyFailure(request,HttpResponse.ioError(),callback);
                    return;
                }catch (Throwable error){
                    SolarEngine.getInstance().getLogger().logThrowable(error);

                    RequestDispatcher.notifyFailure(request,HttpResponse.ioError(),callback);
                    return;
                }

                // Reached only when fetch returned normally, that is, with a status below 300.
                RequestDispatcher.dispatch(request, response, callback);
            }
        });
    }

    /**
     * 打开请求
     * @return 返回HttpConnection连接
     * @throws IOException
     */
    private HttpURLConnection openConnection() throws IOException{
        /*
         * 请求链接
         */
        final String urlString = request.getUrl();
        /*
         * 超时时间
         */
        final int timeout = request.getTimeout();

        /*
         * 获取管理HTTP资源路径对象
         */
        HttpURLConnection connection = (HttpURLConnection) (new URL(urlString).openConnection());

        // Only HTTPS connections get the custom hostname check; plain HTTP skips it.
        if(connection instanceof HttpsURLConnection){
            SolarEngine.getInstance().getLogger().logInfo("SELog.UrlConnectionLoader", "" + "openConnnection" + " -------- httpUrl = " + urlString);

            try{
                ((HttpsURLConnection) connection).setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String s, SSLSession sslSession) {
                        // An empty hostname falls back to the Host header and then to the URL's
                        // host before the default verifier checks it against the session.
                        if(TextUtils.isEmpty(s)){
                            s = connection.getRequestProperty("Host");
                            if(s == null){
                                s = connection.getURL().getHost();
                            }
                        }
                        HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
                        return verifier == null || verifier.verify(s, sslSession);
                    }
                });
            }catch (Throwable error){
                // If installing the verifier fails, the error is logged and the connection keeps
                // its existing verifier.
                SolarEngine.getInstance().getLogger().logThrowable(error);
            }
        }

        /*
         * 设置链接timeout超时时间
         */
        connection.setConnectTimeout(timeout);
        /*
         * 设置获取响应结果的timeout超时时间
         */
        connection.setReadTimeout(timeout);
        /*
         * 设置请求方式
         */
        connection.setRequestMethod(request.getMethod());

        // Connection: close asks the server not to keep the socket alive, so each request ends
        // with its own connection.
        connection.setRequestProperty("Connection", "close");

        SolarEngine.getInstance().getLogger().logDebug("SELog.UrlConnectionLoader","set time out " + timeout + " " + request.getUrl());

        // The body must be written before fetch asks for the response code, because reading the
        // response completes the request and no more output can be sent after that.
        writeBody(connection);

        return connection;
    }

    /**
     * POST请求时写入请求头和body
     * @param urlConnection url连接
     * @throws IOException
     */
    private void writeBody(URLConnection urlConnection) throws IOException {
        // GET requests, and POSTs with an empty body, send no body and none of the headers below.
        if(!request.getMethod().equals("POST")) return;

        String body = request.getBody();

        if(TextUtils.isEmpty(body)) return;

        // setDoOutput and the request properties must be set before getOutputStream connects,
        // because HttpURLConnection rejects header changes once connected.
        urlConnection.setDoOutput(true);
        urlConnection.setRequestProperty("Content-Type", request.getContentType());

        // 添加 Accept-Encoding
        String gzipSupportString = request.getAcceptEncoding();
        // The header values come from getAcceptEncoding and getSignature; each is added only when non-empty.
        if(CheckUtil.isNotEmpty(gzipSupportString)){
            urlConnection.setRequestProperty("Accept-Encoding",gzipSupportString);
        }

        // 添加 Sig
        String sigString = request.getSignature();
        if(CheckUtil.isNotEmpty(sigString)){
            urlConnection.setRequestProperty("Sig",sigString);
        }

        OutputStream outputStream = urlConnection.getOutputStream();
        // The body is encoded as UTF-8 to match the charset in the default content type.
        outputStream.write(body.getBytes("UTF-8"));
        outputStream.flush();
        outputStream.close();
    }

    /**
     * 读取输入流的全部数据
     * @param input Input输入流
     * @param isGzip 判断是否为Gzip压缩
     * @return 读取到的数据
     */
    private static byte[] readAll(InputStream input,boolean isGzip){
        // A null stream yields null, which fetch treats the same as an empty body.
        if(input == null) return null;

        ByteArrayOutputStream buffStream = new ByteArrayOutputStream();

        BufferedOutputStream outputStream = new BufferedOutputStream(buffStream);

        BufferedInputStream gzipStream = null;

        byte[] temp = new byte[8192];

        byte[] result = null;

        try{
            if(isGzip){
                // GZIPInputStream reads the gzip header in its constructor, so a malformed header
                // throws here and gzipStream stays null.
                gzipStream = new BufferedInputStream(new GZIPInputStream(input));
            }else{
                gzipStream = new BufferedInputStream(input);
            }
            int len = -1;
            while ((len = gzipStream.read(temp)) > 0){
                outputStream.write(temp, 0, len);
            }
            outputStream.flush();
            result = buffStream.toByteArray();
        }catch (Throwable error){
            // Any read or decode error is logged and result stays null, so partial data is dropped
            // rather than returned.
            SolarEngine.getInstance().getLogger().logThrowable(error);
        }finally {
            try{
                outputStream.close();
            }catch (IOException ioException){
                SolarEngine.getInstance().getLogger().logException(ioException);
            }
            try{
                // Closing the wrapper also closes input, so input is closed directly only when no
                // wrapper was built.
                if(gzipStream != null) gzipStream.close(); else input.close();
            }catch (IOException ioException){
                SolarEngine.getInstance().getLogger().logException(ioException);
            }
        }

        return result;
    }

    /**
     * 真正执行网络请求逻辑，提供返回值，返回网络请求结果
     * @return HttpResponse类型数据
     * @throws IOException
     */
    public HttpResponse fetch() throws IOException {

        HttpURLConnection connection = this.openConnection();
        int code = connection.getResponseCode();
        // The message is read before any disconnect and is stored in the returned response.
        String message = connection.getResponseMessage();

        // Example: 302 or 500 throws here, while 200 continues to the body. A code below 200 is
        // read too but later fails isSuccess in RequestDispatcher.dispatch.
        if(code >= 300){
            connection.disconnect();
            throw new ResponseException(connection.getResponseMessage(),code,true);
        }

        InputStream inputStream = connection.getInputStream();
        String gzip =  connection.getContentEncoding();
        byte[] resultBytes = null;
        // Using contains rather than equals means values such as "x-gzip", or a list that includes
        // gzip, also trigger decoding.
        if(gzip != null && gzip.contains("gzip")) {
            resultBytes = UrlConnectionLoader.readAll(inputStream,true);
        }else{
            resultBytes = UrlConnectionLoader.readAll(inputStream,false);
        }

        String resultString = "";
        if(resultBytes != null && resultBytes.length > 0){
            // new String without a charset decodes with the platform default charset.
            resultString = new String(resultBytes);
        }

        /*
         * 断开链接
         */
        connection.disconnect();

        return HttpResponse.create(code, message, resultString);
    }
}
