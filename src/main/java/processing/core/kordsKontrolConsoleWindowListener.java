package processing.core;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * Listener of the console window: its close button closes the program.
 */
public class kordsKontrolConsoleWindowListener extends WindowAdapter {
	JFrame window;
	PApplet papplet;

	public kordsKontrolConsoleWindowListener(JFrame pWindow, PApplet pPApplet) {
		window = pWindow;
		papplet = pPApplet;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		papplet.closeApplication();
	}
}
