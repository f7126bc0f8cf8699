/*
 * Stand-in for a DVR and for its DDNS lookup service (neither can be had here). It is not a rebuilt
 * DVR: it answers only what View_Channel sends and reads, streams JPEG frames made with
 * javax.imageio for the open channel, and prints each request it gets.
 *
 *   java stubs/DvrStandIn.java PORT USER PASSWORD CAMERAS [PTZ_CHANNELS] [NAME=ADDRESS ...]
 *
 * Channels are numbered from 0, as on the wire (button 1 is channel 0). PTZ_CHANNELS is a comma list
 * such as 0,2 (or - for none). Each NAME=ADDRESS starts the DDNS side on port 8245, which answers
 * <!--[[DDNS_REQIP ADDRESS]]--> for NAME, and an answer without that marker for any other name.
 */
package stubs;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;

public class DvrStandIn implements AutoCloseable {
    public static final int DDNS_PORT = 8245;
    static final int WIDTH = 352, HEIGHT = 240;

    final String user, password;
    final int cameras;
    final Set<Integer> ptz;
    final Map<String, String> names;
    final Clock clock;
    final List<String> requests = new ArrayList<>();
    final List<Socket> sockets = new ArrayList<>();
    final ServerSocket dvr;
    ServerSocket ddns;

    public DvrStandIn(int port, String user, String password, int cameras, Set<Integer> ptz,
                      Map<String, String> names, Clock clock) throws IOException {
        this.user = user;
        this.password = password;
        this.cameras = cameras;
        this.ptz = ptz;
        this.names = names;
        this.clock = clock;
        dvr = new ServerSocket(port);
        accept(dvr, this::serveDvr);
        if (!names.isEmpty()) {
            ddns = new ServerSocket(DDNS_PORT);
            accept(ddns, this::serveDdns);
        }
        System.out.println("DVR stand-in on port " + dvr.getLocalPort() + ", " + cameras + " cameras, PTZ " + ptz
                + (names.isEmpty() ? "" : "; DDNS on port " + DDNS_PORT + " for " + names));
    }

    public int port() {
        return dvr.getLocalPort();
    }

    /** The requests received so far, as printed. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    synchronized void request(String line) {
        requests.add(line);
        System.out.println("DVR stand-in got: " + line);
    }

    interface Handler {
        void serve(Socket s) throws IOException;
    }

    void accept(ServerSocket server, Handler handler) {
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    synchronized (sockets) {
                        sockets.add(s);
                    }
                    Thread c = new Thread(() -> {
                        try (s) {
                            handler.serve(s);
                        } catch (IOException e) {
                            // the client went away
                        }
                    });
                    c.setDaemon(true);
                    c.start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    void serveDdns(Socket s) throws IOException {
        byte[] buf = new byte[512];
        int n = s.getInputStream().read(buf);
        String req = n > 0 ? new String(buf, 0, n, StandardCharsets.ISO_8859_1) : "";
        int at = req.indexOf("mac_addr=");
        String name = at < 0 ? "" : req.substring(at + 9).split("[ \r\n]")[0];
        request("DDNS " + name);
        String address = names.get(name);
        String page = "HTTP/1.0 200 OK\r\n\r\n<html>"
                + (address == null ? "unknown" : "<!--[[DDNS_REQIP" + address + "]]-->") + "</html>";
        s.getOutputStream().write(page.getBytes(StandardCharsets.ISO_8859_1));
        s.getOutputStream().flush();
    }

    void serveDvr(Socket s) throws IOException {
        DataInputStream in = new DataInputStream(s.getInputStream());
        DataOutputStream out = new DataOutputStream(s.getOutputStream());
        Thread[] stream = new Thread[1];
        try {
            while (true) {
                int id = in.readInt();
                in.readInt();
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                int answer = id & 0x00FFFFFF | 0xAB000000;
                switch (id) {
                case 0x0B000001:
                    request("HW info");
                    send(out, answer, 1, new byte[] { 0, (byte) cameras });
                    break;
                case 0x0B000002:
                    request("OS info");
                    send(out, answer, 1, new byte[] { 5, 0, 2, 2 });
                    break;
                case 0x0B000003:
                    request("protocol version");
                    send(out, answer, 1, new byte[] { 2, 0, 3, 3 });
                    break;
                case 0x0B010001:
                    login(out, answer, body);
                    break;
                case 0x0B010003: {
                    int ch = body[0];
                    request("open channel " + ch);
                    if (ch < 0 || ch >= cameras) {
                        send(out, answer, 0xF0030001, new byte[0]);
                        break;
                    }
                    send(out, answer, 1, new byte[0]);
                    if (stream[0] != null) stream[0].interrupt();
                    stream[0] = new Thread(() -> stream(out, ch));
                    stream[0].setDaemon(true);
                    stream[0].start();
                    break;
                }
                case 0x0B010004:
                    request("close channel " + body[0]);
                    if (stream[0] != null) stream[0].interrupt();
                    send(out, answer, 1, new byte[0]);
                    break;
                case 0x0B030001:
                    request("PTZ channel " + body[0] + " command " + body[1]);
                    send(out, answer, 1, new byte[0]);
                    break;
                default:
                    request("unknown 0x" + Integer.toHexString(id));
                    send(out, answer, 0xF00F0001, new byte[0]);
                }
            }
        } finally {
            if (stream[0] != null) stream[0].interrupt();
        }
    }

    void login(DataOutputStream out, int answer, byte[] body) throws IOException {
        int pos = 0;
        int len = (body[pos] & 0xFF) << 8 | body[pos + 1] & 0xFF;
        String id = new String(body, pos + 2, len, StandardCharsets.ISO_8859_1);
        pos += 2 + len;
        len = (body[pos] & 0xFF) << 8 | body[pos + 1] & 0xFF;
        String pwd = new String(body, pos + 2, len, StandardCharsets.ISO_8859_1);
        request("login " + id);
        if (!user.equals(id)) {
            send(out, answer, 0xF0010001, new byte[0]);
        } else if (!password.equals(pwd)) {
            send(out, answer, 0xF0010003, new byte[0]);
        } else {
            int cameraMask = 0, ptzMask = 0;
            for (int ch = 0; ch < 32; ch++) {
                if (ch < cameras) cameraMask |= 1 << (31 - ch);
                if (ptz.contains(ch)) ptzMask |= 1 << (31 - ch);
            }
            byte[] masks = new byte[24];
            int[] values = { cameraMask, ptzMask, 0, 0xFFFF0000, 0, 0 };
            for (int i = 0; i < values.length; i++) {
                for (int b = 0; b < 4; b++) masks[i * 4 + b] = (byte) (values[i] >>> (24 - 8 * b));
            }
            send(out, answer, 1, masks);
        }
    }

    void stream(DataOutputStream out, int ch) {
        Color color = Color.getHSBColor(ch / 16f, 0.8f, 0.9f);
        try {
            for (int frame = 0; !Thread.currentThread().isInterrupted(); frame++) {
                BufferedImage img = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = img.createGraphics();
                g.setColor(color);
                g.fillRect(0, 0, WIDTH, HEIGHT);
                g.setColor(Color.WHITE);
                g.fillRect(frame * 8 % WIDTH, 0, 8, HEIGHT);
                g.dispose();
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                ImageIO.write(img, "jpg", jpeg);
                LocalDateTime now = LocalDateTime.now(clock);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream body = new DataOutputStream(bytes);
                body.writeByte(ch);
                body.writeByte(0);
                body.writeShort(WIDTH);
                body.writeShort(HEIGHT);
                body.writeInt(now.getYear() * 10000 + now.getMonthValue() * 100 + now.getDayOfMonth());
                body.writeInt(now.getHour() * 10000 + now.getMinute() * 100 + now.getSecond());
                body.writeInt(11 + jpeg.size());
                body.write(new byte[11]);
                jpeg.writeTo(body);
                send(out, 0xAB020001, 1, bytes.toByteArray());
                Thread.sleep(200);
            }
        } catch (IOException | InterruptedException e) {
            // closed channel or connection
        }
    }

    static void send(DataOutputStream out, int id, int result, byte[] body) throws IOException {
        synchronized (out) {
            out.writeInt(id);
            out.writeInt(result);
            out.writeInt(body.length);
            out.write(body);
            out.flush();
        }
    }

    @Override
    public void close() throws IOException {
        dvr.close();
        if (ddns != null) ddns.close();
        synchronized (sockets) {
            for (Socket s : sockets) s.close();
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 4) {
            System.err.println("usage: java stubs/DvrStandIn.java PORT USER PASSWORD CAMERAS [PTZ_CHANNELS] [NAME=ADDRESS ...]");
            System.exit(2);
        }
        Set<Integer> ptz = new HashSet<>();
        Map<String, String> names = new HashMap<>();
        for (int i = 4; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            if (eq > 0) {
                names.put(args[i].substring(0, eq), args[i].substring(eq + 1));
            } else if (i == 4 && !args[i].equals("-")) {
                for (String ch : args[i].split(",")) ptz.add(Integer.parseInt(ch.trim()));
            }
        }
        new DvrStandIn(Integer.parseInt(args[0]), args[1], args[2], Integer.parseInt(args[3]), ptz, names,
                Clock.systemDefaultZone());
        Thread.currentThread().join();
    }
}
