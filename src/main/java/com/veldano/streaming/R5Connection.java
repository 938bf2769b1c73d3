package com.veldano.streaming;

import android.util.Log;

import com.veldano.streaming.config.R5Configuration;
import com.veldano.streaming.event.R5ConnectionEvent;
import com.veldano.streaming.event.R5ConnectionListener;
import com.veldano.streaming.event.R5RemoteCallContainer;
import com.veldano.streaming.event.R5SharedObjectCallContainer;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONObject;

public class R5Connection
{
    /**
     * object whose methods are invoked by name when rpc's are received from the server
     */
    public Object client;

    protected R5ConnectionListener listener;

    protected R5Configuration configuration;

    public R5Stream stream;

    public R5Connection( R5Configuration configuration ) {
        this.configuration = configuration;
    }

    protected static void so_cb( String name, String results ) {
        R5SharedObject.so_cb( name, results );
    }

    /**
     * Only one listener is kept; adding another replaces the previous one.
     */
    public void addListener( R5ConnectionListener listener ) {
        this.listener = listener;
    }

    protected native void call( R5Stream stream, R5RemoteCallContainer container );

    public void call( R5RemoteCallContainer container ) {
        call( this.stream, container );
    }

    protected native void connect( int protocol, String host, int port, String appname, String streamName );

    /**
     * connects using the settings of the given configuration
     * @param configuration
     */
    public void connect( R5Configuration configuration ) {
        this.configuration = configuration;
        // The context name is passed as both appname and streamName.
        connect( configuration.getProtocol().getProtocolValue(), configuration.getHost(), configuration.getPort(), configuration.getContextName(), configuration.getContextName() );
    }

    public void connectToSharedObject( String name ) {
        // JSONObject.quote escapes the name, and String.valueOf turns null into "null". For
        // example, chat gives {"sharedObjectGetRemote":{"name":"chat"}}.
        String connectStr = "{\"sharedObjectGetRemote\":{\"name\":" + JSONObject.quote( String.valueOf( name ) ) + "}}";
        this.sharedObjectSend( connectStr );
    }

    public native void disconnect();

    public R5Configuration getConfiguration() {
        return this.configuration;
    }

    /**
     * Events that arrive while no listener is set are dropped.
     */
    protected void onConnectionEvent( int eventCode ) {
        if (listener != null) {
            R5ConnectionEvent evt = R5ConnectionEvent.getEventFromCode(eventCode);
            listener.onConnectionEvent(evt);
        }
    }

    protected void onRPCCallback( String methodName, String stringbuffer ) {
        Log.d( "R5Connection", "Received callback from JNI - " + methodName + " " + stringbuffer );
        Method method;
        // create a hash map to hold the data send back on the callback from the server
        HashMap map = new HashMap();
        // prep the string by splitting on ;
        String[] nameValuePairs = stringbuffer.split( ";" );
        for (String nvp : nameValuePairs) {
            // Text after a second '=' is dropped, and a part without one is skipped. For example,
            // "a=1; b = 2" gives {a=1, b=2}. For a repeated key the later value wins.
            String[] dataArr = nvp.split( "=" );
            if (dataArr.length > 1)
                map.put(dataArr[0].trim(), dataArr[1].trim());
        }
        // create params for reflection: the client method takes the map as its single argument
        Class[] params = new Class[]{map.getClass()};
        Object[] args = new Object[]{map};
        try {
            // getMethod matches parameter types exactly, so the client method must be public and
            // declared with a HashMap parameter.
            method = this.client.getClass().getMethod( methodName, params );
            if (method != null) {
                method.invoke( this.client, args );
            } else {
                Log.d( "R5Connection", "Unable to find method with name " + methodName + " with 1 string param on client" );
            }
        } catch (Exception t) {
            // Lookup and invocation failures, including a null client, are logged and swallowed.
            Log.d( "R5Connection", "Failed to call method with error: " +  t.getMessage() );
        }
    }


    protected native void sharedObjectSend( R5Stream stream, R5RemoteCallContainer container );

    public void sharedObjectSend( String connectStr ) {
        String name;
        try {
            JSONObject j = new JSONObject( connectStr );
            // The first key of the parsed object, for example "sharedObjectGetRemote", names the
            // container. Invalid JSON is printed and nothing is sent.
            name = j.names().getString( 0 );
            this.sharedObjectSend( this.stream, new R5SharedObjectCallContainer( name, connectStr ) );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected native void switchStreamSend( R5Stream stream, String path );

    public void switchStream( String app, String name ) {
        // The switch is sent only while subscribing with the network ready; otherwise the call
        // does nothing. The path takes the form "app/name", for example "live/stream2".
        if (this.stream != null
                && this.stream.getStreamMode() ==  R5Stream.StreamMode.Susbscribe
                && this.stream.getNetworkIsReady()) {
            try {
                String path = app + "/" + name;
                Log.d( "R5Connection", "switchStream( " + path + " )");
                this.switchStreamSend( this.stream, path );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * removes the listener
     */
    public void removeListener() {
        this.listener = null;
    }

}
