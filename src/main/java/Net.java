import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Thread to send and receive packets
 */
public class Net extends Thread {
    private Paper paper;
    private String host;
    private int myPort;
    private int toPort;

    /** constructor with paper object to display new receive points in
     * and arguments.  args[0] is my port; args[1] is host there to
     * send to; args[2] is port there
     */
    public Net (Paper paper, String[] args) {
       	this.paper = paper;
	// args needs three entries; a non-numeric port throws here, before the thread starts.
	myPort = Integer.parseInt(args[0]);
	host = args[1];
	toPort = Integer.parseInt(args[2]);
	start();
    }

    /** send <code>s</code> to other side
     */
    public void send(String s) {
        try (DatagramSocket outSocket = new DatagramSocket()) {
	    // convert string to packet
	    byte message[] = s.getBytes();
	    InetAddress address = InetAddress.getByName(host);
	    DatagramPacket haveMail = new DatagramPacket
		(message, message.length, address, toPort); 
	    // send packet
	    outSocket.send(haveMail);
	} catch (Exception e) {
	    System.out.println(e);
	}
    }

    /** receive messages; add points to pane 
     */
    public void run() {
	try {
	    DatagramSocket inSocket = new DatagramSocket(myPort); 
	    while (true) {
	        // Packets longer than 8192 bytes are cut to fit the buffer.
	        byte postOffice[] = new byte[8192];
	        // convert packet to string
	        DatagramPacket mail = new DatagramPacket
		    (postOffice, postOffice.length);
		inSocket.receive(mail);
	        // Only the bytes received are decoded, not the whole buffer.
	        String s = new String(mail.getData(),0,mail.getLength());
		// add to paper
		paper.addPoint(s);
	    }	
	} catch (Exception e) {
	    // Any failure, such as the port being in use, ends receiving for good.
	    System.out.println(e);
	}
    }
}
