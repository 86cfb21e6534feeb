/*
 * Keeps one WebSocket connection as a singleton dispatcher. connect stores the URI and message
 * class and opens the client; each text frame is parsed and published, and an abnormal close
 * schedules a reconnect. state moves between idle, open (the literal 1), closed and reconnecting,
 * and openSocket acts only from idle. A ConnectionListener, if set, hears about opening, the first
 * reply after a reconnect, and error -403 or unreadable JSON.
 */
package com.app.msg;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.app.model.RuntimeData;
import com.app.model.protocol.GeneralResultP;
import com.app.util.ApkInstaller;
import com.app.util.Logger;
import com.app.widget.NetCallback;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Timer;
import java.util.TimerTask;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;

/**
 * WebSocket 长连接消息通道 </br>
 * 1. 普通消息(T) 通过 JSON.parseObject 解析生成对应对象并分发 </br>
 * 2. 返回 -403 或 json 解析异常时通知 {@link ConnectionListener} </br>
 */
public class WebSocketManager<T> extends MessageDispatcher {
	private static WebSocketManager instance;

	private final String logTag = "devlog";
	private Class messageClass;// 生成T类型对象
	private String channelType;
	/**
	 * Set when a reconnect is scheduled. The next message received clears it, so only that first
	 * message triggers onAck.
	 */
	private boolean awaitingReply = false;

	private URI uri;
	private WebSocketClient client;

	private ConnectionListener connectionListener;

	private final int STATE_IDLE = 0;
	private final int STATE_CLOSED = 2;
	private final int STATE_RECONNECTING = 3;
	private final int MAX_QUEUE_SIZE = 40;
	private int state = STATE_IDLE;
	private long lastConnectTime = 0;
	private int connectFailCount = 0;

	// 设定重连时间
	private final int[] RETRY_DELAYS = { 1, 2, 5 };// 秒数
	private int retryCount = 0;

	private Timer reconnectTimer = null;

	private WebSocketManager() {
	}

	public static WebSocketManager getInstance() {
		if (instance == null) {
			instance = new WebSocketManager();
		}
		return instance;
	}

	/**
	 * 连接
	 */
	@Override
	public void connect(String address, Class messageClass) {
		// 1 表示已连接
		if (state == 1) {
			return;
		}
		if (TextUtils.isEmpty(address)) {
			return;
		}
		// An address that is not a valid URI is logged and ignored, and the previous uri and
		// message class stay in place.
		try {
			uri = new URI(address);
		} catch (URISyntaxException e) {
			e.printStackTrace();
			return;
		}
		this.messageClass = messageClass;
		openSocket();
	}

	protected void openSocket() {
		Logger.debug(logTag, "connect");
		// A new client is opened only when the state is idle and no client exists. client.connect
		// is asynchronous, and the callbacks below run on the client's own thread.
		if (state != STATE_IDLE) {
			return;
		}
		Logger.debug(logTag, "connect uri:" + uri);
		if (null == client) {
			client = new WebSocketClient(uri) {
				@Override
				public void onOpen(ServerHandshake handshakedata) {
					state = 1;
					Logger.debug(logTag, "onOpen: serverHandshake:");
					Log.i(logTag, "发送消息:isOpen:" + client.isOpen());
					if (null != connectionListener) {
						connectionListener.onConnected();
					}
				}

				@Override
				public void onMessage(String message) {
					Logger.debug(logTag, "onMessage:" + message);
					if (awaitingReply) {
						if (null != connectionListener) {
							connectionListener.onAck();
						}
					}
					awaitingReply = false;//收到回包
					handleRawMessage(message);
				}

				@Override
				public void onClose(int code, String reason, boolean remote) {
					Logger.debug(logTag, "onClose: code:" + code + " reason:" + reason + " remote:" + remote);
					// Close code 1000, which closeSocket passes when it ends a client that is not
					// in the open state, does not reconnect. Any other code starts the reconnect
					// cycle.
					if (code == CloseFrame.NORMAL) {// 手动关闭 并且正常关闭
						Logger.debug(logTag, "自己手动断开");
					} else {
						scheduleReconnect();// 重连
					}
				}

				@Override
				public void onError(Exception e) {
					e.printStackTrace();
					Logger.debug(logTag, "onError: " + e.toString());
				}
			};
			client.connect();
			Logger.debug(logTag, "mWebSocketClient.connect");
		}
	}

	@Override
	public void stop() {
		Logger.debug(logTag, "111 stopMsgService");
		// The pending retry is cancelled before closing, so its task cannot reopen the socket.
		// state returns to idle afterwards, so a later connect can open again.
		if (null != reconnectTimer) {
			reconnectTimer.cancel();
			reconnectTimer.purge();
			reconnectTimer = null;
		}
		awaitingReply = false;
		closeSocket();
		state = STATE_IDLE;
	}

	protected void scheduleReconnect() {
		// A call made while a retry is already pending is ignored. The current client is closed
		// and dropped first, so the timer task's openSocket builds a fresh one. Without a network,
		// the net callback calls this method again once the network returns.
		if (state == STATE_RECONNECTING) {
			return;
		}
		Logger.debug(logTag, "重连 status：" + state);
		closeSocket();
		if (ApkInstaller.isNetworkAvailable(RuntimeData.getInstance().getContext())) {
			awaitingReply = true;
			state = STATE_RECONNECTING;
			if (reconnectTimer == null) {
				reconnectTimer = new Timer();
			}
			Logger.debug(logTag, "开启计时器:" + RETRY_DELAYS[retryCount > 2 ? 2 : retryCount] * 1000);
			// Worked case: after the first abnormal close retryCount is 0, so this runs after 1000
			// ms. It raises retryCount to 1, counts one connect failure, and resets state to idle
			// so that openSocket proceeds.
			reconnectTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					retryCount++;
					if (retryCount == 1) {
						connectFailCount += 1;
					}
					state = STATE_IDLE;
					Logger.debug(logTag, "开始连接" + retryCount);
					openSocket();
				}
			}, RETRY_DELAYS[retryCount > 2 ? 2 : retryCount] * 1000);
		} else {
			Logger.debug(logTag, "CoreMessage:网络不可用。。。开始监听");
			RuntimeData.getInstance().registerNetCallback(logTag, new NetCallback() {
				@Override
				public void netCallback() {
					Logger.debug(logTag, "CoreMessage:网络连接。。。。");
					scheduleReconnect();
				}
			});
		}
	}

	protected void closeSocket() {
		// close is called when state is 1 and the socket is open. A client whose handshake is
		// still pending is ended with code 1000, so it cannot open later. The client is always
		// dropped and the state always set to closed.
		if (state == 1) {
			Logger.debug(logTag, "断开连接");
			if (client != null && client.isOpen()) {
				Logger.debug(logTag, "断开连接111 ");
				client.close();
			}
		} else if (client != null) {
			client.closeConnection(CloseFrame.NORMAL, "");
		}
		client = null;
		state = STATE_CLOSED;
	}

	/**
	 * 处理原始消息
	 */
	private void handleRawMessage(String msgstr) {
		if (TextUtils.isEmpty(msgstr)) {
			return;
		}
		if (!TextUtils.isEmpty(channelType) && channelType.equals("wc")) {// 不是通用消息, 直接分发原始字符串
			publish((T) msgstr);
		} else {// 其它通道的通用消息
			try {
				// Each message is parsed twice. First it is read as GeneralResultP, and error code
				// -403 goes to onParseError instead of the listeners; otherwise it is read again
				// as messageClass and published.
				GeneralResultP base = JSON.parseObject(msgstr, GeneralResultP.class);
				if ((base != null) && (base.getError_code() == -403)) {
					if (null != connectionListener) {
						connectionListener.onParseError();
					}
				} else {// 普通的消息
					publish((T) JSON.parseObject(msgstr, messageClass));
				}
			} catch (JSONException jsonError) {// json解析出现异常
				try {
					// The one second pause runs on the client's thread, so later messages wait
					// behind it before onParseError is called.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Logger.debug(logTag, "json解析出现异常:" + jsonError.toString());
				if (null != connectionListener) {
					connectionListener.onParseError();
				}
			}
		}
	}

	public void setConnectionListener(ConnectionListener connectionListener) {
		this.connectionListener = connectionListener;
	}

	public int getState() {
		return state;
	}

	/**
	 * 连接状态回调接口
	 */
	public interface ConnectionListener {
		void onConnected();

		void onParseError();

		void onAck();
	}
}
