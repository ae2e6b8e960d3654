package com.weltelin.utilities;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A multipart/form-data POST: the text parameters of getParams() and the files of getByteData().
 * Delivers the raw NetworkResponse.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

	private final String boundary = "weltelin-" + System.currentTimeMillis();
	private final Response.Listener<NetworkResponse> mListener;

	public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener,
								  Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mListener = listener;
	}

	/** The file parts, by field name. */
	protected Map<String, DataPart> getByteData() throws AuthFailureError {
		return null;
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + boundary;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			Map<String, String> params = getParams();
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
							+ e.getValue() + "\r\n");
				}
			}
			Map<String, DataPart> files = getByteData();
			if (files != null) {
				for (Map.Entry<String, DataPart> e : files.entrySet()) {
					DataPart part = e.getValue();
					write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
							+ "\"; filename=\"" + part.fileName + "\"\r\nContent-Type: " + part.type + "\r\n\r\n");
					out.write(part.content);
					write(out, "\r\n");
				}
			}
			write(out, "--" + boundary + "--\r\n");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, String text) throws IOException {
		out.write(text.getBytes(StandardCharsets.UTF_8));
	}

	@Override
	protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
		return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(NetworkResponse response) {
		mListener.onResponse(response);
	}

	/** One file: its name, bytes and MIME type. */
	public static class DataPart {
		String fileName;
		byte[] content;
		String type;

		public DataPart(String fileName, byte[] content, String type) {
			this.fileName = fileName;
			this.content = content;
			this.type = type;
		}
	}
}
