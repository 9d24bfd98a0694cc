/*
 * Runs the embedded HTTP server on its own listening thread. The constructor reads the port from
 * settings and builds an HttpService that adds date, server, content and connection headers to
 * responses. It routes every path to one RequestCommandHandler. run accepts connections while
 * isRunning holds and hands each socket to a worker that serves one request and then closes the
 * connection. startThread, stopThread and the socket list share this object's monitor, so a stop
 * can shut down every tracked socket and the listening socket, which ends the loop.
 */
package jp.co.velbemex.android.filemanager.webdav;

import android.app.NotificationManager;
import android.content.Context;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.data.Def;

import org.apache.http.HttpException;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;
import org.apache.http2.DefaultHttpServerConnection2;

public class WebServer extends Thread {
	
	public static final String TAG = "[Webdav_Function]";
	private static final String ALL_PATTERN = "*";
	private static final String SERVER_NAME = "AndWebServer";
	
	/**
	 * This is volatile because stopThread closes the socket from another thread while run is
	 * blocked in accept.
	 */
	private volatile ServerSocket serverSocket;
	/**
	 * Read by the accept loop on this thread and cleared by stopThread on the caller's thread.
	 */
	private volatile boolean isRunning = false;
	private  Context mContext = null;
	private int serverPort = 0;
	private BasicHttpProcessor httpproc = null;
	private BasicHttpContext httpContext = null;
	private HttpService httpService = null;
	private HttpRequestHandlerRegistry registry = null;
	private NotificationManager notifyManager = null;
	/**
	 * Every accepted socket is added here and stays until stopThread clears the list. Access is
	 * guarded by this object's monitor.
	 */
	private List<Socket> mArrSocket;
	
	
	public WebServer(Context pContext, NotificationManager pNotifyManager) {
			super(SERVER_NAME);
			mContext = pContext;
			setNotifyManager(pNotifyManager);
			String port = Utility.getPortServer();
			
			mArrSocket = new ArrayList<Socket>();
			if (port.equals("")) {
				port = Def.DEFAULT_PORT_WEBDAV;
			}
			// If the port setting is not a number, parseInt throws NumberFormatException out of
			// the constructor.
			serverPort = Integer.parseInt(port);
			LogUtils.d(TAG, "WebServer constructor ip:" + Utility.getLocalIpAddress() + " port:" + Utility.getPortServer());
			httpproc = new BasicHttpProcessor();
			httpContext = new BasicHttpContext();
			httpproc.addInterceptor(new ResponseDate());
	        httpproc.addInterceptor(new ResponseServer());
	        httpproc.addInterceptor(new ResponseContent());
	        httpproc.addInterceptor(new ResponseConnControl());
	        httpService= new HttpService(httpproc, new DefaultConnectionReuseStrategy(), 
	        		new DefaultHttpResponseFactory());
	        registry = new HttpRequestHandlerRegistry();

	        // The "*" pattern sends every request path to this same handler instance.
	        registry.register(ALL_PATTERN, new RequestCommandHandler(pContext, serverPort));
	        httpService.setHandlerResolver(registry);
	}
	
	@Override
	public void run() {
		super.run();
		try {
			serverSocket = new ServerSocket(serverPort);
			serverSocket.setReuseAddress(true);
			while(isRunning) {
				try {
					LogUtils.d(TAG, "WebServer run before accept");
					
					// Blocks until a client connects. When stopThread closes the server socket,
					// accept throws; the error is logged, and the loop re-reads isRunning and
					// exits.
					final Socket socket = serverSocket.accept();
					
					LogUtils.d(TAG, "WebServer run after accept");
					// Locks the same monitor as stopThread, so the list cannot change while
					// stopThread iterates over it.
					synchronized (this) {
						mArrSocket.add(socket);
					}
					
					// each accepted connection is served on its own thread
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								DefaultHttpServerConnection2 serverConnection = new DefaultHttpServerConnection2();
								serverConnection.bind(socket, new BasicHttpParams());
								// Only one request is served before the connection is shut down,
								// so a client must reconnect for each request. All workers share
								// the single httpContext object.
								httpService.handleRequest(serverConnection, httpContext);
								serverConnection.shutdown();
								serverConnection.close();
							} catch (IOException ex) {
								LogUtils.d(TAG, ex.toString());
							} catch (HttpException ex) {
								LogUtils.d(TAG, ex.toString());
							}
						}
					}).start();
					
				} catch (IOException e) {
					LogUtils.d(TAG, e.toString());
				}
			}
		} catch (IOException e) {
			LogUtils.d(TAG, e.toString());
		}
		// stopThread may have run before the socket was made.
		closeServerSocket(serverSocket);
	}
	
	public synchronized void startThread() {
		// The flag is set before the thread starts, so the loop in run sees true on its first
		// check.
		isRunning = true;
		super.start();
	} 
	
	public synchronized void stopThread() {
		isRunning = false;
		try {
			for (Socket socket : mArrSocket) {
				if(socket != null && !socket.isClosed()) {
					if (!socket.isInputShutdown()) {
						socket.shutdownInput();
					}
					if (!socket.isOutputShutdown()) {
						socket.shutdownOutput();
					}
					closeSocket(socket);
				}
			}
			mArrSocket.clear();
		} catch (IOException e) {
			LogUtils.d(TAG, e.toString());
		}
		closeServerSocket(serverSocket);
	}
	
	private void closeSocket(Socket socket) {
		try {
			if (socket != null && !socket.isClosed()) {
				socket.close();
			}
		} catch (IOException e) {
			LogUtils.d(TAG, e.toString());
		}
	}
    protected void closeServerSocket(ServerSocket mServerSocket) {
        try {
            if(mServerSocket != null && !mServerSocket.isClosed()){
            	mServerSocket.close();
            }
        } catch (IOException e) {
			LogUtils.d(TAG, e.toString());
        }
    }
	
	public void setNotifyManager(NotificationManager pManager) {
		notifyManager = pManager;
	}
	
	public NotificationManager getNotifyManager() {
		return notifyManager;
	}

	public void setContext(Context pContext) {
		mContext = pContext;
	}
	
	public Context getContext() {
		return mContext;
	}
}
