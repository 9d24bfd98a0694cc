/*
 * Wraps an httpcore response so that the servlet can set the status, headers and a buffered body.
 * The constructor alone decides whether a plain file under the WebDAV root is served directly.
 */
package javax.servlet.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;

import jp.co.velbemex.android.filemanager.saf.Safile;
import jp.co.velbemex.android.filemanager.webdav.Utility;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;

/**
 * An Apache response as the servlet writes it. When the uri names a file under the WebDAV root,
 * isFile is set, and a GET of it is answered here with the file's bytes and type.
 */
public class HttpServletResponse {
	public boolean isFile = false;

	private final HttpResponse mResponse;
	private String mContentType = null;

	public HttpServletResponse(String decodedUri, HttpResponse response, String method) {
		mResponse = response;
		// The decoded uri is resolved against the server root, so "/docs/a.txt" names docs/a.txt
		// under it.
		File file = new File(Utility.getRootFolderServer(), decodedUri);
		isFile = file.isFile();
		if (isFile && "GET".equalsIgnoreCase(method)) {
			String type = Safile.getMimeType(file.getPath());
			mResponse.setStatusCode(HttpStatus.SC_OK);
			// When no type can be found from the path, the generic binary type is sent.
			mResponse.setEntity(new FileEntity(file, (type != null) ? type : "application/octet-stream"));
		}
	}

	public void setStatus(int status) {
		mResponse.setStatusCode(status);
	}

	public void setHeader(String name, String value) {
		mResponse.setHeader(name, value);
	}

	public void setContentType(String type) {
		mContentType = type;
	}

	/**
	 * The body; it becomes the response's entity when the stream is closed.
	 */
	public OutputStream getOutputStream() {
		return new ByteArrayOutputStream() {
			@Override
			public void close() {
				// The content type is read at close time, so setContentType may come after
				// getOutputStream. A stream that is never closed sets no entity, and closing
				// replaces any entity set before, including a file's.
				ByteArrayEntity entity = new ByteArrayEntity(toByteArray());
				entity.setContentType(mContentType);
				mResponse.setEntity(entity);
			}
		};
	}
}
