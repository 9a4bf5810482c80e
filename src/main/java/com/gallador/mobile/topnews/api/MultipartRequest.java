/*
 * Builds a multipart/form-data body for Volley and returns the reply as text. getBody writes one
 * UTF-8 text part per params entry, in the map's iteration order. It then writes one octet-stream
 * part holding the file's bytes, then the closing delimiter. The whole body is held in memory and
 * rebuilt, with the file reread, on each call. parseNetworkResponse decodes the reply and
 * deliverResponse passes it to the listener.
 */
package com.gallador.mobile.topnews.api;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A multipart/form-data POST: each param as a text part, then the file as part filePartName.
 * The answer is delivered as text.
 */
public class MultipartRequest extends Request<String> {

    /**
     * Fixed delimiter between parts; any param value or file containing this text would split the
     * body at that point.
     */
    private static final String BOUNDARY = "----NewsMultipartBoundary7d4a6d158c9";

    private final Response.Listener<String> mListener;
    private final String mFilePartName;
    private final File mFile;
    private final Map<String, String> mParams;

    public MultipartRequest(String url, Response.ErrorListener errorListener, Response.Listener<String> listener,
            String filePartName, File file, Map<String, String> params) {
        super(Method.POST, url, errorListener);
        mListener = listener;
        mFilePartName = filePartName;
        mFile = file;
        mParams = params;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // mParams must not be null; an empty map leaves only the file part.
            for (Map.Entry<String, String> param : mParams.entrySet()) {
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
                        + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + param.getValue() + "\r\n").getBytes("UTF-8"));
            }
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + mFilePartName
                    + "\"; filename=\"" + mFile.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            FileInputStream in = new FileInputStream(mFile);
            try {
                byte[] buffer = new byte[8192];
                // read returns -1 at end of file, which also ends the loop.
                for (int n; (n = in.read(buffer)) > 0;) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            // CRLF ends the file data; the "--" after the boundary marks the last part.
            out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        } catch (IOException e) {
            // AuthFailureError is the only checked exception getBody may throw, so the read error
            // travels wrapped in it.
            throw new AuthFailureError("cannot read " + mFile, e);
        }
        return out.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String text;
        try {
            // Uses the charset named in Content-Type, or ISO-8859-1 when the header names none.
            text = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            text = new String(response.data);
        }
        return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(response);
    }
}
