/*
 * Tests drive a Paper component with no window: mouse events are dispatched to it directly,
 * painting goes into an off-screen image, and UDP datagrams on loopback stand in for the remote
 * peer. The helpers build a paper from its port arguments, look for black pixels, send text and
 * read one datagram from a peer socket. Tests that receive points keep resending, because the
 * paper may not be listening yet.
 */
import java.awt.Color;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

import org.junit.Assume;
import org.junit.Test;
import static org.junit.Assert.*;

/** Paper with its mouse listeners and Net, headless, on loopback ports */
public class PaperTest {
    /** a port that is free now */
    static int freePort() throws Exception {
	// Binding with no port lets the system pick one; the socket closes on return, so the port is
	// free only until something else binds it.
	try (DatagramSocket s = new DatagramSocket()) {
	    return s.getLocalPort();
	}
    }

    /** a paper receiving on myPort and sending to localhost:toPort */
    static Paper paper(int myPort, int toPort) {
	return new Paper(new String[] {"" + myPort, "localhost", "" + toPort});
    }

    /** whether p, painted as the window would, shows a dot in the 2x2 square at x, y */
    static boolean dotAt(Paper p, int x, int y) {
	p.setSize(100, 100);
	BufferedImage img = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
	p.paint(img.getGraphics());
	int black = Color.black.getRGB();
	// Any of the four pixels counts, so a dot drawn a pixel off still matches.
	return img.getRGB(x, y) == black || img.getRGB(x + 1, y) == black
	    || img.getRGB(x, y + 1) == black || img.getRGB(x + 1, y + 1) == black;
    }

    static void send(String s, int port) throws Exception {
	// Each call opens a fresh socket and closes it after one send.
	try (DatagramSocket out = new DatagramSocket()) {
	    out.send(new DatagramPacket(s.getBytes(), s.length(), InetAddress.getLoopbackAddress(), port));
	}
    }

    /** send "x y" to port until p shows it, as the receiver may not be bound yet */
    static void receive(Paper p, int port, int x, int y) throws Exception {
	// Up to 100 tries, 50 ms apart, gives about five seconds.
	for (int i = 0; i < 100 && !dotAt(p, x, y); i++) {
	    send(x + " " + y, port);
	    Thread.sleep(50);
	}
	assertTrue(dotAt(p, x, y));
    }

    static String next(DatagramSocket peer) throws Exception {
	// A datagram longer than 100 bytes would be cut to 100.
	DatagramPacket mail = new DatagramPacket(new byte[100], 100);
	peer.receive(mail);
	return new String(mail.getData(), 0, mail.getLength());
    }

    static void mouse(Paper p, int id, int x, int y) {
	// Button 1 is held, with a click count of 1, and the event is not a popup trigger.
	p.dispatchEvent(new MouseEvent(p, id, 0, MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false));
    }

    @Test public void pressAndDragDrawDots() throws Exception {
	Paper p = paper(freePort(), freePort());
	mouse(p, MouseEvent.MOUSE_PRESSED, 10, 20);
	mouse(p, MouseEvent.MOUSE_DRAGGED, 30, 40);
	assertTrue(dotAt(p, 10, 20));
	assertTrue(dotAt(p, 30, 40));
	assertFalse(dotAt(p, 50, 50));
    }

    @Test public void everyDrawnPointIsSentRepeatsToo() throws Exception {
	try (DatagramSocket peer = new DatagramSocket()) {
	    // The timeout makes a missing send fail the test instead of hanging it.
	    peer.setSoTimeout(5000);
	    Paper p = paper(freePort(), peer.getLocalPort());
	    mouse(p, MouseEvent.MOUSE_PRESSED, 12, 34);
	    // The same point is pressed twice and must produce two datagrams, so repeats are not
	    // dropped.
	    mouse(p, MouseEvent.MOUSE_PRESSED, 12, 34);
	    assertEquals("12 34", next(peer));
	    assertEquals("12 34", next(peer));
	}
    }

    @Test public void receivedPointIsDrawnAndNotSentBack() throws Exception {
	try (DatagramSocket peer = new DatagramSocket()) {
	    int port = freePort();
	    Paper p = paper(port, peer.getLocalPort());
	    receive(p, port, 5, 6);
	    // 500 ms of silence counts as no echo.
	    peer.setSoTimeout(500);
	    try {
		fail("echoed " + next(peer));
	    } catch (SocketTimeoutException e) {
	    }
	}
    }

    @Test public void malformedTextIsIgnoredAndExtraFieldsDropped() throws Exception {
	int port = freePort();
	Paper p = paper(port, freePort());
	receive(p, port, 1, 1);
	// Only "50 60 junk" should draw, at 50,60; the other texts should be ignored.
	for (String s : new String[] {"", "7", "a 2", "3 b", "50 60 junk"}) {
	    send(s, port);
	}
	// still receiving after the malformed texts
	receive(p, port, 70, 80);
	assertTrue(dotAt(p, 50, 60));
    }

    @Test public void badOrMissingPortThrowsBeforeReceiving() throws Exception {
	// An unchanged thread count shows that no receiving thread was started when the arguments
	// failed.
	int threads = Thread.activeCount();
	String port = "" + freePort();
	// The cases are a non-numeric own port, a non-numeric peer port and a missing peer port.
	for (String[] args : new String[][] {{"x", "localhost", port}, {port, "localhost", "y"}, {port, "localhost"}}) {
	    try {
		new Paper(args);
		fail();
	    } catch (RuntimeException e) {
	    }
	}
	assertEquals(threads, Thread.activeCount());
    }

    @Test public void sendingLeavesNoSocketOpen() throws Exception {
	// On Linux this directory has one entry per open descriptor; elsewhere the test is skipped.
	File fds = new File("/proc/self/fd");
	Assume.assumeTrue(fds.isDirectory());
	Paper p = paper(freePort(), freePort());
	int open = fds.list().length;
	for (int i = 0; i < 200; i++) {
	    p.addPoint(new Point(i, 0));
	}
	// The slack of 50 allows unrelated descriptors, but 200 sends that each left a socket open
	// would go past it.
	assertTrue(fds.list().length < open + 50);
    }
}
