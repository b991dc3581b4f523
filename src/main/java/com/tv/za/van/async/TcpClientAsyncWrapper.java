package com.tv.za.van.async;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import app.ott.client.core.remote.StbCommand;

import com.tv.za.van.vip.AppGlobalVariables;

import java.io.BufferedWriter;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;

/**
 * Wrapper class to open a TCP client on another thread (because Android does not
 * support network operations on the mainThread)
 */
public class TcpClientAsyncWrapper extends AsyncTask<Object, Void, Boolean> {

    Context caller;
    AppGlobalVariables global;
    private Boolean res = false;
    private Socket socket;

    /**
     * Args: AppGlobalVariables, the Context for the error dialog, then one StbCommand or an
     * ArrayList of them. The host comes from getLastSelectedId and the port from
     * getLastSearchQuery. Returns true only when the error check passed and every command was
     * written.
     */
    @Override
    protected Boolean doInBackground(Object... args) {

        try {
            global = (AppGlobalVariables) args[0];
            caller = (Context) args[1];

            //a single StbCommand, or an ArrayList of them
            ArrayList<StbCommand> commands;
            // The list is cast unchecked, so its elements are taken to be StbCommand.
            if (args[2] instanceof ArrayList) {
                commands = (ArrayList<StbCommand>) args[2];
            } else {
                commands = new ArrayList<StbCommand>();
                commands.add((StbCommand) args[2]);
            }

            //fetch the right variables from the global object
            //todo: check if not null
            InetAddress serverAddr = InetAddress.getByName(global.getLastSelectedId());

            // A non-numeric port string throws NumberFormatException, which ends in a false
            // result.
            this.socket = new Socket(serverAddr, Integer.parseInt(global.getLastSearchQuery()));
            // Autoflush only fires on println or format, not print, so each command is flushed by
            // hand below.
            PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(this.socket.getOutputStream())), true);

            //check if writing is working (IP / port combination might be good, but server might not be up and running)
            if (!out.checkError()){
                for (StbCommand command : commands) {
                    out.print(command);
                    //send a null char at the end of the message
                    out.print("\0");
                    out.flush();
                }
                res = true;
            }




        } catch (Exception e) {
            // The finally block still closes the socket before this value is returned.
            return false;
        } finally {
            try { //close the socket
            	this.socket.close();
            } catch (Exception e) {
                //do nothing
            }
        }

        return res;
    }

    /**
     * On failure the flag is reset and the stored host and port cleared, so the user has to
     * resynchronize before the next send.
     */
    @Override
    protected void onPostExecute(Boolean result) {
        if (!result) {
            //set the global to false
            global.onFlagUpdated(false);
            global.setLastSelectedId(null);
            global.setLastSearchQuery(null);

            AlertDialog.Builder dialog = new AlertDialog.Builder(caller);
            dialog.setTitle("Command not sent");
            dialog.setMessage("Connection with STB lost, please resynchronize");
            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
