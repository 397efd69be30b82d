/*
 * Runs the WebSocket side of the remote link. Each text message is parsed as JSON with a required
 * cmd and optional params, handed to a Response built for that connection, and the resulting
 * string is sent straight back to the same client. Opening a connection first sends a welcome
 * response. Both opening and closing then post a local broadcast with the client's address and the
 * connection state.
 */
package plus.folder.app;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.net.InetSocketAddress;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerWebSocket extends WebSocketServer {

    private org.java_websocket.server.WebSocketServer server;
    private App app;

    public ServerWebSocket(App app) {
        super(new InetSocketAddress(app.getWebSocketPort()));
        this.app = app;
        // The server begins listening as soon as it is constructed, on the port App reports at
        // that moment, so creating the object is enough to serve.
        start();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        Response resp = new Response(this.app);
        resp.setCommand("welcome");
        conn.send(resp.getResponse());

        //broadcast
        Intent i = new Intent(App.CONNECTION_STATUS_FILTER);
        // InetAddress.toString() puts a slash before the literal address when no host name is
        // attached, and substring(1) drops that first character.
        i.putExtra("remote_ip", conn.getRemoteSocketAddress().getAddress().toString().substring(1));
        i.putExtra("is_connected", true);
        LocalBroadcastManager.getInstance(this.app.getContext()).sendBroadcast(i);
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        //broadcast
        Intent i = new Intent(App.CONNECTION_STATUS_FILTER);
        // On close the address is always reported as "-", not as the IP of the client that left.
        i.putExtra("remote_ip", "-");
        i.putExtra("is_connected", false);
        LocalBroadcastManager.getInstance(this.app.getContext()).sendBroadcast(i);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        Response res = new Response(this.app);
        try{
            JSONObject obj = new JSONObject(message);
            // A malformed message or a missing cmd throws JSONException here, which skips the
            // reply below and lands in the error reply.
            String command = obj.getString("cmd");

            res.setCurrentConnection(conn);
            res.setCommand(command);
            if(obj.has("params")) {
                JSONObject params = obj.getJSONObject("params");
                res.setParams(params);
            }

            String responseStr = res.getResponse();
            conn.send(responseStr);
        } catch (JSONException e) {
            // Only JSONException becomes an error reply, with the exception's message passed along
            // as the error text.
            conn.send(res.getErrorResponse(e.getMessage()));
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {

    }
}
