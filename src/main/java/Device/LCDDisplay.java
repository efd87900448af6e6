/*
 * Shows one short message in large, centred, bold text in a small, fixed-size, always-on-top
 * window near the screen's top-left corner. changeMessage swaps the text in place.
 */
package Device;

import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import processing.core.Global;

public class LCDDisplay extends JFrame
{

	public JPanel panel;
    
    public JLabel label;
    

    /**
     * Read from Global when the object is created, before the constructor body runs.
     */
    Image icon=Global.icon;
    
public LCDDisplay(String msg)
{

	    super.setAlwaysOnTop(true);

        setTitle("LCD Display"); 
        setSize(250,80);
        Point location=new Point(0,45);
        setLocation(location);
        setResizable(false);
        // Closing this window disposes only this frame and does not exit the application.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        setIconImage(icon);

        
        panel = new JPanel();    
        // A 1x1 grid stretches the label over the whole panel, so centring applies across the full
        // window width.
        panel.setLayout(new GridLayout(1,1));  
  
        label= new JLabel(msg);
        Font font = new Font("Arial", Font.BOLD, 30);
        label.setFont(font);
        label.setHorizontalAlignment(SwingConstants.CENTER);//causes the label to show its text centered in the label's space.
        panel.add(label);
        
        setContentPane(panel);
 
}





public void changeMessage(String msg)
{
	// The label is created in the constructor, so it is always present here.
	label.setText(msg);
}

}
