package processing.core;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Appends what is written to a text area, on the Swing event thread, as it is written.
 */
public class TextAreaOutputStream extends OutputStream {
	private final JTextArea textArea;
	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	public TextAreaOutputStream(JTextArea pTextArea) {
		textArea = pTextArea;
	}

	@Override
	public synchronized void write(int b) {
		buffer.write(b);
		// A complete (one-byte) character is shown at once; a multi-byte one waits for its rest
		if ((b & 0x80) == 0) flush();
	}

	@Override
	public synchronized void write(byte[] b, int off, int len) {
		buffer.write(b, off, len);
		flush();
	}

	@Override
	public synchronized void flush() {
		final String text = buffer.toString(Charset.defaultCharset());
		buffer.reset();
		if (!text.isEmpty())
			SwingUtilities.invokeLater(() -> textArea.append(text));
	}
}
