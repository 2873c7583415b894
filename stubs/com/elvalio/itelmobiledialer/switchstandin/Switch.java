/*
 * Stand-in for the operator's VoIP switch, which is not rebuilt here. It answers the app's
 * signalling (plain SIP-style text over UDP, written and parsed by signalling.SipMessage) on the
 * address that the app's res/values/settings.xml names, and runs the operator's top-up server
 * (one text line each way over TCP). It keeps operators, accounts and sign-ups in memory and
 * computes every answer from the request. It relays presence and messages to their registered
 * recipients and the recipient's answer back as the delivery report, keeps groups and tells each
 * member of a group's messages and changes, and serves profile pictures and files for transfer
 * over HTTP. A call to a registered user rings that user's client and relays the two sides'
 * replies, hang-ups and RTP; a call to another phone number (seven digits or more) goes to its
 * gateway, which rings, answers and echoes the RTP that it receives; any other number is not
 * found. The answer to a call carries its rate from the per-prefix table, with the minutes that
 * the caller's balance buys; provisioning carries the operator's info text. A video call goes the
 * same way, its frames as RTP beside the audio. StartApp and the tests call start() and stop(),
 * and set its state through addOperator, addAccount and the public fields.
 */
package com.elvalio.itelmobiledialer.switchstandin;

import android.content.Context;

import com.elvalio.itelmobiledialer.signalling.SipMessage;
import com.elvalio.mobiledialer.future_technologies.future.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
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
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Switch implements Runnable {
    /** What provisioning grants an operator code. */
    public static final class Operator {
        public String name;
        public String website = "";
        /** The operator's info text, which provisioning hands out for the About screen. */
        public String info = "";
        public String access = "";
        public String pictureUrl = "";
        public boolean voip = true;
        public boolean callThrough;
        public boolean im = true;
        public boolean autoProvision;
        public boolean video;
        public boolean fileTransfer;
        /** Without an SMS server provisioning gives port 0. */
        public boolean smsServer = true;
        public final List<String> signupNumbers = new ArrayList<>();
    }

    public static final class Account {
        public final String number;
        public volatile String password;
        public volatile BigDecimal balance;
        public volatile boolean registered;
        public volatile InetSocketAddress contact;
        /** Published presence: available, busy, away or closed, the note, and the followed numbers. */
        public volatile String presence = "closed";
        public volatile String note = "";
        public volatile List<String> contacts = List.of();
        public volatile byte[] picture;
        public volatile String pictureHash = "";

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
    /** The price of a minute by the called number's prefix; the longest prefix that fits counts. */
    public final Map<String, BigDecimal> rates = new ConcurrentHashMap<>();

    public static final class Group {
        public final String id = UUID.randomUUID().toString().substring(0, 8);
        public volatile String name;
        public final List<String> members = new CopyOnWriteArrayList<>();
        final long created = System.currentTimeMillis() / 1000;
    }

    public final Map<String, Group> groups = new ConcurrentHashMap<>();
    /** Messages waiting for their recipient's answer, by Call-ID: the request and its sender. */
    private final Map<String, Object[]> relayed = new ConcurrentHashMap<>();
    /** Files taken for transfer, by the path that serves them. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Sign-up SMS waiting for the phone, as PDUs by phone number. */
    private final Map<String, byte[]> smsOutbox = new ConcurrentHashMap<>();
    /** What the SMS gateway took: the texts by recipient number. */
    public final Map<String, List<String>> smsSent = new ConcurrentHashMap<>();
    public volatile String newestVersion = "1.0";
    private final String host;
    private final String smsSender;
    private final DatagramSocket socket;
    private final ServerSocket topUpServer;
    /** Serves profile pictures and the files for transfer. */
    private final HttpServer httpServer;
    /** The picture server's base URL, which provisioning hands out; a number's picture is below it. */
    public final String pictureUrl;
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
        httpServer = HttpServer.create(new InetSocketAddress(address, 0), 0);
        httpServer.createContext("/files/", this::serveFile);
        httpServer.createContext("/pictures/", this::servePicture);
        httpServer.start();
        pictureUrl = "http://" + host + ":" + httpServer.getAddress().getPort() + "/pictures/";
        new Thread(this, "switch").start();
        new Thread(this::serveTopUps, "top-up").start();
    }

    public void stop() throws IOException {
        for (Call call : calls.values()) {
            call.media.close();
        }
        socket.close();
        topUpServer.close();
        httpServer.stop(0);
    }

    public Operator addOperator(String code, String name) {
        Operator operator = new Operator();
        operator.name = name;
        operator.pictureUrl = pictureUrl;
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
                    SipMessage reply = answer(request, (InetSocketAddress) packet.getSocketAddress());
                    if (reply != null) {
                        send(reply, (InetSocketAddress) packet.getSocketAddress());
                    }
                } else {
                    Object[] sender = relayed.remove(request.get("Call-ID"));
                    if (sender != null) {
                        send(((SipMessage) sender[0]).reply(request.status, request.reason), (InetSocketAddress) sender[1]);
                    } else {
                        relay(request);
                    }
                }
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /** A called client's reply to the INVITE goes on to the caller; a final failure ends the call. */
    private void relay(SipMessage reply) {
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
            } catch (InterruptedException e) {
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
                SipMessage reply = request.reply(200, "OK");
                reply.body = op.info;
                return reply.set("Operator", op.name).set("Website", op.website)
                        .set("VOIP", op.voip ? 1 : 0).set("CALLTHROUGH", op.callThrough ? 1 : 0)
                        .set("IM", op.im ? 1 : 0).set("AUTO_PROVISION", op.autoProvision ? 1 : 0)
                        .set("VIDEO", op.video ? 1 : 0).set("FILE_TRANSFER", op.fileTransfer ? 1 : 0)
                        .set("Signup-Numbers", String.join(",", op.signupNumbers))
                        .set("Topup-Port", topUpServer.getLocalPort()).set("Switch", self)
                        .set("SMS-Server", op.smsServer ? self : host + ":0").set("Access", op.access)
                        .set("Picture-Url", op.pictureUrl)
                        .set("File-Url", "http://" + host + ":" + httpServer.getAddress().getPort() + "/files/");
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
            case "SMS": {
                Account sender = accounts.get(request.get("From"));
                if (sender == null || !sender.password.equals(request.get("Password"))) {
                    return request.reply(403, "Forbidden");
                }
                smsSent.computeIfAbsent(request.target, number -> new CopyOnWriteArrayList<>()).add(request.body);
                return request.reply(200, "OK");
            }
            case "PUBLISH":
                if (!authorized) {
                    return request.reply(403, "Forbidden");
                }
                account.presence = request.get("Status");
                account.note = request.body;
                account.contacts = Arrays.asList(request.get("Contacts").split(","));
                notifyWatchers(account);
                for (String number : account.contacts) {
                    if (accounts.containsKey(number)) {
                        notifyPresence(account, accounts.get(number));
                    }
                }
                return request.reply(200, "OK").set("Picture-Hash", account.pictureHash);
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
                return rate(request.reply(100, "Trying"), request.target, caller);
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
            case "MESSAGE": {
                Group group = groups.get(request.get("Group-Id"));
                if (group != null) {
                    if (!group.members.contains(request.get("From"))) {
                        return request.reply(403, "Not a member");
                    }
                    request.set("Group-Name", group.name).set("Members", String.join(";", group.members));
                    for (String member : group.members) {
                        if (!member.equals(request.get("From"))) {
                            deliver(member, request);
                        }
                    }
                    return request.reply(200, "OK").set("Group-Id", group.id);
                }
                if (!deliver(request.target, request)) {
                    return request.reply(404, "Not Found");
                }
                relayed.put(request.get("Call-ID"), new Object[] {request, from});
                return null;
            }
            case "GROUP":
                return group(request);
            default:
                return request.reply(501, "Not Implemented");
        }
    }

    /** The call's rate, and the minutes that the caller's balance buys at it, when a prefix fits. */
    private SipMessage rate(SipMessage reply, String number, Account caller) {
        String prefix = "";
        for (String p : rates.keySet()) {
            if (number.startsWith(p) && p.length() > prefix.length()) {
                prefix = p;
            }
        }
        BigDecimal rate = rates.get(prefix);
        if (rate != null) {
            reply.set("Rate", rate).set("Minutes", caller.balance.divide(rate, 0, RoundingMode.DOWN));
        }
        return reply;
    }

    /** Tells each user who follows the account its presence. */
    private void notifyWatchers(Account account) {
        for (Account watcher : accounts.values()) {
            if (watcher.contacts.contains(account.number)) {
                notifyPresence(watcher, account);
            }
        }
    }

    /** A NOTIFY to a registered user with the presence and picture hash of another. */
    private void notifyPresence(Account to, Account about) {
        if (to.registered) {
            SipMessage notify = SipMessage.request("NOTIFY", to.number).set("Call-ID", UUID.randomUUID())
                    .set("CSeq", "1 NOTIFY").set("From", about.number).set("Status", about.presence)
                    .set("Picture-Hash", about.pictureHash);
            notify.body = about.note;
            send(notify, to.contact);
        }
    }

    /** Sends a message of the switch's own or one it relays; the client's reply is not awaited. */
    private void send(SipMessage message, SocketAddress to) {
        byte[] data = message.encode();
        try {
            socket.send(new DatagramPacket(data, data.length, to));
        } catch (IOException e) {
            // closed by stop()
        }
    }

    /**
     * GET pictures/number serves the number's picture; PUT, with the account's Basic credentials,
     * replaces it and tells the followers its new hash.
     */
    private void servePicture(HttpExchange exchange) throws IOException {
        Account account = accounts.get(exchange.getRequestURI().getPath().substring("/pictures/".length()));
        byte[] body = account == null || account.picture == null ? new byte[0] : account.picture;
        int status = body.length == 0 ? 404 : 200;
        if (account != null && exchange.getRequestMethod().equals("PUT")) {
            String credentials = Base64.getEncoder().encodeToString(
                    (account.number + ":" + account.password).getBytes(StandardCharsets.UTF_8));
            status = 403;
            if (("Basic " + credentials).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                account.picture = exchange.getRequestBody().readAllBytes();
                account.pictureHash = Integer.toHexString(Arrays.hashCode(account.picture));
                notifyWatchers(account);
                status = 200;
            }
            body = new byte[0];
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** Sends the request on to the number's registered client; false if it has none. */
    private boolean deliver(String number, SipMessage request) {
        Account account = accounts.get(number);
        if (account == null || !account.registered) {
            return false;
        }
        send(request, account.contact);
        return true;
    }

    /**
     * Creates, adds to, removes from, renames, leaves or lists a group for the member who asks
     * (From), answers with the group's state and tells every member concerned but the asker.
     */
    private SipMessage group(SipMessage request) {
        String by = request.get("From");
        String action = request.get("Action");
        List<String> changed = request.get("Members").isEmpty() ? List.of() : List.of(request.get("Members").split(";"));
        Group group = action.equals("create") ? new Group() : groups.get(request.target);
        if (group == null || !action.equals("create") && !group.members.contains(by)) {
            return request.reply(404, "No such group");
        }
        Set<String> told = new LinkedHashSet<>(group.members);
        switch (action) {
            case "create":
                group.members.add(by);
                groups.put(group.id, group);
                // fall through
            case "add":
                changed.stream().filter(n -> !group.members.contains(n)).forEach(group.members::add);
                // fall through
            case "rename":
                group.name = request.get("Group-Name").isEmpty() ? group.name : request.get("Group-Name");
                break;
            case "remove":
                group.members.removeAll(changed);
                break;
            case "leave":
                group.members.remove(by);
                break;
            default:
                break;
        }
        told.addAll(group.members);
        SipMessage reply = request.reply(200, "OK").set("Action", action).set("By", by)
                .set("Changed", request.get("Members")).set("Group-Id", group.id).set("Group-Name", group.name)
                .set("Members", String.join(";", group.members)).set("Create-Time", group.created);
        if (!action.equals("members")) {
            SipMessage event = SipMessage.request("GROUP", group.id);
            event.headers.putAll(reply.headers);
            for (String member : told) {
                if (!member.equals(by)) {
                    deliver(member, event);
                }
            }
        }
        return reply;
    }

    /** POST /files/name takes a file and answers the URL that serves it; GET serves it. */
    private void serveFile(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        byte[] body;
        if (exchange.getRequestMethod().equals("POST")) {
            path = "/files/" + UUID.randomUUID() + "/" + path.substring(7);
            files.put(path, exchange.getRequestBody().readAllBytes());
            body = ("http://" + host + ":" + httpServer.getAddress().getPort() + path).getBytes(StandardCharsets.UTF_8);
        } else {
            body = files.get(path);
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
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
        // The service-centre time stamp is a fixed value, so every sign-up SMS carries the same
        // time, whereas a real SMS-DELIVER carries the time at which the service centre received
        // the message.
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
