/*
 * Opens a 640 by 480 window showing a Paper built from the command-line arguments; closing it
 * exits.
 */
import java.awt.BorderLayout;

import javax.swing.JFrame;

public class Draw extends JFrame {
    private Paper paper;
    public static void main(String args[]) {
	new Draw(args);
    }
    /** create a window */
    public Draw(String args[]) {
	setDefaultCloseOperation(EXIT_ON_CLOSE);
	// Paper hands args to Net, which reads three entries: my port, host, and port there.
	paper = new Paper(args);
	getContentPane().add(paper, BorderLayout.CENTER);
	setSize(640,480);
	show();
    }
}
