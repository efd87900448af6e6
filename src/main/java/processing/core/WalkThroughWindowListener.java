/*
 * Runs a step-by-step tutorial window over the applet. Each NEXT click moves currentStep through a
 * fixed switch, shows a slide image in the label, and at some steps calls the applet to lock or
 * unlock the controller or to start a guided sequence. The Device_2 flags choose between slide
 * variants, and in two places they skip a step. The ARP and PLAY shortcuts set currentStep and
 * then click the stored button so that the chosen step runs at once. The checkbox saves whether
 * the guide is shown again, and closing goes through the applet's WalkThroughClosing.
 */
package processing.core;

import Device.Device_2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * One instance serves as the listener for the window's buttons, its checkbox and its frame, so all
 * tutorial state lives in the fields below.
 */
public class WalkThroughWindowListener implements ActionListener, ItemListener, WindowListener {

    /**
     * The applet runs every guided sequence and owns the controller lock and the
     * walkThroughSequenceInprogress flag that gates NEXT and CLOSE.
     */
    PApplet Papp;
    /**
     * imageUrl and image are scratch values that each changeImage call overwrites.
     */
    URL imageUrl;
    ImageIcon image;
    JLabel imageL;
    /**
     * currentStep selects the switch case, while currentSlide is only the number in the next slide
     * file name, so the two drift apart: step 9 shows slide 9, but step 12 shows slide 11 because
     * earlier steps showed the controller screenshot instead.
     */
    int currentSlide, currentStep;
    JPanel shortcuts;
    /**
     * Its maschineFamily, hasAPhysicalEncoder and nbPadLayout fields are read at steps 2, 18, 23,
     * 32, 36 and 41 to pick slides.
     */
    Device_2 device;
    /**
     * The final step hides this button, and the ARP and PLAY shortcuts click it from code.
     */
    JButton button;

    public WalkThroughWindowListener(PApplet pApplet, JLabel pimageL, JPanel pshortcuts, Device_2 pdevice, JButton pbutton) {
        Papp = pApplet;
        imageL = pimageL;
        currentSlide = 1; //Slide 1 corresponds to the first slide, etc. 
        currentStep = 1; //Step 1 correspond au tout premier step de chaque sequence. 
        shortcuts = pshortcuts;
        device = pdevice;
        button = pbutton;
    }

    @Override
    public void windowOpened(WindowEvent e) {
    }

    @Override
    public void windowClosing(WindowEvent e) {
        // Closing the window from its frame calls WalkThroughClosing, which itself ignores the
        // close while a walk-through sequence is in progress.
        Papp.WalkThroughClosing();
    }

    @Override
    public void windowClosed(WindowEvent e) {
    }

    @Override
    public void windowIconified(WindowEvent e) {
        //Does nothing
    }

    @Override
    public void windowDeiconified(WindowEvent e) {
    }

    @Override
    public void windowActivated(WindowEvent e) {
    }

    @Override
    public void windowDeactivated(WindowEvent e) {
    }

    /**
     * One event carries one command, and each command is tested in its own if. A NEXT click runs
     * at most one step, and a step whose condition fails leaves currentStep unchanged, so the user
     * can simply click again.
     */
    @Override
    public void actionPerformed(ActionEvent action) {
        //Handles the buttons actions of the window

        if (action.getActionCommand() == "NEXT" && Papp.walkThroughSequenceInprogress == false) {
            // Most cases add one to currentStep, so the next click runs the following case. Cases
            // 18 and 32 add two when an encoder is present. Cases 3, 16, 24, 37, 43 and 52 advance
            // only when nothingPressed is true. After case 53 the step is 54, which falls to
            // default and does nothing.
            switch (currentStep) {
                case 1:
                    //Slide one and two
                    currentStep++;
                    currentSlide = 2;
                    changeImage("/images/Slide" + currentSlide + ".jpg");
                    // The shortcut panel is visible only while slide 2 is up; the next step and
                    // both shortcuts hide it again.
                    shortcuts.setVisible(true);
                    break;
                case 2:
                    //Slide three and three bis, switch whether device is a maschine family or not
                    currentStep++;
                    // Both slide 3 and slide 4 lead to the same step 3, so the device family
                    // changes only the picture.
                    if (device.maschineFamily == false) {
                        currentSlide = 3;
                    } else {
                        currentSlide = 4;
                    }
                    changeImage("/images/Slide" + currentSlide + ".jpg");
                    shortcuts.setVisible(false);
                    break;
                case 3:
                    //Slide five
                    if (Papp.nothingPressed()) {
                        currentStep++;
                        currentSlide = 5;
                        changeImage("/images/Slide" + currentSlide + ".jpg");
                        Papp.lockController();
                        Papp.walkThroughInit();
                    }
                    break;
                case 4:
                    //testTone
                    currentStep++;
                    currentSlide = 6;
                    changeImage("/images/Slide" + currentSlide + ".jpg");

                    break;
                case 5:
                    //testtone
                    currentStep++;
                    // Steps that show the control-bar screenshot hand control to an applet
                    // sequence, and the outer guard ignores NEXT while
                    // walkThroughSequenceInprogress is true.
                    changeImage("/images/controller.jpg"); //Screenshot of control bar
                    Papp.testTone();
                    break;
                case 6:
                    //chordsSequence
                    currentStep++;
                    currentSlide = 7;
                    changeImage("/images/Slide" + currentSlide + ".jpg");

                    break;
                case 7:
                    //chordsSequence 2
                    currentStep++;
                    currentSlide = 8;
                    changeImage("/images/Slide" + currentSlide + ".jpg");
                    break;
                case 8:
                    //chordsSequence itself
                    currentStep++;
                    changeImage("/images/controller.jpg"); //Screenshot of control bar
                    Papp.chordsSequence();
                    break;
                case 9:
                    //visualizeDegrees unlock
                    currentStep++;
                    currentSlide = 9;
                    changeImage("/images/Slide" + currentSlide + ".jpg");
                    break;
                case 10:
                    //visualizeDegrees parts
                    currentStep++;
                    currentSlide = 10;
                    changeImage("/images/Slide" + currentSlide + ".jpg");
                    break;
                case 11:
                    //visualizeDegrees
                    currentStep++;
                    changeImage("/images/controller.jpg"); //Screenshot of control bar
                    Papp.visualizeDegrees();
                    break;
                case 12:
                    //visualizeFunctions unlock
                    currentStep++;
                    currentSlide = 11;
                    changeImage("/images/Slide" + currentSlide + ".jpg");
                    break;
                case 13:
                    //visualizeFunctions 
                    currentStep++;
                    changeImage("/images/controller.jpg"); //Screenshot of control bar
                    Papp.visualizeFunctions();
                    break;
                case 14:
                    //customise functions unlock, then avancer
                    currentStep++;
                    currentSlide = 12;
                    changeImage("/images/Slide" + currentSlide + ".jpg");
                    break;
                case 15:
                    //unlock input
                    currentStep++;
                    // Unlocking here lets the user try the controller on slide 13. Step 16 then
                    // waits for nothingPressed before locking again. The later pairs 23/24, 36/37,
                    // 42/43 and 48/52 follow the same pattern.
                    Papp.unlockController();
                    currentSlide = 13;
                    changeImage("/images/Slide" + currentSlide + ".jpg");
                    break;
                case 16:
                    //customise functions
                    if (Papp.nothingPressed()) {
                        currentStep++;
                        currentSlide = 14;
                        changeImage("/images/Slide" + currentSlide + ".jpg");
                        Papp.lockController();

                    }
                    break;

                case 17:
                    //recButton
                    currentStep++;
                    // walkThroughInit runs again here, before the record-button sequence starts.
                    Papp.walkThroughInit();
                    changeImage("/images/controller.jpg"); //Screenshot of control bar
                    Papp.recButton();
                    break;
                case 18:
                    //custominputs unlock but without encoder
                    if (device.hasAPhysicalEncoder == false) {
                        // Without an encoder: step 18 becomes 19 and shows slide 15, step 19 runs
                        // arrowButtons(1), and step 20 shows slide 17.
                        currentStep++;
                        currentSlide = 15;
                        changeImage("/images/Slide" + currentSlide + ".jpg");
                    } else {
                        //custominputs unlock with encoder, skips step 19
                        currentStep++;
                        currentStep++;
                        currentSlide = 16;
                        changeImage("/images/Slide" + currentSlide + ".jpg");
                    }
                    break;
                case 19:
                    //arrowbuttons
                    currentStep++;
                    changeImage("/images/controller.jpg"); //Screenshot of control bar
                    Papp.arrowButtons(1); //first arrow buttons sequence
                    break;
                case 20:
                    currentStep++;
                    currentSlide = 17;
                    changeImage("/images/Slide" + currentSlide + ".jpg");
                    break;
                case 21:
                    //turnFilterButtonOn/off
                    currentStep++;
                    currentSlide = 18;
                    changeImage("/images/Slide" + currentSlide + ".jpg");
                    break;

                case 22:
                    //edit button
                    currentStep++;
                    changeImage("/images/controller.jpg"); //Screenshot of control bar
                    Papp.editBut();
                    break;
                case 23:
                    //continue arrows on encoder or not
                    Papp.unlockController();
                    currentStep++;
                    if (device.hasAPhysicalEncoder == false) {
                        currentSlide = 19;
                        changeImage("/images/Slide" + currentSlide + ".jpg");
                    } else {
                        currentSlide = 20;
                        changeImage("/images/Slide" + currentSlide + ".jpg");
                    }
                    break;
                case 24:
                    //filterCutOff and computer keyboard
                    if (Papp.nothingPressed()) {
                        Papp.lockController();
                        currentStep++;
                        currentSlide = 21;
                        changeImage("/images/Slide" + currentSlide + ".jpg");
                    }
                    break;
                case 25:
                    //presets loop
                    currentStep++;
                    currentSlide = 22;
                    changeImage("/images/Slide" + currentSlide + ".jpg");
                    break;
                case 26:
                    //Presets default
                    currentStep++;
                    currentSlide = 23;
                    changeImage("/images/Slide" + currentSlide + ".jpg");
                    break;
                case 27:
                    //Arpeggiator intro, then init arpeggiators
                    currentStep++;
                    currentSlide = 24;
                    changeImage("/images/Slide" + currentSlide + ".jpg");
                    // The arpeggiators are set up on the same click that shows slide 24, before
                    // the arpeggiator slides that follow.
                    Papp.initArp();
                    break;
                case 28:
                    //Arpeggiator added
                    currentStep++;
                    currentSlide = 25;
                    changeImage("/images/Slide" + currentSlide + ".jpg");
                    break;
                case 29:
                    //setup arpeggiator ;
                    currentStep++;
                    currentSlide = 26;
                    changeImage("/images/Slide" + currentSlide + ".jpg");
                    break;
                case 30:
                    //unlock arpeggiators and setup a little bit
                    currentStep++;
                    currentSlide = 27;
                    changeImage("/images/Slide" + currentSlide + ".jpg");

                    break;
                case 31:
                    //arp button
                    currentStep++;
                    changeImage("/images/controller.jpg"); //Screenshot of control bar
                    Papp.arpBut();
                    break;

                case 32:
                    //adapt with the presence of an encoder or not
                    if (device.hasAPhysicalEncoder == false) {
                        currentStep++;
                        currentSlide = 28;
                        changeImage("/images/Slide" + currentSlide + ".jpg");
                    } else {
                        // With an encoder, step 32 shows slide 29 and jumps to 34, so
                        // arrowButtons(2) in case 33 is skipped and the next click shows slide 30.
                        currentSlide = 29;
                        changeImage("/images/Slide" + currentSlide + ".jpg");
                        currentStep++;
                        currentStep++;
                        //skips step 33
                    }
                    break;
                case 33:
                    //arrowbuttons stuff
                    currentStep++;
                    changeImage("/images/controller.jpg"); //Screenshot of control bar
                    Papp.arrowButtons(2);
                    break;
                case 34:
                    //pressRec wala pressPir
                    currentStep++;
                    currentSlide = 30;
                    changeImage("/images/Slide" + currentSlide + ".jpg");
                    break;
                case 35:
                    //setupSixteenpads
                    currentStep++;
                    changeImage("/images/controller.jpg"); //Screenshot du controller
                    Papp.Sixteenpads();
                    break;
                case 36:
                    //Encodercopy ou copierapos
                    currentStep++;
                    if (device.hasAPhysicalEncoder == false) {
                        currentSlide = 31;
                        changeImage("/images/Slide" + currentSlide + ".jpg");
                    } else {
                        currentSlide = 32;
                        changeImage("/images/Slide" + currentSlide + ".jpg");

                    }
                    // Unlocking happens after either slide 31 or 32 is chosen. Case 37 then
                    // requires nothingPressed before it locks and shows slide 33.
                    Papp.unlockController();
                    break;
                case 37:
                    //Encodercopy ou copierpasteapes
                    if (Papp.nothingPressed()) {

                        Papp.lockController();
                        currentStep++;
                        currentSlide = 33;
                        changeImage("/images/Slide" + currentSlide + ".jpg");
                    }
                    break;
                case 38:
                    //overdubIntro
                    currentStep++;
                    currentSlide = 34;
                    changeImage("/images/Slide" + currentSlide + ".jpg");
                    break;
                case 39:
                    //overdub 16 setup
                    currentStep++;
                    currentSlide = 35;
                    changeImage("/images/Slide" + currentSlide + ".jpg");
                    break;
                case 40:
                    //init perfo
                    currentStep++;
                    currentSlide = 36;
                    changeImage("/images/Slide" + currentSlide + ".jpg");
                    Papp.perfoInit();
                    break;
                case 41:
                    //Liberty
                    currentStep++;
                    // A 16-pad layout gives slide 37 without an encoder or 38 with one. Any other
                    // nbPadLayout gives slide 39 whatever the encoder flag is.
                    if (device.nbPadLayout == 16) {
                        if (device.hasAPhysicalEncoder == false) {
                            currentSlide = 37;
                            changeImage("/images/Slide" + currentSlide + ".jpg");
                        } else {
                            currentSlide = 38;
                            changeImage("/images/Slide" + currentSlide + ".jpg");
                        }

                    } else {
                        currentSlide = 39;
                        changeImage("/images/Slide" + currentSlide + ".jpg");
                    }
                    break;
                case 42:
                    //unlock perfo
                    currentStep++;
                    currentSlide = 40;
                    changeImage("/images/Slide" + currentSlide + ".jpg");
                    Papp.unlockController();
                    break;

                case 43:
                    //liberty 2 + check step 42
                    if (Papp.nothingPressed()) {

                        Papp.lockController();
                        currentStep++;
                        currentSlide = 41;
                        changeImage("/images/Slide" + currentSlide + ".jpg");
                    }
                    break;
                case 44:
                    //chauto
                    currentStep++;
                    changeImage("/images/controller.jpg");
                    Papp.chAuto();
                    break;
                case 45:
                    //DG REC setup
                    currentStep++;
                    currentSlide = 42;
                    changeImage("/images/Slide" + currentSlide + ".jpg");
                    break;
                case 46:
                    //DG
                    currentStep++;
                    changeImage("/images/controller.jpg");
                    Papp.DG();
                    break;
                case 47:
                    //Tempolocking feature
                    currentStep++;
                    currentSlide = 43;
                    changeImage("/images/Slide" + currentSlide + ".jpg");
                    break;
                case 48:
                    //Unlock controller and start A setup
                    Papp.unlockController();
                    currentStep++;
                    currentSlide = 44;
                    changeImage("/images/Slide" + currentSlide + ".jpg");
                    // startA is called after the controller is unlocked and slide 44 is shown.
                    // Steps 49 to 51 only change slides, and step 52 locks again.
                    Papp.startA();
                    break;
                case 49:
                    //Master intro
                    currentStep++;
                    currentSlide = 45;
                    changeImage("/images/Slide" + currentSlide + ".jpg");
                    break;
                case 50:
                    //snapshot intro
                    currentStep++;
                    currentSlide = 46;
                    changeImage("/images/Slide" + currentSlide + ".jpg");
                    break;
                case 51:
                    //Overdub+Copy+paste soft-buttons
                    currentStep++;
                    currentSlide = 47;
                    changeImage("/images/Slide" + currentSlide + ".jpg");
                    break;
                case 52:
                    //Step for showModes()
                    if (Papp.nothingPressed()) {
                        currentStep++;
                        changeImage("/images/controller.jpg");
                        Papp.lockController();
                        Papp.showModes();
                    }
                    break;
                case 53:
                    Papp.unlockController();
                    currentStep++;
                    currentSlide = 48;
                    changeImage("/images/Slide" + currentSlide + ".jpg");
                    // Hiding the button ends the tour. currentStep is now 54, which only reaches
                    // the default case.
                    button.setVisible(false);
                    break;
                default:
                    break;
            }
        }

        // The shortcut works from any step as long as nothing is pressed. For example, setting
        // currentStep to 26 and clicking the button runs case 26, which shows slide 23 and leaves
        // the step at 27, so the tour continues from there.
        if (action.getActionCommand() == "ARP" && Papp.nothingPressed()) { //shortcut dedicated to the arpeggiator advices 
            Papp.lockController();
            shortcuts.setVisible(false);
            System.out.println("Shortcut to the Arpeggios part of the tutorial");
            currentStep = 26; //case 26
            // The click reaches the NEXT branch only while walkThroughSequenceInprogress is false.
            // Otherwise currentStep stays at the jumped value until NEXT is clicked again.
            button.doClick(); //simulate a click to make the change work

        }
        // This works like ARP. Step 39 runs case 39, which shows slide 35 and sets the step to 40,
        // so the following clicks lead to perfoInit.
        if (action.getActionCommand() == "PLAY" && Papp.nothingPressed()) {
            Papp.lockController();
            shortcuts.setVisible(false);
            System.out.println("Shortcut to the final part of the tutorial");
            currentStep = 39; //case 39
            button.doClick(); //simulate a click to make the change work

        }

        // Close the window
        if (action.getActionCommand() == "CLOSE" && Papp.walkThroughSequenceInprogress == false) {
            // WalkThroughClosing repeats this check, so the frame's close control is ignored during
            // a sequence too.
            Papp.WalkThroughClosing();
        }
    }

    /**
     * A checked box sets showWalkThroughGuide to 0 and an unchecked box sets it to 1. The setting
     * is saved after each change, and other state changes are ignored.
     */
    @Override
    public void itemStateChanged(ItemEvent item) {
        //Handles the checkbox actions of the window
        if (item.getStateChange() == ItemEvent.SELECTED) {
            Global.showWalkThroughGuide = 0;
            WriteUserSettings.write(false, false, false);
        }
        if (item.getStateChange() == ItemEvent.DESELECTED) {
            Global.showWalkThroughGuide = 1;
            WriteUserSettings.write(false, false, false);
        }
    }

    public void changeImage(String path) {
        // The leading slash makes getResource look up the path from the classpath root, not from
        // this class's package.
        imageUrl = getClass().getResource(path);
        if (imageUrl
                != null) {
            image = new ImageIcon(imageUrl);
        } else {
            //placeholder image when the resource is missing
            BufferedImage imageB = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB_PRE);

            image = new ImageIcon(imageB); //wrap the BufferedImage in an icon
        }
        // The icon is replaced on every call; nothing caches earlier slides.
        imageL.setIcon(image);
    }
}
