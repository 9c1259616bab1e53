/*
 * Stand-in cutter, TCP side: stands in for the film-cutting plotter on its Wi-Fi link. It listens
 * on 127.0.0.1 (port from the argument, 0 = any free port), hands every byte it reads to a
 * CutterMachine and writes each reply with its own write, at least REPLY_GAP_MS after the one
 * before, so the app's receiver sees one reply per read. One client at a time: a new connection
 * closes the previous one. Run: java standin.cutter.CutterServer [port] (prints the port).
 */
package standin.cutter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class CutterServer {
    private static final long REPLY_GAP_MS = 100;
    private final CutterMachine machine;
    private final ServerSocket serverSocket;
    private Socket client;

    public CutterServer(int port) throws IOException {
        this(port, new CutterMachine());
    }

    public CutterServer(int port, CutterMachine machine) throws IOException {
        this.machine = machine;
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public CutterMachine getMachine() {
        return machine;
    }

    /** Accepts connections on a background thread. */
    public void start() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "cutter-accept");
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void stop() {
        try {
            serverSocket.close();
            if (client != null) {
                client.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            final Socket socket;
            try {
                socket = serverSocket.accept();
            } catch (IOException e) {
                return;
            }
            synchronized (this) {
                if (client != null) {
                    try {
                        client.close();
                    } catch (IOException e) {
                        // already closed
                    }
                }
                client = socket;
            }
            machine.clearInput();
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    serve(socket);
                }
            }, "cutter-client");
            thread.setDaemon(true);
            thread.start();
        }
    }

    private void serve(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            byte[] buffer = new byte[1024];
            long lastWrite = 0;
            int len;
            while ((len = in.read(buffer)) > 0) {
                List<String> replies = machine.receive(buffer, 0, len);
                for (String reply : replies) {
                    long wait = lastWrite + REPLY_GAP_MS - System.currentTimeMillis();
                    if (wait > 0) {
                        Thread.sleep(wait);
                    }
                    out.write(reply.getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                    lastWrite = System.currentTimeMillis();
                }
            }
        } catch (IOException | InterruptedException e) {
            // the app closed the link or a newer connection replaced this one
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    public static void main(String[] args) throws IOException {
        CutterServer server = new CutterServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.getPort());
        server.acceptLoop();
    }
}
