/*
 * Creates the application's main console frame. It loads the shared icon into Global.icon, which
 * the setup window also reads, and sends System.out and System.err to a read-only scrolling text
 * area. Closing is left to kordsKontrolConsoleWindowListener, which is given the PApplet.
 */
package processing.core;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.PrintStream;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class KordsKontrolConsoleWindow extends JFrame {
	public KordsKontrolConsoleWindow(PApplet pPApplet) {
		
	    URL iconUrl = getClass().getResource("/images/icon.jpg");
	    Image icon;
	    boolean erreur =false;
	    // If the icon resource is missing, a 1x1 transparent image stands in. The error is
	    // reported only later, after output has been redirected.
	    if (iconUrl != null) {
	        ImageIcon iconI = new ImageIcon(iconUrl);
	        icon =iconI.getImage();
	    } else {
	        icon = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);	      
	        erreur =true;
	    }
	    Global.icon=icon;
		JTextArea textArea = new JTextArea();
		textArea.setEditable(false);
		textArea.setVisible(true);

		JScrollPane scrollPane = new JScrollPane(textArea);
		JScrollBar verticalScrollBar = scrollPane.getVerticalScrollBar();
		JScrollBar horizontalScrollBar = scrollPane.getHorizontalScrollBar();

		verticalScrollBar.setValue(20);
		horizontalScrollBar.setValue(100);

		setTitle("KordsKontrol");
        add(scrollPane);
        setIconImage(Global.icon);



        setSize(600, 210);
        setLocationRelativeTo(null);
        setVisible(true);
        setAlwaysOnTop(false);
        setResizable(true);
        // The close button does nothing by itself here. The registered listener decides what
        // happens on close.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        kordsKontrolConsoleWindowListener listener=new kordsKontrolConsoleWindowListener(this,pPApplet);
        addWindowListener(listener);
        
        

        PrintStream con= new PrintStream(new TextAreaOutputStream(textArea));
        // From here on, all standard output and error text goes into this window's text area.
        System.setOut(con);
        System.setErr(con);
        
        // Printed after the redirect, so the message appears in the console window.
        if(erreur) {System.err.println("Cannot locate Icon resource");}


	}
}
