package com.example.bbc.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for an Epson fiscal printer's XML web service (fpmate: a SOAP envelope posted to
 * /cgi-bin/fpmate.cgi). A plain HTTP server on loopback: it parses each request and answers as the
 * printer does, a &lt;response success code status&gt; with &lt;addInfo&gt; holding the printer
 * status, the fiscal receipt number and the Z report number, the serial-number block (directIO
 * 3217) and the RT type (status query). Each receipt, non-fiscal document and report it was sent
 * is kept in printed. A request that is not well-formed XML, and any printing request while
 * refusing (e.g. out of paper), is answered success="false" with its code. It prints nothing.
 * Start it alone with: java ... com.example.bbc.stubs.FiscalPrinter [port]
 */
public class FiscalPrinter {

    /** The serial number it reports: [0,2) RT type [3,5) [5,11), as the app assembles it. */
    public static final String SERIAL = "99IEY012345";
    /** What each printing request sent: the request XML, oldest first. */
    public final List<String> printed = Collections.synchronizedList(new ArrayList<>());
    /** The refusal code printing requests are answered with, null to print. */
    public volatile String refusing;
    /** Fiscal receipts since the last Z report, and Z reports printed (the day in progress is zNumber + 1). */
    public int receiptNumber, zNumber;
    private final HttpServer server;

    public FiscalPrinter(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/cgi-bin/fpmate.cgi", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Fiscal printer stand-in at " + new FiscalPrinter(args.length > 0 ? Integer.parseInt(args[0]) : 8086).address());
    }

    /** host:port, as the settings screen's printer address takes it. */
    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String xml = new String(body, StandardCharsets.UTF_8), info = "", code = "";
        int day = zNumber + 1;
        try {
            Document request = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body));
            boolean receipt = has(request, "printerFiscalReceipt"), zReport = has(request, "printZReport");
            if (receipt || has(request, "printerFiscalReport") || has(request, "printerNonFiscal")) {
                if (refusing != null) {
                    throw new IllegalStateException(refusing);
                }
                printed.add(xml);
            }
            receiptNumber = zReport ? 0 : receiptNumber + (receipt ? 1 : 0);
            zNumber += zReport ? 1 : 0;
            if (xml.contains("command=\"3217\"")) {
                info = tag("responseData", "01" + SERIAL.substring(5) + SERIAL.substring(3, 5) + SERIAL.substring(0, 2));
            }
            info += tag("rtType", SERIAL.substring(2, 3));
        } catch (IllegalStateException refused) {
            code = refused.getMessage();
        } catch (Exception notXml) {
            code = "PARSER_ERROR";
        }
        String answer = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
                + "<response success=\"" + code.isEmpty() + "\" code=\"" + code + "\" status=\"2\"><addInfo>" + tag("printerStatus", "00110")
                + tag("fiscalReceiptNumber", String.valueOf(receiptNumber)) + tag("zRepNumber", String.valueOf(day))
                + info + "</addInfo></response></soapenv:Body></soapenv:Envelope>";
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static boolean has(Document document, String element) {
        return document.getElementsByTagName(element).getLength() > 0;
    }

    private static String tag(String name, String text) {
        return "<" + name + ">" + text + "</" + name + ">";
    }
}
