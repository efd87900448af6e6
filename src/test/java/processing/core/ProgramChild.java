package processing.core;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import standin.StandInDevices;

/**
 * Test helper run as the child process: starts the program as its main does, and takes lines on
 * standard input. Stand-in lines ("controller ..." / "instrument ...") go to the stand-in
 * devices; "click TEXT", "select N ITEM", "titles", "console", "lcd" (the LCD Display window's
 * text) and "close" (the console window's close button) act on the windows as a user would and
 * answer with "harness: ..." lines on the original standard output.
 */
public class ProgramChild {
	static final PrintStream OUT = new PrintStream(new FileOutputStream(FileDescriptor.out), true);

	public static void main(String[] args) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		System.setIn(new ByteArrayInputStream(new byte[0]));
		Thread commands = new Thread(() -> {
			try {
				for (String line; (line = in.readLine()) != null;) {
					final String command = line;
					if (line.startsWith("controller ") || line.startsWith("instrument "))
						StandInDevices.inject(line);
					else
						SwingUtilities.invokeAndWait(() -> run(command));
				}
			} catch (Exception e) {
				e.printStackTrace(OUT);
			}
		});
		commands.setDaemon(true);
		commands.start();
		// an argument shortens the demo time (milliseconds), so that its end can be seen in a test
		if (args.length > 0)
			Global.demoModeDuration = Integer.parseInt(args[0]);
		PApplet.main(args);
		OUT.println("harness: started");
	}

	static void run(String command) {
		String[] words = command.split(" ", 3);
		List<Component> all = new ArrayList<>();
		for (Window w : Window.getWindows())
			if (w.isShowing()) collect(w, all);
		switch (words[0]) {
		case "click":
			String text = command.substring(6);
			for (Component c : all)
				if (c instanceof AbstractButton && c.isShowing() && text.equals(((AbstractButton) c).getText())) {
					OUT.println("harness: clicked " + text);
					((AbstractButton) c).doClick();
					return;
				}
			OUT.println("harness: no button " + text);
			break;
		case "select":
			int n = Integer.parseInt(words[1]);
			for (Component c : all)
				if (c instanceof JComboBox && n-- == 0) {
					((JComboBox<?>) c).setSelectedItem(words[2]);
					OUT.println("harness: selected " + ((JComboBox<?>) c).getSelectedItem());
					return;
				}
			OUT.println("harness: no combo box " + words[1]);
			break;
		case "titles":
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof Frame)
					OUT.println("harness: title " + ((Frame) w).getTitle());
			OUT.println("harness: end titles");
			break;
		case "console":
			for (Component c : all)
				if (c instanceof JTextArea && SwingUtilities.getWindowAncestor(c) instanceof KordsKontrolConsoleWindow)
					for (String l : ((JTextArea) c).getText().split("\n"))
						OUT.println("console: " + l);
			OUT.println("harness: end console");
			break;
		case "lcd":
			for (Component c : all)
				if (c instanceof JLabel && SwingUtilities.getWindowAncestor(c) instanceof Frame f && "LCD Display".equals(f.getTitle()))
					OUT.println("harness: lcd " + ((JLabel) c).getText());
			OUT.println("harness: end lcd");
			break;
		case "close":
			for (Window w : Window.getWindows())
				if (w instanceof KordsKontrolConsoleWindow) {
					OUT.println("harness: closing");
					w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
				}
			break;
		default:
			OUT.println("harness: unknown " + command);
		}
	}

	static void collect(Component c, List<Component> all) {
		all.add(c);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				collect(child, all);
	}
}
