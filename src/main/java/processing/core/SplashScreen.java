/*
 * Shows an undecorated window centred on screen holding a logo loaded from the classpath, or a 1
 * by 1 transparent image when that resource is missing, and ignores the window's close button.
 */
package processing.core;

import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class SplashScreen extends JFrame {

    public SplashScreen() {
        // Carica l'immagine
        URL imageUrl = getClass().getResource("/images/KKlogo480.jpg");
        ImageIcon image;
        
        if (imageUrl != null) {
            image = new ImageIcon(imageUrl);
        } else {
            // Crea un'immagine vuota
            BufferedImage blankImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB_PRE);
            image = new ImageIcon(blankImage);
        }
        
        setSize(895,480);
        add(new JLabel(image));
        setUndecorated(true);
        // pack resizes the frame to the label's preferred size, replacing the 895 by 480 set
        // above.
        pack();
        setLocationRelativeTo(null);
        setVisible(true);

        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    }
}
