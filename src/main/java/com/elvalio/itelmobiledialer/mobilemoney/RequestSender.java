/*
 * Turns a command and payload into one UTF-8 line and writes it to the socket's output stream.
 * Write failures are only printed.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Writes one request line `COMMAND|payload` to the money server; the replies are read by
 * MoneyTransferManager.
 */
final class RequestSender
{
  static void send(Object connection, String command, String payload)
  {
    // A null or empty payload sends the bare command. For example, ("REPORT", "") writes "REPORT",
    // while ("SERVICES", "7") writes "SERVICES|7".
    String line = (payload == null || payload.length() == 0) ? command : command + "|" + payload;
    try
    {
      OutputStream out = ((Socket) connection).getOutputStream();
      // Locking the shared stream keeps lines written by concurrent tasks from interleaving.
      synchronized (out)
      {
        // Newlines inside the fields become spaces, so each request stays a single line for a
        // reader that splits on lines.
        out.write((line.replace('\n', ' ') + "\n").getBytes("UTF-8"));
        out.flush();
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }
}
