/*
 * Shows a window holding a text file loaded from the classpath, with one button to agree and one
 * to refuse. Agreeing notifies one thread waiting on the lock passed in, and refusing, like
 * closing the window, exits the JVM.
 */
package processing.core;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class EULAscreen extends JFrame {
	// Constructeur de notre interface graphique

	public EULAscreen(final Object lock) {

		// Load the EULA text
		URL EULAUrl = getClass().getResource("/EULA/KORDSKONTROLEULA.txt");
		// If the resource is missing, the stream stays null, reading is skipped, and the window
		// shows empty text.
		InputStream inputStream = null;
		try {
			if (EULAUrl != null)
				inputStream = EULAUrl.openStream();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// The constructor's rows and columns are overridden by setRows(25) below, and line
		// wrapping makes the column count irrelevant to layout.
		JTextArea tarea = new JTextArea(640, 480);
		if (EULAUrl != null) {
			try {
				BufferedReader input = new BufferedReader(new InputStreamReader(
						inputStream));
				tarea.read(input, "READING FILE");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		tarea.setRows(25);
		tarea.setWrapStyleWord(true);
		tarea.setLineWrap(true);

		this.setTitle("KordsKontrol EULA"); // nom de la frame/application
		this.setIconImage(Global.icon);
		this.setSize(640, 480); // taille de la frame en pixel
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE); // quitter
																// l'application
																// lorsqu'on
																// appuie
																// sur
																// le
																// bouton
																// "fermer"
		this.setLocationRelativeTo(null); // centrer la frame

		JButton buttonOK = new JButton("I Agree");
		JButton buttonNOK = new JButton("I refuse");
		buttonOK.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The monitor must be held for notify, or IllegalMonitorStateException is thrown;
				// the frame itself is not hidden here.
				synchronized (lock) {
					lock.notify();
				}
			}
		});

		buttonNOK.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				System.exit(0);
			}
		});

		JPanel ValidationField = new JPanel();
		ValidationField.setBackground(Color.white);
		ValidationField.setLayout(new BorderLayout());
		ValidationField.add(buttonOK, BorderLayout.EAST);
		ValidationField.add(buttonNOK, BorderLayout.WEST);

		JPanel result = new JPanel();
		result.setBackground(Color.white);
		result.setLayout(new BorderLayout());
		result.add(tarea, BorderLayout.NORTH);
		result.add(ValidationField, BorderLayout.SOUTH);
		this.setContentPane(result);

		// A Swing component has a single parent, so wrapping tarea moves it out of result's NORTH
		// slot. JFrame.add then puts the scroll pane into the content pane's default CENTER
		// region, above the buttons.
		JScrollPane scroll = new JScrollPane(tarea);
		this.add(scroll);

		this.setResizable(true);
		this.setVisible(true);
	}
}
