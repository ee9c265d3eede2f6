/*
 * Sends one string per call to a TCP server. sendMessage stores the text in a shared field and
 * then runs `run` on the caller's thread. `run` opens a new socket, writes the text with
 * `DataOutputStream.writeUTF`, and closes the socket without reading any reply. stopClient clears
 * the running flag, flushes and closes any output writer, and drops the listener and buffer
 * references. The server host and port come from JVM system properties, with fixed defaults.
 */
package com.calrerex.android.javaclasses;

import android.util.Log;

import com.google.firebase.storage.StorageReference;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

public class TcpClient {

    public static final String TAG = TcpClient.class.getSimpleName();
    /**
     * Resolved in run through InetAddress.getByName, so a host name here costs a lookup on every
     * send; the value can be overridden with the calrerex.tcp_server system property.
     */
    public static final String SERVER_IP = System.getProperty("calrerex.tcp_server", "203.0.113.10");
    /**
     * Integer.getInteger falls back to 12000 both when the property is absent and when it does not
     * parse as an integer.
     */
    public static final int SERVER_PORT = Integer.getInteger("calrerex.tcp_port", 12000);
    private OnMessageReceived mMessageListener = null;

    private boolean mRun = false;
    private String msg;
    private PrintWriter mBufferOut;
    private BufferedReader mBufferIn;


    private String mServerMessage;

    private String FIREBASE_CLOUD_FUNCTION_URL = System.getProperty("calrerex.cloud_function", "https://cloud-functions.example/POST_HTTP_RESPONSE");

    private StorageReference mStorage;
    private String uid;

    public TcpClient(OnMessageReceived listener) {
        mMessageListener = listener;

    }

    /**
     * Blocks the caller for the lookup, the connect and the write, because run executes inline
     * rather than on its own thread.
     */
    public void sendMessage(String message) {
        System.out.println("we send fun yo");
        // run reads the text only from this field, so it has to be set before run starts.
        msg = message;
        run();

    }

    public void stopClient() {
        mRun = false;

        // The guard is needed because run writes through its own socket stream and never assigns
        // mBufferOut, so the writer is usually null here.
        if (mBufferOut != null) {
            mBufferOut.flush();
            mBufferOut.close();
        }

        mMessageListener = null;
        mBufferIn = null;
        mBufferOut = null;
        mServerMessage = null;
    }

    public void run() {
        System.out.println("we run2 fun yo");
        mRun = true;
        try {
            InetAddress serverAddr = InetAddress.getByName(SERVER_IP);
            System.out.println("we run2 try fun yo");
            // create a socket to make the connection with the server
            Log.d("TCP Client", "C: Connecting...");
            // Each call opens a fresh connection, and no socket is kept between sends.
            Socket socket = new Socket(serverAddr, SERVER_PORT);
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());

            try {
                System.out.println("we run2 try2 fun yo");
                //sends the message to the server
                System.out.println("Final msg to snend: " + msg);

                // writeUTF writes a two-byte length and then modified UTF-8 bytes, so the server
                // must decode that framing. A null msg throws NullPointerException, which is
                // logged as TCP1. Text longer than 65535 encoded bytes throws
                // UTFDataFormatException.
                out.writeUTF(msg);
                out.flush();

                // isClosed reports only whether this side closed the socket, so it stays false
                // right after a successful write.
                if (socket.isClosed()) {
                    System.out.println("Connection Refused from socko");
                }


                // Closing the socket also closes the DataOutputStream taken from it.
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Nothing in run assigns mServerMessage, so this logs whatever value the field
                // already holds.
                Log.d("RESPONSE FROM SERVER", "S: Received Message: '" + mServerMessage + "'");

            } catch (Exception e) {

                Log.e("TCP1", "S: Error", e);

            }

        } catch (Exception e) {

            // Catches lookup, connect and stream-creation failures, such as an unknown host or a
            // refused connection, and prints them to stdout instead of Log.
            System.out.println("TCP2C: Error" + e.toString());

        }
    }

    // Callback for messages received from the server
    public interface OnMessageReceived {
        /**
         * Implemented by whoever constructs the client; nothing in this class invokes it.
         */
        void messageReceived(String message);
    }


}
