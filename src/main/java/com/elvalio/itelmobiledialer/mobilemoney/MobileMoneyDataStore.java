/*
 * Owns the single socket to the money server as one shared instance for the process. connect opens
 * it with a 10-second timeout and starts a reader thread that passes each reply line to
 * MoneyTransferManager. send writes through RequestSender, and close drops the socket. The socket
 * field is set to null before it is closed, so the reader can tell whether the connection was lost
 * on its own.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.Context;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The one TCP connection to the money server (the switch host, StunInfo.mobileMoneyServerPort) and
 * the service and currency data its replies fill.
 */
public final class MobileMoneyDataStore
{
  private static MobileMoneyDataStore instance;
  private final Context context;
  /**
   * Volatile because the reader thread, send and close all read it without holding the lock.
   */
  private volatile Socket socket;
  public ServiceData serviceData = new ServiceData();
  public CurrencyInfo currencyInfo = new CurrencyInfo();
  ConnectionStatusListener statusListener;

  private MobileMoneyDataStore(Context context)
  {
    this.context = context;
  }

  public static synchronized MobileMoneyDataStore getInstance(Context context)
  {
    // The application context is used so that this instance never keeps an activity alive.
    if (instance == null)
      instance = new MobileMoneyDataStore(context.getApplicationContext());
    return instance;
  }

  public boolean isConnected()
  {
    Socket s = socket;
    // A socket that was connected and then closed still reports isConnected as true, so isClosed
    // must be checked as well.
    return s != null && s.isConnected() && !s.isClosed();
  }

  /** Blocking: call from a background thread. Starts the reader of the replies. */
  public synchronized void connect()
  {
    // The method is synchronized, so this check keeps two concurrent callers from opening two
    // sockets.
    if (isConnected())
      return;
    // The host comes from the "switch_ip" preference and the port from StunInfo.
    String host = context.getSharedPreferences("MobileDialer", 0).getString("switch_ip", "0.0.0.0");
    final Socket s = new Socket();
    try
    {
      // Waits at most 10000 ms. If the connection fails, socket keeps its old value, so send
      // returns false when it was null.
      s.connect(new InetSocketAddress(host, SIPProvider.getStunInfo().mobileMoneyServerPort), 10000);
    }
    catch (IOException e)
    {
      return;
    }
    // The socket is published only after it has connected, so isConnected never sees a socket that
    // is still connecting.
    socket = s;
    new Thread("MoneyReader")
    {
      @Override
      public void run()
      {
        // The reader captures this particular socket, so it can later compare it with the field to
        // see whether close replaced it.
        readReplies(s);
      }
    }.start();
  }

  /**
   * Blocks on readLine until the stream ends or fails. Each reply is parsed and broadcast on this
   * reader thread, one line at a time.
   */
  private void readReplies(Socket s)
  {
    try
    {
      BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
      for (String line; (line = in.readLine()) != null;)
        MoneyTransferManager.getInstance(context).handleReply(line);
    }
    catch (IOException e)
    {
    }
    // Closed by the server or the network, not by close(): tell the screen.
    if (socket == s)
    {
      // Clears the field and closes the socket before the listener is told, so a reconnect started
      // from the callback opens a fresh socket.
      close();
      // statusListener is null until the report screen installs one.
      if (statusListener != null)
        statusListener.onConnectionClosed();
    }
  }

  public Object getConnection()
  {
    return socket;
  }

  /** Connects if needed and sends one request; false when there is no connection. */
  boolean send(String command, String payload)
  {
    // connect can block for up to 10 seconds, which is why every caller of send runs it in
    // doInBackground.
    connect();
    // The field is read once into a local, so a concurrent close cannot null it between the check
    // and the write.
    Object connection = socket;
    if (connection == null)
      return false;
    RequestSender.send(connection, command, payload);
    return true;
  }

  public void close()
  {
    Socket s = socket;
    // Cleared before closing, so readReplies sees socket != s and does not report this as a
    // dropped connection.
    socket = null;
    try
    {
      if (s != null)
        s.close();
    }
    catch (IOException e)
    {
    }
  }
}
