/*
 * Runs the app under Robolectric as a scripted session rather than a test. main hands the steps
 * file path to JUnit, which runs only the run method; run reads the file, starts AppDriver and
 * dispatches each step line to the matching AppDriver call. Each step's output is the step line,
 * then any answer from call or server, then the screen. A step that throws ends the session: JUnit
 * records the failure, main prints its trace and exits with status 1.
 */
package com.telrevex.pro.start;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * The app's start command (not a test): `./start steps.txt`. Robolectric hosts the app; each line
 * of the steps file is one step: click &lt;id-name or text&gt;, type &lt;id-name&gt; &lt;text&gt;, draw &lt;id-name&gt; (a finger's stroke across the view), picture (types the picture code shown),
 * sms &lt;mobile or e-mail&gt; &lt;id-name&gt; (types the code sent there), open &lt;activity class&gt;, link &lt;url&gt;
 * (plays the web page on screen following a link), scan &lt;text&gt; (holds a QR code of text before the camera), camera &lt;picture file&gt; (holds a picture before the camera and in the photo album), push &lt;account&gt; &lt;json&gt; (plays the backend sending a push),
 * tap &lt;notification title or text&gt;, jobs (runs the scheduled jobs), crash &lt;message&gt; (an uncaught exception in the app), back, wait &lt;ms&gt;, until &lt;text&gt; (waits for the screen to show it, or for the backend to receive that call), gone &lt;text&gt; (waits for the screen to no longer show it), shot &lt;file.png&gt;,
 * file &lt;path&gt; [&lt;bytes&gt;] (puts a file on the device's shared storage), nfc &lt;id-hex&gt; [&lt;ndef-hex&gt;] (holds an NFC tag to the phone), call &lt;channel&gt; &lt;method&gt; [&lt;json-args&gt;] (plays Dart: calls a
 * Flutter channel handler and prints its answer), server &lt;path&gt; [&lt;json&gt;] (plays the far side: posts to the backend
 * stand-in and prints its answer), capture &lt;file&gt; (what the device's camera, microphone and screen recorder take from now on). The screen is printed after the start and after each step.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        // The path travels through a system property because JUnit builds the Start instance
        // itself and passes it no arguments. With no argument an empty string is stored, which run
        // reads as no steps.
        System.setProperty("start.steps", args.length > 0 ? args[0] : "");
        // Request.method runs just run, under the Robolectric runner and native graphics mode
        // declared on the class, so the app gets its Android environment.
        Result result = new JUnitCore().run(Request.method(Start.class, "run"));
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        // The process status reports the session: 0 only when run finished without a failure.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String file = System.getProperty("start.steps", "");
        // An empty path gives no steps, so the app is only started, printed once and stopped.
        List<String> steps = file.isEmpty() ? List.of() : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);
        AppDriver app = new AppDriver().start();
        System.out.println("> start");
        System.out.print(app.screen());
        for (String line : steps) {
            String step = line.trim();
            // Blank lines and lines starting with # print nothing and count as no step.
            if (step.isEmpty() || step.startsWith("#")) {
                continue;
            }
            // Splits only at the first run of whitespace, so the rest of the line stays one
            // argument, spaces included. For example, 'type etName John Smith' gives p[0] 'type'
            // and arg 'etName John Smith'.
            String[] p = step.split("\\s+", 2);
            String arg = p.length > 1 ? p[1] : "";
            String answer = "";
            switch (p[0]) {
                case "click": app.click(arg); break;
                case "type": {
                    String[] t = arg.split("\\s+", 2);
                    // 'etName John Smith' types 'John Smith' into etName; with nothing after the
                    // id an empty string is typed.
                    app.type(t[0], t.length > 1 ? t[1] : "");
                    break;
                }
                case "draw": app.draw(arg); break;
                case "open": {
                    String[] o = arg.split("\\s+", 2);
                    // The optional second word goes to open unchanged; without one, open gets
                    // null.
                    app.open(o[0], o.length > 1 ? o[1] : null);
                    break;
                }
                case "link": app.link(arg); break;
                case "push": {
                    String[] t = arg.split("\\s+", 2);
                    // Without JSON the push carries an empty object.
                    app.push(t[0], t.length > 1 ? t[1] : "{}");
                    break;
                }
                case "tap": app.tap(arg); break;
                case "jobs": app.runJobs(); break;
                case "crash": app.crash(arg); break;
                case "scan": app.scan(arg); break;
                case "back": app.back(); break;
                // A wait argument that is not a whole number throws NumberFormatException and ends
                // the session.
                case "wait": app.waitMs(Long.parseLong(arg)); break;
                case "picture": app.pictureCode(); break;
                case "sms": {
                    String[] t = arg.split("\\s+", 2);
                    // Both a destination and an id-name are needed. With only one word, t has a
                    // single element and t[1] throws, ending the session.
                    app.sms(t[0], t[1]);
                    break;
                }
                case "until": app.waitFor(() -> app.shows(arg) || app.server().calls().contains(arg), 10000); break;
                // The same 10000 ms limit, this time waiting for the text to leave the screen.
                case "gone": app.waitFor(() -> !app.shows(arg), 10000); break;
                case "camera": app.camera(arg); break;
                case "shot": app.shot(arg); break;
                case "file": {
                    String[] f = arg.split("\\s+", 2);
                    // Without a size the file gets 1024 bytes; a non-numeric size throws
                    // NumberFormatException.
                    app.file(f[0], f.length > 1 ? Integer.parseInt(f[1]) : 1024);
                    break;
                }
                case "capture": app.capture(new java.io.File(arg)); break;
                case "nfc": {
                    String[] t = arg.split("\\s+", 2);
                    // The tag id and the optional NDEF payload are both hex text turned into
                    // bytes; with no payload, null is passed.
                    app.nfc(hex(t[0]), t.length > 1 ? hex(t[1]) : null);
                    break;
                }
                case "call": {
                    // At most three parts, so JSON arguments containing spaces stay whole, e.g.
                    // 'call chan getUser {"id": 1}' gives channel 'chan', method 'getUser' and the
                    // JSON as one string.
                    String[] c = arg.split("\\s+", 3);
                    if (c.length < 2) {
                        throw new IllegalArgumentException("call needs a channel and a method: " + step);
                    }
                    // Printed after the step line and before the screen.
                    answer = app.call(c[0], c[1], c.length > 2 ? c[2] : null);
                    break;
                }
                case "server": {
                    String[] c = arg.split("\\s+", 2);
                    // Without JSON the path is posted with a null body.
                    answer = "server: " + app.post(c[0], c.length > 1 ? c[1] : null) + "\n";
                    break;
                }
                // An unknown step name ends the session before that step is printed.
                default: throw new IllegalArgumentException("unknown step: " + step);
            }
            System.out.println("> " + step);
            System.out.print(answer);
            System.out.print(app.screen());
        }
        // Reached only after every step ran; a step that throws leaves run before this line.
        app.stop();
    }

    /**
     * Reads two hex digits per byte, in either case: '04A1ff' gives 0x04, 0xA1, 0xFF (the last
     * stored as -1). An odd trailing digit is dropped, and a pair that isn't hex throws
     * NumberFormatException.
     */
    private static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
