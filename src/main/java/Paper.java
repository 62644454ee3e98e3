import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.JPanel;

/** A scratchpad where the user can draw.  Drawing is only at tiny 
 * points right now -- press the mouse to draw.
 */
class Paper extends JPanel {    
    private Net net; // communication with other end
    /**
     * Guarded by this object's lock: painting iterates while mouse and network threads add.
     */
    HashSet points = new HashSet();

    /** constructor */
    public Paper(String args[]) {
	setBackground(Color.white);
	addMouseListener(new PressListener(this));
	addMouseMotionListener(new DragListener(this));
	net = new Net(this, args);
    }

    /** the graphics */
    public synchronized void paintComponent(Graphics g) { 
	// clear screen
	super.paintComponent(g);
	// display points
	g.setColor(Color.black);
	for (Iterator i = points.iterator(); i.hasNext();) {
	    Point p = (Point) i.next();
	    // Each point is drawn as a 2x2 dot with its top-left corner at the point.
	    g.fillOval(p.x, p.y, 2,2);
	}
    }

    /** add p and send p to other end 
     * synchronized with Net's updating as well
     */
    public synchronized void addPoint(Point p) {
	// Duplicate points are kept once, but every press is still sent.
	points.add(p);
	repaint();
	// The wire format is x and y in decimal separated by one space, e.g. "12 34".
	net.send(Integer.toString(p.x) + " " + Integer.toString(p.y));
    }

    /** add p received from net.  synchronized with mouse
     */
    public synchronized void addPoint(String s) {
	// Fields after the second are ignored.
	String pieces[] = s.split(" ");
	if (pieces.length < 2) {
	    return;
	}
	Point p;
	try {
	    p = new Point (Integer.parseInt(pieces[0]), 
			   Integer.parseInt(pieces[1]));
	} catch (NumberFormatException e) {
	    return;
	}
	// Received points are not sent back, so two peers never echo each other.
	points.add(p);
	repaint();
    }
	
    /** listen for pressed mouse */
    static class PressListener extends MouseAdapter {
	private final Paper parent;
	PressListener(Paper parent) {
	    this.parent = parent;
	}
        public void mousePressed(MouseEvent e) {
	    parent.addPoint(e.getPoint());
	}
    }

    /** listen for dragging mouse */
    static class DragListener extends MouseMotionAdapter {
	private final Paper parent;
	DragListener(Paper parent) {
	    this.parent = parent;
	}
	public void mouseDragged(MouseEvent e) {
	    parent.addPoint(e.getPoint());
	}
    }
}
