/*
 * Stand-in for the operator's VoIP switch, which is not rebuilt here. It answers the app's
 * signalling (plain SIP-style text over UDP, written and parsed by signalling.SipMessage) on the
 * address that the app's res/values/settings.xml names, and runs the operator's top-up server
 * (one text line each way over TCP). It keeps operators, accounts and sign-ups in memory and
 * computes every answer from the request. A call to a registered user rings that user's client and
 * relays the two sides' replies, hang-ups and RTP; a call to another phone number (seven digits or
 * more) goes to its gateway, which rings, answers and echoes the RTP that it receives; any other
 * number is not found. StartApp and the tests call start() and stop(), and set
 * its state through addOperator, addAccount and the public fields.
 */
package com.elvalio.itelmobiledialer.switchstandin;

import android.content.Context;

import com.elvalio.itelmobiledialer.signalling.SipMessage;
import com.elvalio.mobiledialer.future_technologies.future.R;

import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Switch implements Runnable {
    /** What provisioning grants an operator code. */
    public static final class Operator {
        public String name;
        public String website = "";
        public String access = "";
        public String pictureUrl = "";
        public boolean voip = true;
        public boolean callThrough;
        public boolean im = true;
        public boolean autoProvision;
        public boolean video;
        public boolean fileTransfer;
        public final List<String> signupNumbers = new ArrayList<>();
    }

    public static final class Account {
        public final String number;
        public volatile String password;
        public volatile BigDecimal balance;
        public volatile boolean registered;
        public volatile InetSocketAddress contact;

        Account(String number, String password, String balance) {
            this.number = number;
            this.password = password;
            this.balance = new BigDecimal(balance);
        }
    }

    /** A call through the switch, to a registered user or to the gateway (callee null). */
    public final class Call implements Runnable {
        public final Account callee;
        /** The DTMF digits sent during the call. */
        public final StringBuffer digits = new StringBuffer();
        final InetSocketAddress caller;
        final DatagramSocket media;
        private SocketAddress first;
        private SocketAddress second;

        Call(InetSocketAddress caller, Account callee) throws IOException {
            this.caller = caller;
            this.callee = callee;
            media = new DatagramSocket(0, InetAddress.getByName(host));
            new Thread(this, "media").start();
        }

        String mediaAddress() {
            return host + ":" + media.getLocalPort();
        }

        /** The gateway echoes each RTP packet; a call between users relays it to the other side. */
        public void run() {
            byte[] buffer = new byte[2048];
            while (!media.isClosed()) {
                try {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    media.receive(packet);
                    SocketAddress from = packet.getSocketAddress();
                    SocketAddress to = from;
                    if (callee != null) {
                        if (first == null) {
                            first = from;
                        } else if (second == null && !from.equals(first)) {
                            second = from;
                        }
                        to = from.equals(first) ? second : first;
                    }
                    if (to != null) {
                        media.send(new DatagramPacket(buffer, packet.getLength(), to));
                    }
                } catch (IOException e) {
                    // closed at the call's end
                }
            }
        }
    }

    public final Map<String, Call> calls = new ConcurrentHashMap<>();
    public final Map<String, Operator> operators = new ConcurrentHashMap<>();
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** Sign-up SMS waiting for the phone, as PDUs by phone number. */
    private final Map<String, byte[]> smsOutbox = new ConcurrentHashMap<>();
    public volatile String newestVersion = "1.0";
    private final String host;
    private final String smsSender;
    private final DatagramSocket socket;
    private final ServerSocket topUpServer;
    private final SecureRandom random = new SecureRandom();

    public static Switch start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        return new Switch(app.getString(R.string.provisioning_host),
                app.getResources().getInteger(R.integer.provisioning_port),
                app.getString(R.string.signup_sms_token));
    }

    private Switch(String host, int port, String smsSender) throws Exception {
        this.host = host;
        this.smsSender = smsSender;
        InetAddress address = InetAddress.getByName(host);
        // Another build on this machine may hold the port for a while.
        DatagramSocket bound = null;
        for (int i = 0; bound == null; i++) {
            try {
                bound = new DatagramSocket(new InetSocketAddress(address, port));
            } catch (BindException e) {
                if (i == 300) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
        socket = bound;
        topUpServer = new ServerSocket(0, 50, address);
        new Thread(this, "switch").start();
        new Thread(this::serveTopUps, "top-up").start();
    }

    public void stop() throws IOException {
        for (Call call : calls.values()) {
            call.media.close();
        }
        socket.close();
        topUpServer.close();
    }

    public Operator addOperator(String code, String name) {
        Operator operator = new Operator();
        operator.name = name;
        operators.put(code, operator);
        return operator;
    }

    public Account addAccount(String number, String password, String balance) {
        Account account = new Account(number, password, balance);
        accounts.put(number, account);
        return account;
    }

    /** The sign-up SMS sent to the number, as the PDU that the phone receives; null if none. */
    public byte[] takeSms(String number) {
        return smsOutbox.remove(number);
    }

    public void run() {
        byte[] buffer = new byte[65536];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                SipMessage request = SipMessage.parse(packet.getData(), packet.getLength());
                if (request.isRequest()) {
                    send(answer(request, (InetSocketAddress) packet.getSocketAddress()), packet.getSocketAddress());
                } else {
                    relay(request);
                }
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void send(SipMessage message, SocketAddress to) throws IOException {
        byte[] data = message.encode();
        socket.send(new DatagramPacket(data, data.length, to));
    }

    /** A called client's reply to the INVITE goes on to the caller; a final failure ends the call. */
    private void relay(SipMessage reply) throws IOException {
        Call call = calls.get(reply.get("Call-ID"));
        if (call == null || !reply.cseqMethod().equals("INVITE")) {
            return;
        }
        if (reply.status == 200) {
            reply.set("Media", call.mediaAddress());
        } else if (reply.status >= 300) {
            calls.remove(reply.get("Call-ID"));
            call.media.close();
        }
        send(reply, call.caller);
    }

    /** The gateway's far end rings after a moment and answers a second later. */
    private void gateway(Call call, SipMessage invite) {
        new Thread(() -> {
            try {
                Thread.sleep(300);
                if (calls.get(invite.get("Call-ID")) == call) {
                    send(invite.reply(180, "Ringing"), call.caller);
                }
                Thread.sleep(1000);
                if (calls.get(invite.get("Call-ID")) == call) {
                    send(invite.reply(200, "OK").set("Media", call.mediaAddress()), call.caller);
                }
            } catch (IOException | InterruptedException e) {
                // the switch stopped
            }
        }, "gateway").start();
    }

    private SipMessage answer(SipMessage request, InetSocketAddress from) throws IOException {
        Account account = accounts.get(request.target);
        boolean authorized = account != null && account.password.equals(request.get("Password"));
        switch (request.method) {
            case "PROVISION": {
                Operator op = operators.get(request.target);
                if (op == null) {
                    return request.reply(404, "Unknown operator code");
                }
                String self = host + ":" + socket.getLocalPort();
                return request.reply(200, "OK").set("Operator", op.name).set("Website", op.website)
                        .set("VOIP", op.voip ? 1 : 0).set("CALLTHROUGH", op.callThrough ? 1 : 0)
                        .set("IM", op.im ? 1 : 0).set("AUTO_PROVISION", op.autoProvision ? 1 : 0)
                        .set("VIDEO", op.video ? 1 : 0).set("FILE_TRANSFER", op.fileTransfer ? 1 : 0)
                        .set("Signup-Numbers", String.join(",", op.signupNumbers))
                        .set("Topup-Port", topUpServer.getLocalPort()).set("Switch", self)
                        .set("SMS-Server", self).set("Access", op.access)
                        .set("Picture-Url", op.pictureUrl);
            }
            case "REGISTER":
                if (!authorized) {
                    return request.reply(403, "Forbidden");
                }
                account.registered = !request.get("Expires").equals("0");
                account.contact = from;
                return request.reply(200, "OK").set("Expires", request.get("Expires"));
            case "BALANCE":
                if (!authorized) {
                    return request.reply(403, "Forbidden");
                }
                return request.reply(200, "OK").set("Balance", account.balance);
            case "SIGNUP": {
                Operator op = operators.get(request.get("Op-Code"));
                if (op == null || !op.autoProvision) {
                    return request.reply(403, "Sign-up closed");
                }
                String pin = String.format("%04d", random.nextInt(10000));
                addAccount(request.target, pin, "0.00");
                if (request.get("Delivery").equals("sms")) {
                    smsOutbox.put(request.target, smsPdu(smsSender, pin));
                    return request.reply(202, "PIN sent by SMS").set("Username", request.target);
                }
                return request.reply(200, "OK").set("Username", request.target).set("PIN", pin);
            }
            case "INVITE": {
                Account caller = accounts.get(request.get("From"));
                if (caller == null || !caller.registered) {
                    return request.reply(403, "Forbidden");
                }
                boolean gateway = account == null && request.target.matches("\\+?\\d{7,}");
                if (!gateway && (account == null || !account.registered)) {
                    return request.reply(404, "Not Found");
                }
                Call call = new Call(from, gateway ? null : account);
                calls.put(request.get("Call-ID"), call);
                if (gateway) {
                    gateway(call, request);
                } else {
                    send(request.set("Media", call.mediaAddress()), account.contact);
                }
                return request.reply(100, "Trying");
            }
            case "CANCEL":
            case "BYE": {
                Call call = calls.remove(request.get("Call-ID"));
                if (call != null) {
                    call.media.close();
                    if (call.callee != null) {
                        send(request, from.equals(call.caller) ? call.callee.contact : call.caller);
                    }
                }
                return request.reply(200, "OK");
            }
            case "INFO": {
                Call call = calls.get(request.get("Call-ID"));
                if (call == null) {
                    return request.reply(481, "Call Does Not Exist");
                }
                call.digits.append(request.get("Signal"));
                return request.reply(200, "OK");
            }
            case "VERSION":
                if (compareVersions(newestVersion, request.target) <= 0) {
                    return request.reply(304, "Not Modified");
                }
                return request.reply(200, "OK").set("Version", newestVersion)
                        .set("Url", "http://" + host + "/download/" + newestVersion);
            default:
                return request.reply(501, "Not Implemented");
        }
    }

    /** One line "TOPUP user password amount" in, "OK balance" or "REFUSED" out. */
    private void serveTopUps() {
        while (!topUpServer.isClosed()) {
            try (Socket client = topUpServer.accept()) {
                String[] words = new BufferedReader(new InputStreamReader(client.getInputStream(),
                        StandardCharsets.UTF_8)).readLine().split(" ");
                Account account = words.length == 4 ? accounts.get(words[1]) : null;
                String answer = "REFUSED";
                if (words[0].equals("TOPUP") && account != null && account.password.equals(words[2])) {
                    synchronized (account) {
                        account.balance = account.balance.add(new BigDecimal(words[3]));
                    }
                    answer = "OK " + account.balance;
                }
                client.getOutputStream().write((answer + "\n").getBytes(StandardCharsets.UTF_8));
            } catch (IOException | RuntimeException e) {
                // closed by stop(), or a line that is no top-up
            }
        }
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.parseInt(i < x.length ? x[i] : "0") - Integer.parseInt(i < y.length ? y[i] : "0");
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    /** An SMS-DELIVER PDU (3GPP TS 23.040) from an alphanumeric sender, text in GSM 7-bit. */
    static byte[] smsPdu(String sender, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0); // no service centre address
        pdu.write(0x04); // SMS-DELIVER, no more messages
        pdu.write((sender.length() * 7 + 3) / 4); // address length in semi-octets
        pdu.write(0xD0); // alphanumeric address
        pdu.writeBytes(septets(sender));
        pdu.write(0); // protocol identifier
        pdu.write(0); // GSM 7-bit default alphabet
        pdu.writeBytes(new byte[] {0x42, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00}); // time stamp
        pdu.write(text.length());
        pdu.writeBytes(septets(text));
        return pdu.toByteArray();
    }

    /** Packs letters, digits and spaces, whose GSM 7-bit codes are their ASCII codes. */
    private static byte[] septets(String text) {
        byte[] out = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            int bit = i * 7;
            int c = text.charAt(i) & 0x7f;
            out[bit / 8] |= c << (bit % 8);
            if (bit % 8 > 1) {
                out[bit / 8 + 1] |= c >> (8 - bit % 8);
            }
        }
        return out;
    }
}
