/*
 * Sends a request to the URL in the app's main_url string resource, with JSONObject params encoded
 * as key=value pairs, and hands the parsed JSON reply to an HttpUrlGetCall callback. Each instance
 * holds a KProgressHUD built from the constructor's context and label. get shows it before
 * connecting, and both methods dismiss it once a response code arrives. get puts the params in the
 * query string and lets exceptions propagate to its caller, while post sends them as the request
 * body and routes exceptions to fail. Both treat only status 200 as success.
 */
package com.dravodex.bang.utils;

import android.content.Context;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.dravodex.bang.R;
import com.dravodex.bang.present.HttpUrlGetCall;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * @ClassName: HttpUrlConnectionUtilSMS
 * @Description: TODO(获取SMS)
 */
public class HttpUrlConnectionUtilSMS {
    /**
     * Spinner that belongs to this instance; it is shown only by get, so post finds it hidden
     * unless a get on the same instance left it open.
     */
    private KProgressHUD kProgressHUD;
    /**
     * Label shown on the spinner.
     */
    private String msg;
    private String sCookie;

    public HttpUrlConnectionUtilSMS(Context context,String msg){
        kProgressHUD = new KProgressHUD(context);
        this.msg = msg;
    }

    /**
     * Appends each param as key=URL-encoded value followed by "&", so {phone:"1 2"} against base
     * "x" gives "x?phone=1+2" after the trim below.
     */
    public void get(Context context,JSONObject params, HttpUrlGetCall baseCallBack) throws Exception {
        showHUD();
        //1.定义服务器路径
        String path = context.getString(R.string.main_url);
        // A base URL that already ends in "?" is left as is, so no second "?" is added.
        if(!path.endsWith("?")){
            path = path+"?";
        }
        if(params!=null){
            for(Iterator<String> keys = params.keys();keys.hasNext();){
                String key = keys.next();
                path += key+"="+ URLEncoder.encode(params.getString(key),"UTF-8")+"&";
            }
            // Drops the trailing "&". When params has no keys it drops the "?" instead, leaving the
            // bare base URL.
            path=path.substring(0,path.length()-1);
        }
        //2.创建URL
        URL url = new URL(path);
        //3.获取URLConnection
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        //4.设置请求属性
        //设置连接主机超时时间
        connection.setConnectTimeout(5000);
        connection.setRequestMethod("GET");
        //5.打开连接
        connection.connect();
        //get请求
        //6.判断请求是否成功
        if (connection.getResponseCode() == 200) {
            // Dismissed before the body is read, so the spinner is already gone if reading or JSON
            // parsing throws afterwards.
            dismissHUD();
            InputStream is = connection.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Copies the stream in chunks of up to 1024 bytes until read returns -1.
            byte[] bt = new byte[1024];
            int len = 0;
            while((len=is.read(bt))!=-1){
                bos.write(bt,0,len);
            }
            is.close();
            bos.close();
            // The bytes are decoded with the platform default charset.
            String s = new String(bos.toByteArray());
            System.out.println("***************"+s+"******************");
            // A body that is not a JSON object makes the constructor throw JSONException, which
            // leaves get without calling either callback method.
            JSONObject o = new JSONObject(s);
            baseCallBack.sccese(o);
        } else{
            dismissHUD();
            System.out.println("------------------链接失败-----------------");
            // Any status other than 200 reaches fail with this fixed message.
            baseCallBack.fail("获取验证码失败!");
        }
    }

    /**
     * The params are URL-encoded and sent as the request body, while the URL only gets "?"
     * appended.
     */
    public void post(Context context,JSONObject params, HttpUrlGetCall baseCallBack) {
        PrintWriter out = null;
        BufferedReader in = null;
        HttpURLConnection httpConn = null;
        String path = context.getString(R.string.main_url);
        String body ="";
        try {
            if(!path.endsWith("?")){
                path = path+"?";
            }
            if(params!=null){
                for(Iterator<String> keys = params.keys();keys.hasNext();){
                    String key = keys.next();
                    // Each pair is appended as key=URL-encoded value followed by "&".
                    body += key+"="+ URLEncoder.encode(params.getString(key),"UTF-8")+"&";
                }
                // Drops the trailing "&". If params is non-null but has no keys, body is empty and
                // substring(0, -1) throws; the catch below reports it through fail.
                body=body.substring(0,body.length()-1);
            }
            //2.创建URL
            URL url = new URL(path);
            //3.获取URLConnection
            httpConn = (HttpURLConnection) url.openConnection();
            //post请求 需要开启doOutput
            //需要从connection取值时，开启doInput
            httpConn.setDoOutput(true);
            httpConn.setDoInput(true);
            //4.设置请求方法
            httpConn.setRequestMethod("POST");
            //5.设置请求属性
            //设置连接主机超时时间
            httpConn.setConnectTimeout(5000);
            //6.获取connection的输出流
            out = new PrintWriter(httpConn.getOutputStream());
            //7.使用PrintWriter打印参数
            out.print(body);
            //8.刷新流
            out.flush();
            //9.判断请求是否成功
            if (httpConn.getResponseCode() == 200) {
                dismissHUD();
                InputStream is = httpConn.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] bt = new byte[1024];
                int len = 0;
                while((len=is.read(bt))!=-1){
                    bos.write(bt,0,len);
                }
                is.close();
                bos.close();
                String s = new String(bos.toByteArray());
                System.out.println("***************"+s+"******************");
                JSONObject o = new JSONObject(s);
                baseCallBack.sccese(o);
            } else{
                dismissHUD();
                System.out.println("------------------链接失败-----------------");
                // Unlike get, failures here pass an empty message to fail.
                baseCallBack.fail("");
            }
        } catch (Exception e) {
            // Any failure in post, such as a connection error or a non-JSON reply, ends here.
            e.printStackTrace();
            baseCallBack.fail("");
        }finally{
            // Runs on success and on failure, so the writer is closed and the connection
            // disconnected either way.
            try {
                // 关闭流
                // 10.关闭输入流
                if (in != null) {
                    in.close();
                }
                // 关闭输出流
                if (out != null) {
                    out.close();
                }
                // 回收connection
                if (httpConn != null) {
                    httpConn.disconnect();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * 加载进度条
     */
    private void showHUD() {
        // Indeterminate spinner that the user can cancel, with the background dimmed by 0.3.
        kProgressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(msg)
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.3f)
                .show();
    }

    private void dismissHUD(){
        // The checks make this a no-op when the spinner is not showing, which is always the case
        // when post calls it on a fresh instance.
        if(kProgressHUD!=null&&kProgressHUD.isShowing()){
            kProgressHUD.dismiss();
        }
    }
}
