// Stand-in for the Epson ePOS2 SDK's Printer class: it buffers the commands the app adds (text,
// font, size, style, alignment, barcodes, 2-D symbols, cuts), "connects" to the target in memory
// only, and on sendData keeps the buffered commands as a printed job that a run can read back with
// getPrintedJobs(). The job's outcome (code 0 once printed) is then reported to the ReceiveListener,
// posted to the main thread so it arrives after the sending call has returned. It prints nothing
// and opens no connection. A run can switch the printer off (connect then fails) or let its paper
// run out while the next job prints (that job is reported ERR_EMPTY).
package com.epson.epos2.printer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.epson.epos2.Epos2Exception;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Printer {
    private static final String TAG = "Epos2Printer";

    // Error statuses used by this stand-in (same numbers the app turns into text)
    private static final int ERR_PARAM = 1;
    private static final int ERR_CONNECT = 2;
    private static final int ERR_ILLEGAL = 5;

    // Result code reported to the ReceiveListener for a printed job
    private static final int CODE_SUCCESS = 0;
    private static final int CODE_ERR_EMPTY = 7;

    // Every job sent by any Printer in this process, oldest first
    private static final List<PrintedJob> printedJobs = new ArrayList<>();
    private static int lastJobNumber = 0;
    private static boolean off = false;
    private static boolean paperRunsOut = false;

    private final int series;
    private final List<Command> commandBuffer = new ArrayList<>();
    private ReceiveListener receiveListener;
    private String target;
    private boolean connected = false;

    /**
     * One command added to the buffer: its name ("text", "font", "size", "style", "align", "cut",
     * "barcode", "symbol"), its text data (text, barcode or symbol content; null otherwise) and its
     * numeric parameters in the order the add call took them.
     */
    public static class Command {
        public final String name;
        public final String data;
        public final int[] params;

        Command(String name, String data, int... params) {
            this.name = name;
            this.data = data;
            this.params = params;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(name);
            for (int param : params) {
                sb.append(' ').append(param);
            }
            if (data != null) sb.append(' ').append(data);
            return sb.toString();
        }
    }

    /**
     * What one sendData call printed: the target it went to and the commands in the buffer.
     */
    public static class PrintedJob {
        public final String printJobId;
        public final String target;
        public final int series;
        public final List<Command> commands;

        PrintedJob(String printJobId, String target, int series, List<Command> commands) {
            this.printJobId = printJobId;
            this.target = target;
            this.series = series;
            this.commands = Collections.unmodifiableList(new ArrayList<>(commands));
        }

        /**
         * The printed text: the data of every text command, in order.
         */
        public String getText() {
            StringBuilder sb = new StringBuilder();
            for (Command command : commands) {
                if (command.name.equals("text")) sb.append(command.data);
            }
            return sb.toString();
        }

        public List<Command> getCommands(String name) {
            List<Command> result = new ArrayList<>();
            for (Command command : commands) {
                if (command.name.equals(name)) result.add(command);
            }
            return result;
        }
    }

    public Printer(int series, int lang, Context context) throws Epos2Exception {
        this.series = series;
    }

    public static synchronized List<PrintedJob> getPrintedJobs() {
        return new ArrayList<>(printedJobs);
    }

    public static synchronized void clearPrintedJobs() {
        printedJobs.clear();
    }

    /** Switches every printer off (connect fails with ERR_CONNECT) or on again. */
    public static synchronized void setOff(boolean value) {
        off = value;
    }

    /** The paper runs out while the next job prints. */
    public static synchronized void runOutOfPaper() {
        paperRunsOut = true;
    }

    public void setReceiveEventListener(ReceiveListener listener) {
        this.receiveListener = listener;
    }

    public synchronized void addTextFont(int font) throws Epos2Exception {
        commandBuffer.add(new Command("font", null, font));
    }

    public synchronized void addTextSize(int width, int height) throws Epos2Exception {
        commandBuffer.add(new Command("size", null, width, height));
    }

    public synchronized void addTextStyle(int reverse, int ul, int em, int color) throws Epos2Exception {
        commandBuffer.add(new Command("style", null, reverse, ul, em, color));
    }

    public synchronized void addTextAlign(int align) throws Epos2Exception {
        commandBuffer.add(new Command("align", null, align));
    }

    public synchronized void addCut(int type) throws Epos2Exception {
        commandBuffer.add(new Command("cut", null, type));
    }

    public synchronized void addText(String data) throws Epos2Exception {
        if (data == null) throw new Epos2Exception(ERR_PARAM);
        commandBuffer.add(new Command("text", data));
    }

    public synchronized void addBarcode(String data, int type, int hri, int font, int width, int height) throws Epos2Exception {
        if (data == null) throw new Epos2Exception(ERR_PARAM);
        commandBuffer.add(new Command("barcode", data, type, hri, font, width, height));
    }

    public synchronized void addSymbol(String data, int type, int level, int width, int height, int size) throws Epos2Exception {
        if (data == null) throw new Epos2Exception(ERR_PARAM);
        commandBuffer.add(new Command("symbol", data, type, level, width, height, size));
    }

    /**
     * Accepts a "TCP:..." or "BT:..." target; nothing is opened.
     */
    public synchronized void connect(String target, int timeout) throws Epos2Exception {
        // The SDK also takes other target kinds, such as USB:..., which give ERR_PARAM here.
        if (target == null || !(target.startsWith("TCP:") || target.startsWith("BT:"))
                || target.indexOf(':') == target.length() - 1) {
            throw new Epos2Exception(ERR_PARAM);
        }
        if (connected) throw new Epos2Exception(ERR_ILLEGAL);
        synchronized (Printer.class) {
            if (off) throw new Epos2Exception(ERR_CONNECT);
        }

        this.target = target;
        connected = true;
        Log.d(TAG, "connect: " + target);
    }

    public synchronized void beginTransaction() throws Epos2Exception {
        if (!connected) throw new Epos2Exception(ERR_ILLEGAL);
    }

    /**
     * Keeps the buffered commands as a printed job (the buffer itself stays until
     * clearCommandBuffer) and reports the job's outcome (printed, or out of paper) to the
     * ReceiveListener.
     */
    public void sendData(int timeout) throws Epos2Exception {
        final PrintedJob job;
        final int code;
        synchronized (this) {
            if (!connected) throw new Epos2Exception(ERR_ILLEGAL);

            synchronized (Printer.class) {
                lastJobNumber++;
                job = new PrintedJob(String.valueOf(lastJobNumber), target, series, commandBuffer);
                printedJobs.add(job);
                code = paperRunsOut ? CODE_ERR_EMPTY : CODE_SUCCESS;
                paperRunsOut = false;
            }
        }
        Log.d(TAG, "sendData: job " + job.printJobId + " to " + job.target + "\n" + job.getText());

        final ReceiveListener listener = receiveListener;
        if (listener != null) {
            // The status is always connected with no error, even for an out-of-paper job, where
            // the SDK reports the paper state.
            new Handler(Looper.getMainLooper()).post(() ->
                    listener.onPtrReceive(this, code, new PrinterStatusInfo(1, 0), job.printJobId));
        }
    }

    public synchronized void endTransaction() throws Epos2Exception {
        if (!connected) throw new Epos2Exception(ERR_ILLEGAL);
    }

    /**
     * Like the SDK, refuses (ERR_ILLEGAL) when not connected.
     */
    public synchronized void disconnect() throws Epos2Exception {
        if (!connected) throw new Epos2Exception(ERR_ILLEGAL);
        connected = false;
    }

    public synchronized void clearCommandBuffer() throws Epos2Exception {
        commandBuffer.clear();
    }

    /**
     * Connected (1) after connect until disconnect, never in error (0).
     */
    public synchronized PrinterStatusInfo getStatus() {
        return new PrinterStatusInfo(connected ? 1 : 0, 0);
    }
}
