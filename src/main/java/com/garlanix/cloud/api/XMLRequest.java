/*
 * Volley request whose result is a DOM Document. On the worker thread it decodes the response
 * bytes as UTF-8 and rewrites entities so the text parses. It then builds the DOM and attaches
 * cache data taken from the response headers. Volley then passes the parsed document to the
 * listener through deliverResponse.
 */
package com.garlanix.cloud.api;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

/**
 * Android volley 封装解析XML
 */

public class XMLRequest extends Request<Document> {

    private final Response.Listener<Document> mListener;

    /**
     * 使用GET方式解析
     */
    public XMLRequest(String url, Response.Listener<Document> listener, Response.ErrorListener errorListener) {
        this(Method.GET, url, listener, errorListener);
    }

    /**
     * 此构造函数可以选择使用POST还是GET
     */
    public XMLRequest(int method, String url, Response.Listener<Document> listener,
                      Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        // Only the success listener is stored here; the base class keeps the error listener.
        this.mListener = listener;
    }

    @Override
    protected Response<Document> parseNetworkResponse(NetworkResponse response) {
        try {
            StringBuffer sb = new StringBuffer();
            //得到xml字符串
            String xmlString = new String(response.data, "utf8");
            sb.append(xmlString);
            //转换尖括号标签?
            Pattern p1 = Pattern.compile("&lt;", Pattern.LITERAL);
            // Order matters: escaped angle brackets become real markup first, then every remaining
            // ampersand is escaped. So "&lt;p&gt;A & B&lt;/p&gt;" reaches the parser as "<p>A
            // &amp; B</p>".
            Matcher m1 = p1.matcher(sb);
            StringBuffer sb1 = new StringBuffer(m1.replaceAll("<"));
            Pattern p2 = Pattern.compile("&gt;", Pattern.LITERAL);
            Matcher m2 = p2.matcher(sb1);
            StringBuffer sb2 = new StringBuffer(m2.replaceAll(">"));
            Pattern p3 = Pattern.compile("&", Pattern.LITERAL);
            Matcher m3 = p3.matcher(sb2);
            StringBuffer sb3 = new StringBuffer(m3.replaceAll("&amp;"));
            //转成字节数组输入流
            InputStream is = new ByteArrayInputStream(sb3.toString().getBytes("UTF-8"));
            //自定义数据解析
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // keep external entities out of network-supplied XML
            try {
                dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                // parser does not support these features
            }
            // A configuration or parse failure is caught below and returned as a ParseError, not
            // thrown.
            DocumentBuilder documentBuilder = dbFactory.newDocumentBuilder();
            Document dom = documentBuilder.parse(is);
            // The cache entry comes from the response headers, so Volley may reuse this response.
            return Response.success(dom, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(Document response) {
        // The listener must be non-null, since it is called without a check.
        mListener.onResponse(response);
    }
}
