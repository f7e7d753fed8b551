/*
 * Drives a payment terminal over a TCP socket using framed messages. Each outgoing frame is STX,
 * payload, ETX and an XOR checksum, and the terminal must answer it with a fixed three-byte ACK;
 * each incoming frame is checked against its checksum and answered with an ACK or NAK.
 * sendElectronicPayment and closeSession each show a progress dialog, start a worker thread,
 * connect through connectToTerminal, exchange messages, report through the OnRequestListener and
 * close the socket. The socket and its streams are instance fields of the shared Instance, so
 * every helper works on the connection opened most recently. A payment sends the print settings,
 * then the payment request, then may collect ticket text until a message with an ESC character
 * arrives.
 */
package com.example.bbc.modules;

import android.app.Activity;
import android.util.Log;

import com.example.bbc.customViews.CustomProgressDialog;
import com.example.bbc.dataModels.ElectronicPaymentResponse;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.ipos.R;
import com.example.bbc.utility.Util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class TransactionHandler {

    /**
     * Shared instance through which callers reach each operation, so its connection fields are
     * shared by every worker thread started from it.
     */
    public static  TransactionHandler Instance = new  TransactionHandler();

    /**
     * Replaced on each connectToTerminal call; the two stream fields below wrap this socket and
     * are reassigned together with it.
     */
    private Socket clientSocket = null;
    private DataOutputStream outStream = null;
    private DataInputStream inStream = null;
    private String Status = "OK";
    private String ReceiptText;
    private String PaymentStatus;

    private int amount = 0;
    /**
     * Single character placed right after the eight-digit register number in the payment and
     * close-session messages; closeSession sets it to "0" before building its message.
     */
    private String NO_ADD_DATA = "0";
    private byte[] buffer;
    private int bytesRead;
    private Logger logger = new Logger();


    /**
     * Returns at once, because the terminal exchange runs on a new thread. The outcome reaches
     * listener either through onSuccessfulResponse with the decoded ElectronicPaymentResponse or
     * through onError. A non-null ip or terminalId also overwrites the stored Settings value, so
     * later calls such as the watchdog ping and closeSession use it.
     */
    public void sendElectronicPayment(Activity activity, Double importo, String ip, String porta, String terminalId, OnRequestListener listener)  {

        CustomProgressDialog customProgressDialog = new CustomProgressDialog(activity, activity.getString(R.string.PaymentTerminalWaiting));
        customProgressDialog.delayedShow();

        if(ip != null)
            Settings.Instance.terminalIp = ip;
        if(terminalId != null)
            Settings.Instance.terminalId = terminalId;

        // Converts to cents with Math.round, e.g. 12.5 becomes 1250, which is later formatted as
        // "00001250".
        int intImporto = (int)Math.round(importo * 100);

        try
        {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try
                    {
                        connectToTerminal(ip, porta);

                        // Sent on the same connection before the payment request; each sendMessage
                        // blocks until the terminal's ACK arrives.
                        sendPrintSettings();

                        // Watchdog: keeps pinging the terminal while the payment's connection is open and
                        // aborts once it becomes unreachable
                        Socket socket = clientSocket;
                        new Thread(() -> {
                            // Each check blocks for up to five seconds inside pingIP; the loop
                            // ends when the socket is closed or a ping fails.
                            while (!socket.isClosed() && pingIP(Settings.Instance.terminalIp, 5000)) {
                            }
                            // A closed socket means the payment has already finished, so no error
                            // is reported.
                            if (socket.isClosed()) return;
                            listener.onError("No internet connection on POS");
                            // Closing the socket makes the read blocked in sendPaymentRequest
                            // fail, which also ends the worker thread.
                            TryCloseClientSocket(customProgressDialog);
                        }).start();



                        ElectronicPaymentResponse response = sendPaymentRequest(intImporto );
                        listener.onSuccessfulResponse(response, State.RequestType.ELECTRONIC_PAYMENT);
                    }
                    catch ( Exception e){
                        logger.logError("Unable to connect to the device. " + e.getMessage());
                        listener.onError(e.getMessage());
                    }
                    finally {
                        // Runs after both success and failure, so the dialog is dismissed either
                        // way; the closed socket also ends the watchdog loop.
                        TryCloseClientSocket(customProgressDialog);
                    }


                } }).start();
        }
        catch (Exception e){
            listener.onError("Cannot run payment.");
        }

    }

    /**
     * Closes the socket only if it exists and is still open, logs an IOException instead of
     * rethrowing it, and then dismisses the dialog in every case.
     */
    private void TryCloseClientSocket(CustomProgressDialog customProgressDialog) {
        try
        {
            if (clientSocket != null && !clientSocket.isClosed())
            {
                clientSocket.close();
            }

        }
        catch (IOException ioError){
            logger.logError("Error while closing the socket: " + ioError.getMessage());
        }
        customProgressDialog.delayedDismiss();
    }


    /**
     * Logs an IOException from close instead of rethrowing it.
     */
    private void disconnectFromServer() {
        try
        {
                clientSocket.close();

        }
        catch (IOException ioError) {
            logger.logError("Error closing connection: " + ioError.getMessage());
        }
    }


    /**
     * Sends the terminal id, the literal "0E" and the configured print ticket mode as one framed
     * message, then waits for the ACK.
     */
    public void sendPrintSettings() throws Exception {

        logger.logInfo("Sending Printer Setting");

        String message = Settings.Instance.terminalId + "0E" + Settings.Instance.printTicketMode;
        sendMessage(message);

    }

    /**
     * Builds the fixed-width payment message, waits up to 125 seconds for the reply, and chooses
     * the decoder from the two characters at offsets 11 and 12.
     */
    public ElectronicPaymentResponse sendPaymentRequest(int _importo) throws Exception {

        logger.logInfo("Payment Required");

        String cassa = String.format("%08d", Settings.Instance.cashRegister);
        String importo = String.format("%08d", _importo);
        // A new char array is filled with '\0', so the replace yields a string of 128 spaces.
        String pad = new String(new char[128]).replace('\0', ' ');
        String padTracciati = "00000000";


        // Layout: terminal id, "0P", eight-digit register number, NO_ADD_DATA, "0000", eight-digit
        // amount in cents, 128 spaces and eight zeros.
        String message = Settings.Instance.terminalId + "0P" + cassa + NO_ADD_DATA + "0000" +  importo + pad + padTracciati;
        sendMessage(message);

        String responseMessage;
        try {
            responseMessage = receiveMessage(125000);
        }
        catch (Exception e){
            // After a timeout or read failure the socket is closed and the reply becomes empty;
            // the substring below then throws, so the failure reaches the caller's catch block.
            if (clientSocket != null && !clientSocket .isClosed()) {
                clientSocket .close();
            }
            responseMessage = "";
        }
        // receiveMessage returns the frame without removing anything, so offsets count from its
        // first byte.
        String codeResponse = responseMessage.substring(11, 13);

        ElectronicPaymentResponse response;
        switch (codeResponse)
        {
            case "00":
                response = decodeMessage(responseMessage);
                break;
            case "01":
                response = decodeNegativeMessage(responseMessage);
                break;
            // Any code other than "00" or "01" gives a failed response and no further fields are
            // read.
            default:
                response = new ElectronicPaymentResponse();
                response.IsTransactionOK = false;
                response.TransactionMessage = "Payment unexpected";
                break;
        }

        // Each branch above sets TransactionMessage, so the contains check always has a value; if
        // ticket reading fails, Ticket is set to null.
        if(!Settings.Instance.printTicketMode.equals("0") && !response.TransactionMessage.contains("CANCELLED"))
            response.Ticket = TryReadTicketResponse();

        return response;

    }

    /**
     * Joins ticket text from consecutive messages, each read with a three-second timeout. Any read
     * or parse failure returns null, including a timeout before the final message.
     */
    private String TryReadTicketResponse(){
        try {

            String ticketMessage;
            StringBuilder documentText = new StringBuilder();

            do {


                ticketMessage = receiveMessage(3000);
                // Drops the first 11 characters and the last two, which include the checksum byte.
                documentText.append(ticketMessage.substring(11, ticketMessage.length() - 2));

            }
            while (!ticketMessage.contains(String.valueOf((char) 27)));

            return String.valueOf(documentText);
        }
        catch (Exception ex)
        {
            Util.logException(ex);
            return null;
        }
    }

    /**
     * The checksum covers STX through ETX and is appended as one extra character.
     */
    String createMessageEnvelope(String pMes)
    {
        char STX = 0x02;
        char ETX = 0x03;

        String msg = STX + pMes + ETX;
        char checkSum = (char)checkSum(msg);

        return msg + checkSum;
    }

    /**
     * Follows the same thread and listener pattern as sendElectronicPayment, using the stored
     * terminal address and port.
     */
    public void closeSession(Activity activity, OnRequestListener listener) throws Exception {

        CustomProgressDialog customProgressDialog = new CustomProgressDialog(activity, activity.getString(R.string.PaymentTerminalWaiting));
        customProgressDialog.delayedShow();

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    // A null ip makes connectToTerminal fall back to Settings.Instance.terminalIp.
                    connectToTerminal(null, Settings.Instance.terminalPort);

                    logger.logInfo("Close Session");

                    NO_ADD_DATA = "0";
                    // Parses the register number from its string form and zero-pads it to eight
                    // digits; a non-numeric value throws NumberFormatException, which is reported
                    // through onError.
                    String chiusura =  String.format("%08d", Integer.parseInt(Settings.Instance.cashRegister.toString()));
                    String padTracciati = "00000000";

                    String message = Settings.Instance.terminalId + "0C" + chiusura + NO_ADD_DATA + padTracciati;
                    sendMessage(message);

                    String responseMessage = receiveMessage(120000);
                    String codeResponse = responseMessage.substring(11, 13);

                    String resultsText = new String();
                    if ("00".equals(codeResponse)) // chiusura ok
                    {
                        // Two 16-digit totals in cents; dividing by 100 gives the amount, e.g.
                        // "0000000000012345" becomes 123.45.
                        String h_tot = responseMessage.substring(13, 29);
                        String z_tot = responseMessage.substring(29, 45);
                        double securiy_code = 100;
                        resultsText = "Close POS session successful.\r\n" +
                                        "EFT-POS Total Amount: " + Double.parseDouble(h_tot) / securiy_code + "\r\n" +
                                        "Host Total Amount: " +  Double.parseDouble(z_tot) / securiy_code;

                    }
                    else if ("01".equals(codeResponse)) // chiusura ko
                    {
                        String taf = responseMessage.substring(13, 37);
                        String responseMsg = responseMessage.substring(37, 49);
                        String carta = responseMessage.substring(49, 55);
                        String acquirer_id = responseMessage.substring(55, 57);
                        // Only taf and responseMsg appear in the error text; trim removes trailing
                        // padding.
                        listener.onError(("Close POS session unsuccessful " + taf + " " + responseMsg).trim());
                        return;
                    }
                    // Reached for "00" and for any unrecognised code; for an unrecognised code
                    // resultsText is still empty.
                    listener.onSuccessfulResponse(resultsText, State.RequestType.ELECTRONIC_PAYMENT);

                }
                catch (Exception ex) {
                    logger.logError("Unable to connect to the device. " + ex.getMessage());
                    listener.onError(ex.getMessage());
                }
                finally
                {
                    try {
                        clientSocket.close();
                        customProgressDialog.delayedDismiss();
                    }catch (IOException e) {

                    }
                }


            }
        }).start();

    }

    /**
     * Resolves the host and tests whether it is reachable within timeout milliseconds. Any
     * IOException, including a failed lookup, counts as unreachable, which makes the payment
     * watchdog abort.
     */
    public boolean pingIP(String ipAddress, int timeout) {
        try {
            InetAddress inetAddress = InetAddress.getByName(ipAddress);
            return inetAddress.isReachable(timeout);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Creates a new socket on each call, replacing the socket and streams from any earlier call. A
     * null or empty ip or port falls back to the stored Settings value. The connect attempt times
     * out after ten seconds, and a non-numeric port throws NumberFormatException.
     */
    private void connectToTerminal(String ip, String porta) throws IOException {

        clientSocket = new Socket();

        if(ip == null || ip.isEmpty())
            ip = Settings.Instance.terminalIp;

        if(porta == null || porta.isEmpty())
            porta = Settings.Instance.terminalPort;

        InetSocketAddress socketAddress = new InetSocketAddress(ip, Integer.parseInt(porta));
        clientSocket.connect(socketAddress, 10000);

        logger.logInfo("Connected to the server successfully.");
        outStream = new DataOutputStream(clientSocket.getOutputStream());
        inStream = new DataInputStream(clientSocket.getInputStream());


    }

    /**
     * Writes the framed message as ASCII, then blocks in receiveAckNak until the terminal answers.
     */
    private void sendMessage(String pMes) throws Exception
    {
        String msg = createMessageEnvelope(pMes);
        outStream.write(msg.getBytes(StandardCharsets.US_ASCII));
        receiveAckNak(pMes);
    }

    /**
     * Reads one chunk of at most 1024 bytes and treats it as a whole frame. The last byte must
     * equal the checksum of all the bytes before it, and the terminal gets an ACK or NAK to match.
     */
    private String receiveMessage(int timeout) throws Exception
    {
        byte[] buffer = new byte[1024];

        // The timeout stays set on the socket, so later reads, including the one in receiveAckNak,
        // use the same limit; SocketTimeoutException escapes if nothing arrives in time.
        clientSocket.setSoTimeout(timeout);
        int bytesRead = inStream.read(buffer);

        Log.d("msg", "received " + bytesRead + " bytes");

        // read returns -1 at end of stream; zero bytes is rejected as well.
        if (bytesRead <= 0)
            throw new Exception("Did not receive a response from the POS terminal");

        String rMes = new String(buffer, 0, bytesRead, StandardCharsets.US_ASCII);
        String rMesUnsigned = rMes.substring(0, bytesRead - 1);

        int checksum = checkSum(rMesUnsigned);
        char requestChecksum = rMes.charAt(bytesRead - 1);

        if (checksum == requestChecksum)
            sendAckNak(true);
        else
        {
            logger.logError("Invalid message received, checksum error " + rMes);
            sendAckNak(false);
            throw new Exception("Invalid message received from the POS terminal, checksum error");
        }
        Log.d("msg", "Message received: " + rMes);


        return rMes;
    }

    private byte[] readBytes(DataInputStream inStream, int numBytes, int timeoutMillis) throws IOException {
        byte[] buffer = new byte[numBytes];
        long endTime = System.currentTimeMillis() + timeoutMillis;
        int totalBytesRead = 0;

        while (totalBytesRead < numBytes) {
            if (System.currentTimeMillis() > endTime) {
                throw new IOException("Timeout reached while waiting for data.");
            }

            int bytesRead = inStream.read(buffer, totalBytesRead, numBytes - totalBytesRead);
            if (bytesRead == -1) {
                throw new IOException("End of stream reached before reading the required number of bytes.");
            }

            totalBytesRead += bytesRead;
        }

        return buffer;
    }

    /**
     * ACK is 0x06 then 0x03, NAK is 0x0F then 0x03, and each ends with its checksum. A write
     * failure is only logged, so receiveMessage goes on to its own result.
     */
    private void sendAckNak(boolean isAck)
    {
        String sField;

        if (isAck)
            sField = (char)0x06 + "" + (char)0x03;
        else
            sField = (char)0x0F + "" + (char)0x03;

        char checkSum = (char)checkSum(sField);
        sField += checkSum;


        try {
            outStream.write(sField.getBytes(StandardCharsets.US_ASCII));
        }
        catch (IOException ex)
        {
            logger.logError("Error sending Ack/Nak: " + ex.getMessage());
        }
    }


    /**
     * XORs every character together, then flips the low seven bits with 0x7F. For 0x06 and 0x03:
     * 0x06 ^ 0x03 = 0x05, then 0x05 ^ 0x7F = 0x7A. The string must not be empty, because charAt(0)
     * is read first.
     */
    private int checkSum(String mes)
    {
        int checkSum = mes.charAt(0);

        for(int i = 1; i < mes.length(); i++){
            checkSum ^= mes.charAt(i);
        }
        checkSum ^= 0x7F;

        return checkSum;
    }

    /**
     * Reads the fields of a "00" reply at fixed offsets. An entry type outside the five listed
     * leaves SpecificCardType unset, and a card digit outside 1 to 3 leaves CardType unset.
     */
    private ElectronicPaymentResponse decodeMessage(String rMes){

        ElectronicPaymentResponse response = new ElectronicPaymentResponse();

        response.Pan = rMes.substring(13, 32);
        String type = rMes.substring(32, 35);

        switch (type)
        {
            case "ICC":
                response.SpecificCardType = "ICC card";
                break;
            case "CLI":
                response.SpecificCardType = "c-less ICC";
                break;
            case "MAN":
                response.SpecificCardType = "Manual Pan";
                break;
            case "MAG":
                response.SpecificCardType = "magnetic stripe card";
                break;
            case "CLM":
                response.SpecificCardType = "c-less magstripe";
                break;
        }

        response.AuthorizationCode = rMes.substring(35, 41);
        response.TransactionDate = (rMes.substring(41, 48));
        response.TransactionHHMM = rMes.substring(44,46) + ":" +  rMes.substring(46,48);

        String cardType = rMes.substring(48, 49);
        switch (cardType){
            case "1":
                response.CardType = "BancomatCard";
                break;
            case "2":
                response.CardType = "CreditCard";
                break;
            case "3":
                response.CardType = "OtherCard";
                break;
        }
        response.AcquirerId = rMes.substring(49, 60);
        response.Stan = rMes.substring(60, 66);
        response.IdOnline = rMes.substring(66, 72);
        response.IsTransactionOK = true;
        response.TransactionMessage = "Payment successful";

        return response;
    }
    /**
     * Needs exactly three bytes in a single read. A NAK, a shorter or longer read, or any other
     * bytes throw, and the exception ends the calling operation.
     */
    private void receiveAckNak(String pMes) throws Exception
    {
        byte[] buffer = new byte[1024];
        bytesRead = inStream.read(buffer, 0, buffer.length);

        // 0x7A is the checksum of 0x06 and 0x03, as traced at checkSum, so this is the complete
        // ACK frame.
        byte[] ack = new byte[]{(byte) 0x06, (byte) 0x03, (byte) 0x7A};

        if (bytesRead != 3)
            throw  new Exception("Invalid ACK message length, expected 3 received " + bytesRead);


        for (int i = 0; i < 3; i++)
            if (ack[i] != buffer[i])
                throw new Exception("Invalid ACK message");
    }

    /**
     * Reads a "01" reply. The terminal text at offsets 13 to 36 is appended to the message, and
     * the card type digit is stored as it stands.
     */
    private ElectronicPaymentResponse decodeNegativeMessage(String rMes){

        ElectronicPaymentResponse response = new ElectronicPaymentResponse();
        response.TransactionMessage = "Payment unsuccessful " +  rMes.substring(13, 37);
        response.CardType =  rMes.substring(48, 49);
        response.AcquirerId = rMes.substring(49, 60);
        response.Stan = rMes.substring(60, 66);
        response.IdOnline = rMes.substring(66, 72);

        return response;
    }
    /**
     * Returns the frame from offset 11 to its end.
     */
    private String decodeTicketMessage(String rMes){

        return  rMes.substring(11, rMes.length());
    }

    /**
     * Console logger; each call checks enableLog, so setting it to false silences both levels.
     */
    public class Logger{

        public boolean enableLog = true;
        public void logInfo(String message) {

            if(enableLog)
                System.out.println("INFO: " + message);
        }
        public void logError(String message)
        {
            if(enableLog)
                System.err.println("ERROR: " + message);
        }
    }

}
