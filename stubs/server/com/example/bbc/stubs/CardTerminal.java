package com.example.bbc.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;

/**
 * Stand-in for the card payment terminal's ECR protocol over TCP. Frames are STX + payload + ETX +
 * LRC (XOR of STX..ETX, then XOR 0x7F); each frame is answered with ACK (06 03 7A), or NAK
 * (0F 03 73) on a bad LRC. Payloads start with the terminal id (8 chars) and '0' + a code: E sets
 * the ticket mode ("2": the ticket is sent to the register), P asks for a payment (approved, or
 * declined with the text set by decline()), C closes the session, answering the total approved
 * since the last close (or, while decline() holds a text, refusing with it). Tickets go as S frames, the last one ending with ESC. Start it alone with:
 * java ... com.example.bbc.stubs.CardTerminal [port]
 */
public class CardTerminal {

    private static final String ACK = "\u0006\u0003z", NAK = "\u000f\u0003s";
    private final ServerSocket server = new ServerSocket();
    /** Cents approved since the last close of the session. */
    public long total;
    private String declined, ticketMode = "0";
    private int stan;

    public CardTerminal(int port) throws IOException {
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        new Thread(this::serve).start();
    }

    public static void main(String[] args) throws IOException {
        new CardTerminal(args.length > 0 ? Integer.parseInt(args[0]) : 12346);
        System.out.println("Card terminal stand-in at 127.0.0.1:" + (args.length > 0 ? args[0] : 12346));
    }

    /** The next payments and session closes are declined with this text (null: approved). */
    public void decline(String text) {
        declined = text;
    }

    public void stop() throws IOException {
        server.close();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                InputStream in = socket.getInputStream();
                OutputStream out = socket.getOutputStream();
                for (String frame; (frame = read(in)) != null; ) {
                    boolean ok = lrc(frame.substring(0, frame.length() - 1)) == frame.charAt(frame.length() - 1);
                    out.write((ok ? ACK : NAK).getBytes(StandardCharsets.US_ASCII));
                    if (ok) {
                        answer(frame.substring(1, frame.length() - 2), in, out);
                    }
                }
            } catch (IOException | InterruptedException ignored) {
            }
        }
    }

    private synchronized void answer(String payload, InputStream in, OutputStream out) throws IOException, InterruptedException {
        String id = payload.substring(0, 8) + "0";
        switch (payload.charAt(9)) {
            case 'E':
                ticketMode = payload.substring(10);
                return;
            case 'P':
                long cents = Long.parseLong(payload.substring(23, 31));
                String result = String.format("%06d", ++stan) + "ON0001";
                // the card is read while the ACK stays alone in the register's read
                Thread.sleep(300);
                if (declined == null) {
                    total += cents;
                    LocalDateTime now = LocalDateTime.now();
                    send(id + "E00" + "4539********0019   CLI" + String.format("%06d%03d%02d%02d", 100000 + stan, now.getDayOfYear(), now.getHour(), now.getMinute())
                            + "2" + "00000012345" + result, in, out);
                } else {
                    send(id + "E01" + String.format("%-24.24s%11s", declined, "") + "2" + "00000012345" + result, in, out);
                }
                if (!ticketMode.equals("0")) {
                    String[] lines = {"CARD PAYMENT", "TERMINAL " + payload.substring(0, 8), String.format("AMOUNT EUR %d,%02d", cents / 100, cents % 100),
                            declined == null ? "APPROVED" : declined};
                    for (int i = 0; i < lines.length; i++) {
                        send(id + "S" + lines[i] + "\r\n" + (i == lines.length - 1 ? "\u001b" : ""), in, out);
                    }
                }
                return;
            case 'C':
                Thread.sleep(300);
                if (declined != null) {
                    send(id + "C01" + String.format("%-24.24s%12s%6s%2s", declined, "", "", ""), in, out);
                    return;
                }
                send(id + "C00" + String.format("%016d%016d", total, total), in, out);
                total = 0;
        }
    }

    /** Sends a frame and waits for the register's ACK. */
    private static void send(String payload, InputStream in, OutputStream out) throws IOException {
        String frame = "\u0002" + payload + "\u0003";
        out.write((frame + (char) lrc(frame)).getBytes(StandardCharsets.US_ASCII));
        read(in);
    }

    /** One frame or ACK/NAK: the bytes up to ETX and the LRC after it (null: closed). */
    private static String read(InputStream in) throws IOException {
        StringBuilder frame = new StringBuilder();
        for (int b, end = -1; frame.length() != end; frame.append((char) b)) {
            if ((b = in.read()) < 0) {
                return null;
            }
            if (b == 3 && end < 0) {
                end = frame.length() + 2;
            }
        }
        return frame.toString();
    }

    private static int lrc(String text) {
        int lrc = 0;
        for (char c : text.toCharArray()) {
            lrc ^= c;
        }
        return lrc ^ 0x7F;
    }
}
