/*
 * Stand-in cutter, machine side: stands in for the command interpreter of the film-cutting
 * plotter the app drives over Bluetooth or Wi-Fi. It keeps the machine state and turns the bytes
 * the app sends into the replies the app parses: one reply per query,
 * none for set commands, test cut, jog, reset or LED. Plain JVM code; CutterServer puts it on a
 * TCP port, and a test can join it to any pair of streams (e.g. a shadow Bluetooth socket).
 */
package standin.cutter;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CutterMachine {
    private static final double X_BASE = 7.13590802;
    private static final double Y_BASE = 6.2741132;
    private static final double Y_BASE_2 = 18.6905865;

    // Machine state; the fields may be set before use.
    public int speed = 300;
    public int force = 280;
    public int pscOn = 1;
    public int psc = 30;
    public String home = "0.0";
    public int red, green, blue;
    public boolean ledOn = true;
    /** The jog the head is running (n of THCH<n>), 0 when it stands. */
    public int jog;
    /** Resets and test cuts the machine has run. */
    public int resets, testCuts;
    public int sx, sy;
    public String type = "140";
    public String ver = "7.16.0";
    public String model = "V9";
    public String id = "C0001";
    public String boundUser = "NULL";
    /** Password that USERREID must give to unbind the user. */
    public String resetPass;

    private final StringBuilder input = new StringBuilder();
    private String lastJob;

    public CutterMachine() {
        this("123456");
    }

    public CutterMachine(String resetPass) {
        this.resetPass = resetPass;
    }

    /**
     * Takes the next bytes from the app and returns the replies they complete, in order; each
     * reply is meant to be written on its own. Incomplete input waits for the next call.
     * Input: "@" (jog stop), "DSZ:<n>;...@" (a cut job) or a command up to ';'.
     */
    public synchronized List<String> receive(byte[] data, int off, int len) {
        input.append(new String(data, off, len, StandardCharsets.ISO_8859_1));
        List<String> replies = new ArrayList<String>();
        while (input.length() > 0) {
            if (input.charAt(0) == '@') {
                input.deleteCharAt(0);
                jog = 0;
                continue;
            }
            int end = input.indexOf(";");
            if (end < 0) {
                break;
            }
            String cmd = input.substring(0, end).trim();
            if (cmd.startsWith("DSZ:")) {
                int at = input.indexOf("@", end);
                if (at < 0) {
                    break;
                }
                String job = input.substring(0, at + 1);
                input.delete(0, at + 1);
                replies.addAll(job(job, end));
            } else {
                input.delete(0, end + 1);
                String reply = command(cmd);
                if (reply != null) {
                    replies.add(reply);
                }
            }
        }
        return replies;
    }

    /** Drops unfinished input, e.g. when a new connection starts. */
    public synchronized void clearInput() {
        input.setLength(0);
    }

    /** The last job received, header to "@", as the app wrote it to its file1; null if none. */
    public synchronized String getLastJob() {
        return lastJob;
    }

    /**
     * A job is whole when its body starts with "WOKE;IN;" and is n or n+3 characters long (the
     * app sends both). Whole: "OK;" on receipt and "OK;" when cut (the cut takes no time here);
     * otherwise "FAIL;".
     */
    private List<String> job(String job, int headerEnd) {
        lastJob = job;
        String body = job.substring(headerEnd + 1);
        boolean whole;
        try {
            int n = Integer.parseInt(job.substring(4, headerEnd).trim());
            whole = body.startsWith("WOKE;IN;") && (body.length() == n || body.length() == n + 3);
        } catch (NumberFormatException e) {
            whole = false;
        }
        return whole ? Arrays.asList("OK;", "OK;") : Collections.singletonList("FAIL;");
    }

    /** One command without its ';'; returns the reply or null. */
    private String command(String cmd) {
        String arg = cmd.indexOf(':') >= 0 ? cmd.substring(cmd.indexOf(':') + 1) : "";
        String[] args = arg.split(",");
        try {
            if (cmd.equals("GETVF")) {
                return "V" + speed + ";F" + force + ";";
            } else if (cmd.startsWith("THCV")) {
                speed = Integer.parseInt(cmd.substring(4));
            } else if (cmd.startsWith("THCF")) {
                force = Integer.parseInt(cmd.substring(4));
            } else if (cmd.startsWith("THCH")) {
                jog = Integer.parseInt(cmd.substring(4));
            } else if (cmd.equals("RESET")) {
                resets++;
            } else if (cmd.equals("THCT")) {
                testCuts++;
            } else if (cmd.startsWith("LEDDT")) {
                ledOn = cmd.equals("LEDDT0");
            } else if (cmd.equals("GETPSC")) {
                return "PSC:" + pscOn + "," + psc + ";";
            } else if (cmd.startsWith("SETPSC:")) {
                int on = Integer.parseInt(args[0]);
                psc = Integer.parseInt(args[1]);
                pscOn = on;
            } else if (cmd.startsWith("USERID:")) {
                // The first user named is bound; any other user is refused.
                if (boundUser.equals("NULL")) {
                    boundUser = arg;
                }
                return boundUser.equals(arg) ? "YES" : "NO";
            } else if (cmd.startsWith("USERREID:")) {
                if (arg.equals(resetPass)) {
                    boundUser = "NULL";
                    return "YES";
                }
                return "NO";
            } else if (cmd.equals("GETUSER")) {
                return "USER:" + boundUser + ";";
            } else if (cmd.equals("DEVID")) {
                return "ID:" + id + ";";
            } else if (cmd.equals("GETHOMEDIST")) {
                return "HOMEDIST:" + home + ";";
            } else if (cmd.startsWith("HOMEDIST:")) {
                home = arg;
            } else if (cmd.equals("GETVER")) {
                return "VER:" + ver + ";";
            } else if (cmd.equals("GETTYPE")) {
                return "TYPE:" + type + ";";
            } else if (cmd.startsWith("SETTYPE:")) {
                type = arg;
            } else if (cmd.equals("GETSXY")) {
                return "SXY:" + sx + "," + sy + ";";
            } else if (cmd.startsWith("SETSXY:")) {
                int x = Integer.parseInt(args[0]);
                sy = Integer.parseInt(args[1]);
                sx = x;
            } else if (cmd.startsWith("CALSXY:")) {
                // theory X, theory Y, measured X, measured Y
                int x = compensation(args[0], args[2], X_BASE, sx);
                sy = compensation(args[1], args[3], yBase(), sy);
                sx = x;
            } else if (cmd.equals("GETMODEL")) {
                return "MODEL:" + model + ";";
            } else if (cmd.equals("GETRGB")) {
                return "RGB:" + red + "," + green + "," + blue + ";";
            } else if (cmd.startsWith("SETRGB:")) {
                int r = Integer.parseInt(args[0]);
                int g = Integer.parseInt(args[1]);
                blue = Integer.parseInt(args[2]);
                red = r;
                green = g;
            }
        } catch (RuntimeException e) {
            // A malformed set command changes nothing.
        }
        return null;
    }

    /** The app's formula (ScaleSetActivity.getScaleComp); 0 when a length is 0. */
    private static int compensation(String theory, String measured, double base, int old) {
        float t = Float.parseFloat(theory.trim());
        float m = Float.parseFloat(measured.trim());
        if (t == 0 || m == 0) {
            return 0;
        }
        double cor = t * (base + old / 1000.0) / m;
        return (int) Math.round((cor - base) * 1000);
    }

    /** The Y base the app picks by the third part of the version: "2" or "6" give the second one. */
    private double yBase() {
        String[] parts = ver.split("\\.");
        if (parts.length > 2 && (parts[2].equals("2") || parts[2].equals("6"))) {
            return Y_BASE_2;
        }
        return Y_BASE;
    }
}
