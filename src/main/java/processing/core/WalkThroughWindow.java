/*
 * Builds and shows a fixed-size tutorial window, with an image on top and a control strip below
 * holding NEXT, CLOSE, a don't-show-again checkbox and ARP/PLAY shortcuts that start hidden. A
 * single WalkThroughWindowListener gets every button, checkbox and window event. It is also given
 * the image label, the shortcut panel, the device and the NEXT button, so it can change what is
 * shown. SequenceInProgress hides the control strip. EndSequenceInProgress shows the strip again
 * and clicks NEXT in code.
 */
package processing.core;

import Device.Device_2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class WalkThroughWindow {
	JFrame window = new JFrame(); 

	WalkThroughWindowListener listener;
	JPanel ValidationField;
	JButton button;

	public WalkThroughWindow(PApplet pApplet, Device_2 pdevice)
	{
		window.setTitle("Welcome to KordsKontrol Walk Through guide tutorial");
		window.setIconImage(Global.icon);
		// The close box does not dispose of the window, so closing is left to the window listener
		// registered below.
		window.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		button = new JButton("NEXT");
		JButton closebutton = new JButton("CLOSE");
		JButton Arp = new JButton("ARP");
		JButton Play = new JButton("PLAY");
		JPanel shortcuts = new JPanel(); //panel to group shortcuts
		shortcuts.setBackground(Color.white);
		shortcuts.setLayout(new BorderLayout());
		shortcuts.add(Arp,BorderLayout.WEST);
		shortcuts.add(Play,BorderLayout.EAST);
		// The panel starts hidden. The listener keeps a reference to it and can show it later.
		shortcuts.setVisible(false);
		JCheckBox check = new JCheckBox("Don't show this next time");

		JPanel RightField = new JPanel();
		RightField.setBackground(Color.white);
		RightField.setLayout(new BorderLayout());
		RightField.add(closebutton,BorderLayout.WEST);
		RightField.add(check,BorderLayout.EAST);

		ValidationField = new JPanel();
		ValidationField.setBackground(Color.white);
		ValidationField.setLayout(new BorderLayout());

		JPanel LeftField = new JPanel(); //panel to group button NEXT and shortcuts
		LeftField.setBackground(Color.white);
		LeftField.setLayout(new BorderLayout());
		LeftField.add(button,BorderLayout.WEST);
		LeftField.add(shortcuts,BorderLayout.EAST);
		
		ValidationField.add(LeftField,BorderLayout.WEST);
		ValidationField.add(RightField,BorderLayout.EAST);

		// If the slide resource is missing, a 1x1 transparent image is used instead, so the label
		// and the layout are still built.
		URL imageUrl = this.getClass().getResource("/images/Slide1.jpg");
		ImageIcon image;
		if (imageUrl != null) {
			image = new ImageIcon( imageUrl );
		} else { // insert transparent image
			BufferedImage imageB = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB_PRE);
			image = new ImageIcon(imageB);
		}
		JLabel imageL = new JLabel(image);
		JPanel imageP = new JPanel();
		imageP.add(imageL);

		JPanel resultandimage =new JPanel();
		resultandimage.setBackground(Color.white);
		resultandimage.setLayout(new BorderLayout());
		resultandimage.add(imageP, BorderLayout.NORTH);
		resultandimage.add(ValidationField, BorderLayout.SOUTH);

		// This must come after imageL, shortcuts and button are created, because the listener is
		// given references to them.
		listener = new WalkThroughWindowListener(pApplet, imageL, shortcuts, pdevice, button);
		
		button.addActionListener(listener);
		button.setEnabled(true);

		closebutton.addActionListener(listener);
		closebutton.setEnabled(true);
		check.addItemListener(listener);
		
		Arp.addActionListener(listener);
		Arp.setEnabled(true);
		Play.addActionListener(listener);
		Play.setEnabled(true);
		
		window.addWindowListener(listener);

		window.setContentPane(resultandimage);
		window.setAlwaysOnTop(false);

		window.setResizable(false);
		// pack sets the final size before setLocationRelativeTo, so the centring uses that size.
		window.pack();
		window.setLocationRelativeTo(null); // places it in centre of screen

		window.setVisible(true);
	}
	

	public void SequenceInProgress()
	{
		ValidationField.setVisible(false);
	}
	
	public void EndSequenceInProgress()
	{
		ValidationField.setVisible(true);
		// doClick runs the NEXT button's action listeners on the calling thread, just as a user
		// click would.
		button.doClick();
	}
	
}
