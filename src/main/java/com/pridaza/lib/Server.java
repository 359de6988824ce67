/*
 * Runs a single-threaded TCP server: run opens the port, then accepts one client at a time. Each
 * client's input goes to the parser, and a framed "ACK" or "NAK" reply is written if the parser
 * produces one. The socket is then closed. stop sets the stop flag under the same lock as
 * isStopped and closes the listening socket. That makes the blocked accept throw, and run treats
 * this as a normal shutdown.
 */
package com.pridaza.lib;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class Server implements Runnable
{
    protected int          serverPort = 1969;
    protected ServerSocket serverSocket = null;
    protected boolean      isStopped = false;
    protected Thread       runningThread= null;
    protected IPackageParser mParser = null;
    public final int MSG_GET_CLIENT_RESPONSE = 1;

    public Server(int port, IPackageParser parser)
    {
        serverPort = port;
        mParser = parser;
    }

    public void run()
    {
        // Records the thread running the loop, under the lock that stop also takes.
        synchronized(this)
        {
            this.runningThread = Thread.currentThread();
        }
        openServerSocket();
        while(! isStopped())
        {
            Socket clientSocket = null;
            try
            {
                clientSocket = this.serverSocket.accept();
            }
            catch (IOException ex)
            {
                // An accept failure after stop is the expected shutdown; any other failure ends
                // run with a RuntimeException.
                if (isStopped())
                {
                    System.out.println("Server Stopped.") ;
                    return;
                }
                throw new RuntimeException("Error accepting client connection", ex);
            }
            try
            {
                processClientRequest(clientSocket);
            }
            catch (IOException ex)
            {
				System.out.println("Cannot I/O ClientRequest");
			}
			finally
			{
                try
                {
					clientSocket.close();
				}
                catch (IOException ex1)
                {
					System.out.println("Cannot close socket");
				}
			}
        }
    }

	private synchronized boolean isStopped()
	{
		return this.isStopped;
	}

	public synchronized void stop()
	{
        this.isStopped = true;
        try
        {
            this.serverSocket.close();
        }
        catch (IOException ex)
        {
            throw new RuntimeException("Error closing server", ex);
        }
    }

	private void openServerSocket()
	{
        try
        {
            this.serverSocket = new ServerSocket(this.serverPort);
        }
        catch (IOException ex)
        {
            throw new RuntimeException("Cannot open port "+ this.serverPort, ex);
        }
    }

	private void processClientRequest(Socket clientSocket) throws IOException
	{
        InputStream  is = clientSocket.getInputStream();
        OutputStream os = clientSocket.getOutputStream();
        
        // Both parsers read the stream until the client ends its output before a reply is chosen.
        boolean Ok = mParser.parse(is);
        
        try
        {
            if(Ok)
            {
            	// The reply depends only on whether parsing succeeded; a null response package
            	// means nothing is written.
            	byte [] resp = mParser.getResponsePackage("ACK");
            	if(resp != null)
            	{
            		os.write(resp, 0, resp.length);
            	}
            }
            else
            {
            	byte [] resp = mParser.getResponsePackage("NAK");
            	if(resp != null)
            	{
            		os.write(resp, 0, resp.length);
            	}
            }
        }
        catch (IOException ex)
        {
            System.out.println("Read Write Error");
            throw ex;
        }
        finally 
        {
            // Closing the streams here also closes the client socket, which run closes again in
            // its finally block.
            is.close();
            os.close();
        }
    }

}
