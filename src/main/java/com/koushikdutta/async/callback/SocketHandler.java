/*
 * Declares a handler that receives a server emitter and a socket; the nested implementation closes
 * each socket it is given.
 */
package com.koushikdutta.async.callback;

import com.koushikdutta.async.DataEmitter;

/**
 * Handle sockets.
 */
public interface SocketHandler {
    public void handle(DataEmitter server, com.koushikdutta.async.AsyncSocket socket);

    /**
     * Close socket callback.
     */
    static class ClosingSocketHandler implements SocketHandler {
        /**
         * The server argument is ignored.
         */
        @Override
        public void handle(DataEmitter server, com.koushikdutta.async.AsyncSocket socket) {
            socket.close();
        }
    }
}
