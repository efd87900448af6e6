/*
 * Builds and shows the first-run setup window, where the user picks a controller model, the
 * controller's MIDI input and output ports, and the input and output ports to instruments or a
 * DAW. Port names come from the four filtered lists in Global. Each list is copied into a
 * DefaultComboBoxModel that the class keeps, so updateMIDIIO can later refill the same combo boxes
 * in place. One initialSetupWindowListener receives the window, the warning panels, every combo
 * box, the OK button and a lock object, and handles all of their events.
 */
package processing.core;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Holds the setup frame, its four port combo boxes with their models, and the listener, so the
 * refresh method can reach them after construction.
 */
public class InitialSetupWindow
{
	
	
	JFrame window;
	
	
	/**
	 * Combo boxes for the controller's own ports (from and to the controller). Like the two below,
	 * updateMIDIcomboBoxesModels creates them and the listener keeps references to them, so later
	 * refreshes change their models rather than replace them.
	 */
	JComboBox<String> inputListCT;
	JComboBox<String> outputListCT;
	
	/**
	 * Combo boxes for the ports to and from instruments or a DAW.
	 */
	JComboBox<String> OutputList;
	JComboBox<String> InputList;	
	/**
	 * Backing models for the four port combo boxes. updateMIDIIO clears and refills these, which
	 * keeps the combo boxes the listener already holds.
	 */
	DefaultComboBoxModel<String> modelinputListCT;
	DefaultComboBoxModel<String> modeloutputListCT;
	DefaultComboBoxModel<String> modeloutputList;
	DefaultComboBoxModel<String> modelinputList;
	initialSetupWindowListener listener;
	
	/**
	 * The lock is not used here. It is only passed to the listener.
	 */
	public InitialSetupWindow(Object lock)
	{
    	window= new JFrame();

		JLabel labelController=  new  JLabel("Select your Controller (must be plugged)");
		JLabel labelControllerFromPorts = new JLabel("Select the MIDI port from the Controller (fromCT)");
		JLabel labelControllerToPorts = new JLabel("Select the MIDI port to the Controller (toCT)");
		JLabel labelMIDIout=  new  JLabel("Select KordsKontrol MIDI output (toOUT)");
		JLabel labelMIDIin=  new  JLabel("Select KordsKontrol MIDI input (fromOUT)");

		
		// Items come from Global.compatibleControllers. A prompt is then appended and selected, so
		// the box starts on the prompt rather than on a real controller.
		JComboBox<String> compatibleControllers = new JComboBox<String>(Global.compatibleControllers);
		compatibleControllers.addItem("Please select your Controller");
		compatibleControllers.setSelectedIndex(compatibleControllers.getItemCount()-1);

		// Must run before the listener is built and before any addItemListener call below. It is
		// what creates inputListCT, outputListCT, InputList and OutputList, and those fields are
		// null until then.
		updateMIDIcomboBoxesModels();


		JLabel space = new JLabel("__________________________________________");
		JLabel warning =  new  JLabel("<html>You have selected a Maschine Controller<br/>You need to set it to MIDI mode<br/> and download from chordapp.example<br/>the appropriate template to use KordsKontrol<br/>Please refer to manual for further details</html>");
		warning.setForeground(Color.black);		
		JPanel spaceandwarning = new JPanel();
		spaceandwarning.setBackground(Color.white);
		spaceandwarning.setLayout(new BorderLayout());
		spaceandwarning.add(space,BorderLayout.NORTH);
		spaceandwarning.add(warning,BorderLayout.SOUTH);	
		// Starts hidden. The panel is handed to the listener along with the controller box.
		spaceandwarning.setVisible(false);
		
		JLabel spaceBeta = new JLabel("__________________________________________");
		JLabel warningBeta =  new  JLabel("<html>You have selected a Controller that has not been<br/>tested yet (Beta) - If you notice any issue please<br/>kindly report it<br/>https://chordapp.example/bugs-updates-requests/</html>");
		warningBeta.setForeground(Color.red);		
		JPanel spaceandwarningBeta = new JPanel();
		spaceandwarningBeta.setBackground(Color.white);
		spaceandwarningBeta.setLayout(new BorderLayout());
		spaceandwarningBeta.add(spaceBeta,BorderLayout.NORTH);
		spaceandwarningBeta.add(warningBeta,BorderLayout.SOUTH);	
		// Also starts hidden, like the panel above, and is handed to the listener too.
		spaceandwarningBeta.setVisible(false);


		
		JButton button = new JButton("OK");	
		JPanel NoticeField =new JPanel();
		
		// A single listener instance serves as window, item and action listener for every control
		// in this window.
		listener=new initialSetupWindowListener(window,spaceandwarning,spaceandwarningBeta,compatibleControllers,inputListCT,labelControllerFromPorts,outputListCT,labelControllerToPorts,OutputList,InputList,lock);
		
		window.setTitle("KordsKontrol Initial Setup");
		window.setIconImage(Global.icon);
		// Closing this window ends the whole JVM, not only the window.
		window.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		window.addWindowListener(listener);
		NoticeField.setBackground(Color.white);
		NoticeField.setLayout(new BorderLayout());		
		compatibleControllers.addItemListener(listener);
		compatibleControllers.addActionListener(listener);
		compatibleControllers.setPreferredSize(new Dimension(200, 20));		
		compatibleControllers.setForeground(Color.black);
		inputListCT.addItemListener(listener);
		inputListCT.addActionListener(listener);
		inputListCT.setPreferredSize(new Dimension(200, 20));		
		inputListCT.setForeground(Color.black);
		outputListCT.addItemListener(listener);
		outputListCT.addActionListener(listener);
		outputListCT.setPreferredSize(new Dimension(200, 20));		
		outputListCT.setForeground(Color.black);

		OutputList.addItemListener(listener);
		OutputList.addActionListener(listener);
		OutputList.setPreferredSize(new Dimension(200, 20));		
		OutputList.setForeground(Color.black);
		InputList.addItemListener(listener);
		InputList.addActionListener(listener);
		InputList.setPreferredSize(new Dimension(200, 20));		
		InputList.setForeground(Color.black);
		
		button.addActionListener(listener);
		button.setEnabled(true);
		
		//start to build panels
		JPanel ControllerField =new JPanel();
		ControllerField.setBackground(Color.white);
		ControllerField.setLayout(new BorderLayout());
		// In every panel built here, NORTH and SOUTH are used to stack a label above its control,
		// or one sub-panel above another.
		ControllerField.add(labelController,BorderLayout.NORTH);
		ControllerField.add(compatibleControllers,BorderLayout.SOUTH);
		

		JPanel ControllerFieldandWarning = new JPanel();
		ControllerFieldandWarning.setBackground(Color.white);
		ControllerFieldandWarning.setLayout(new BorderLayout());
		ControllerFieldandWarning.add(ControllerField,BorderLayout.NORTH);
		ControllerFieldandWarning.add(spaceandwarning,BorderLayout.SOUTH);
		
		// Wraps the controller panel a second time so both warning panels can sit under it, each
		// in its own SOUTH slot.
		JPanel ControllerFieldandWarning2 = new JPanel();
		ControllerFieldandWarning2.setBackground(Color.white);
		ControllerFieldandWarning2.setLayout(new BorderLayout());
		ControllerFieldandWarning2.add(ControllerFieldandWarning,BorderLayout.NORTH);
		ControllerFieldandWarning2.add(spaceandwarningBeta,BorderLayout.SOUTH);		
		

		
		JPanel ControllerPortsFieldNorth = new JPanel();
		ControllerPortsFieldNorth.setBackground(Color.white);
		ControllerPortsFieldNorth.setLayout(new BorderLayout());
		ControllerPortsFieldNorth.add(labelControllerFromPorts,BorderLayout.NORTH);
		ControllerPortsFieldNorth.add(inputListCT,BorderLayout.SOUTH);
		
		JPanel ControllerPortsFieldSouth = new JPanel();
		ControllerPortsFieldSouth.setBackground(Color.white);
		ControllerPortsFieldSouth.setLayout(new BorderLayout());
		ControllerPortsFieldSouth.add(labelControllerToPorts,BorderLayout.NORTH);
		ControllerPortsFieldSouth.add(outputListCT,BorderLayout.SOUTH);
		
		JPanel ControllerPortsField = new JPanel();
		ControllerPortsField.setBackground(Color.white);
		ControllerPortsField.setLayout(new BorderLayout());
		ControllerPortsField.add(ControllerPortsFieldNorth,BorderLayout.NORTH);
		ControllerPortsField.add(ControllerPortsFieldSouth,BorderLayout.SOUTH);
		
		JPanel MIDIoutField = new JPanel();
		MIDIoutField.setBackground(Color.white);
		MIDIoutField.setLayout(new BorderLayout());
		MIDIoutField.add(labelMIDIout,BorderLayout.NORTH);
		MIDIoutField.add(OutputList,BorderLayout.SOUTH);

		JPanel MIDIinField = new JPanel();
		MIDIinField.setBackground(Color.white);
		MIDIinField.setLayout(new BorderLayout());
		MIDIinField.add(labelMIDIin,BorderLayout.NORTH);
		MIDIinField.add(InputList,BorderLayout.SOUTH);
		
		JLabel space2 = new JLabel("__________________________________________");
		JLabel warning2 =  new  JLabel("<html>If you are not using an external MIDI interface,<br/>you need to create a virtual MIDI port to<br/> use KordsKontrol on your computer<br/>Please refer to manual for further details</html>");
		warning2.setForeground(Color.black);		
		JPanel spaceandwarning2 = new JPanel();
		spaceandwarning2.setBackground(Color.white);
		spaceandwarning2.setLayout(new BorderLayout());
		spaceandwarning2.add(space2,BorderLayout.NORTH);
		spaceandwarning2.add(warning2,BorderLayout.SOUTH);		
		
		JPanel MIDIPortsField = new JPanel();
		MIDIPortsField.setBackground(Color.white);
		MIDIPortsField.setLayout(new BorderLayout());
		MIDIPortsField.add(MIDIinField,BorderLayout.NORTH);
		MIDIPortsField.add(MIDIoutField,BorderLayout.SOUTH);
		
		JPanel warningAndMIDIPortsField = new JPanel();
		warningAndMIDIPortsField.setBackground(Color.white);
		warningAndMIDIPortsField.setLayout(new BorderLayout());
		warningAndMIDIPortsField.add(spaceandwarning2,BorderLayout.NORTH);
		warningAndMIDIPortsField.add(MIDIPortsField,BorderLayout.SOUTH);
		
		
		JPanel ValidationField = new JPanel();
		ValidationField.setBackground(Color.white);
		ValidationField.setLayout(new BorderLayout());
		ValidationField.add(button,BorderLayout.CENTER);
		
		JPanel resultController = new JPanel();
		resultController.setBackground(Color.white);
		resultController.setLayout(new BorderLayout());
		resultController.add(ControllerFieldandWarning2,BorderLayout.NORTH);
		resultController.add(ControllerPortsField,BorderLayout.SOUTH);

		JPanel resultControllerandMidi = new JPanel();
		resultControllerandMidi.setBackground(Color.white);
		resultControllerandMidi.setLayout(new BorderLayout());
		resultControllerandMidi.add(resultController,BorderLayout.NORTH);
		resultControllerandMidi.add(warningAndMIDIPortsField,BorderLayout.SOUTH);
		
		// Text only. No file is written in this class.
		JLabel warningErase = new JLabel("<html>Once you click on OK these values will be written <br/>in the settings.ini file located in KordsKontrol<br/>folder. If you made a mistake during this setup<br/>and want to redo it, please delete settings.ini<br/>and redo this setup</html>");
		warning.setForeground(Color.black);		
		JPanel resultControllerandMidiandWarn = new JPanel();
		resultControllerandMidiandWarn.setBackground(Color.white);
		resultControllerandMidiandWarn.setLayout(new BorderLayout());
		resultControllerandMidiandWarn.add(resultControllerandMidi,BorderLayout.NORTH);
		resultControllerandMidiandWarn.add(warningErase,BorderLayout.SOUTH);
			
		
		JPanel result = new JPanel();
		result.setBackground(Color.white);
		result.setLayout(new BorderLayout());
		result.add(resultControllerandMidiandWarn,BorderLayout.NORTH);
		result.add(ValidationField,BorderLayout.CENTER);
	

	    URL imageUrl = getClass().getResource("/images/KKsetuphelp480.jpg");
	    ImageIcon image;
	    // If the help image resource is missing, a 1x1 transparent image is used, so the label and
	    // layout still build without failing.
	    if (imageUrl != null) {
	        image = new ImageIcon(imageUrl);
	    } else {
	    	  BufferedImage imageB = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
	    	  image = new ImageIcon(imageB);
	    	 
	    }
		
		JLabel imageL = new JLabel(image);
		JPanel imageP = new JPanel();
		imageP.add(imageL);
		
			
		JPanel resultandimage =new JPanel();			
		resultandimage.setBackground(Color.white);
		resultandimage.setLayout(new BorderLayout());
		// The form goes on the left and the help image on the right.
		resultandimage.add(result,BorderLayout.WEST);
		resultandimage.add(imageP,BorderLayout.EAST);
		
		
		window.setContentPane(resultandimage);
		window.setAlwaysOnTop(true);
		window.setResizable(false);
		// pack must run before setLocationRelativeTo(null). Centering needs the final size, and
		// pack is what computes it.
		window.pack();
		window.setLocationRelativeTo(null);
		window.setVisible(true);
		//end of panels built
		
	}
	
	/**
	 * Creates fresh models and combo boxes from the current Global port lists. Because it replaces
	 * the field objects, it is only meant for construction. Calling it later would leave the
	 * listener and the window holding the old boxes.
	 */
	public void updateMIDIcomboBoxesModels()
	{
		// toArray is given an array of exactly the list's size, so the list is copied into that
		// array and the result has no extra slots.
		String[] filteredInputsCT =new String [Global.filteredInputsCT.size()];
		filteredInputsCT = Global.filteredInputsCT.toArray(filteredInputsCT);
		String[] filteredOutputsCT =new String [Global.filteredOutputsCT.size()];
		filteredOutputsCT = Global.filteredOutputsCT.toArray(filteredOutputsCT);
		String[] filteredInputsDAW =new String [Global.filteredInputsDAW.size()];
		filteredInputsDAW = Global.filteredInputsDAW.toArray(filteredInputsDAW);
		String[] filteredOutputsDAW =new String [Global.filteredOutputsDAW.size()];
		filteredOutputsDAW = Global.filteredOutputsDAW.toArray(filteredOutputsDAW);
		//Input Controller
			modelinputListCT = new DefaultComboBoxModel<String>(filteredInputsCT);
			// The prompt is appended after the ports and then selected by index. With 3 ports,
			// items 0 to 2 are ports and index 3 is the prompt. With no ports, the prompt is the
			// only item, at index 0.
			modelinputListCT.addElement("Please select the MIDI port from the Controller");

			inputListCT =new JComboBox<String>(modelinputListCT);
			inputListCT.setSelectedIndex(inputListCT.getItemCount()-1);
		//Output Controller
			modeloutputListCT = new DefaultComboBoxModel<String>(filteredOutputsCT);
			modeloutputListCT.addElement("Please select the MIDI port to the Controller");

			outputListCT =new JComboBox<String>(modeloutputListCT);
			outputListCT.setSelectedIndex(outputListCT.getItemCount()-1);
		//Input
			modelinputList = new DefaultComboBoxModel<String>(filteredInputsDAW);
			// The DAW input list also offers "None" before its prompt. With 2 ports, "None" is at
			// index 2 and the selected prompt is at index 3.
			modelinputList.addElement("None");
			modelinputList.addElement("Please select the MIDI port from the Instruments or Daw");

			InputList =new JComboBox<String>(modelinputList);
			InputList.setSelectedIndex(InputList.getItemCount()-1);


		//Output
			modeloutputList = new DefaultComboBoxModel<String>(filteredOutputsDAW);
			modeloutputList.addElement("Please select the MIDI port to the Instruments or Daw");

			OutputList =new JComboBox<String>(modeloutputList);			
			OutputList.setSelectedIndex(OutputList.getItemCount()-1);
			
	}
	
	/**
	 * Refreshes all four port lists from Global in place. Requires the constructor to have run,
	 * since it uses the models and the listener created there. It then resets each box to its
	 * prompt and lets the listener pick defaults.
	 */
	public void updateMIDIIO()
	{
		// The models are cleared rather than replaced, so the combo boxes and the listener
		// references stay valid.
		modelinputListCT.removeAllElements();
		modeloutputListCT.removeAllElements();
		modeloutputList.removeAllElements();
		modelinputList.removeAllElements();
		String[] filteredInputsCT =new String [Global.filteredInputsCT.size()];
		filteredInputsCT = Global.filteredInputsCT.toArray(filteredInputsCT);
		String[] filteredOutputsCT =new String [Global.filteredOutputsCT.size()];
		filteredOutputsCT = Global.filteredOutputsCT.toArray(filteredOutputsCT);
		String[] filteredInputsDAW =new String [Global.filteredInputsDAW.size()];
		filteredInputsDAW = Global.filteredInputsDAW.toArray(filteredInputsDAW);
		String[] filteredOutputsDAW =new String [Global.filteredOutputsDAW.size()];
		filteredOutputsDAW = Global.filteredOutputsDAW.toArray(filteredOutputsDAW);
		//Input Controller
		   
			modelinputListCT.addAll(Arrays.asList(filteredInputsCT));
			// As in the first build, the prompt goes last and the last index selects it.
			modelinputListCT.addElement("Please select the MIDI port from the Controller");

			inputListCT.setSelectedIndex(inputListCT.getItemCount()-1);
		//Output Controller
			modeloutputListCT.addAll(Arrays.asList(filteredOutputsCT));
			modeloutputListCT.addElement("Please select the MIDI port to the Controller");

			outputListCT.setSelectedIndex(outputListCT.getItemCount()-1);
		//Input
			modelinputList.addAll(Arrays.asList(filteredInputsDAW));
			modelinputList.addElement("None");
			modelinputList.addElement("Please select the MIDI port from the Instruments or Daw");

			InputList.setSelectedIndex(InputList.getItemCount()-1);
		//Output
			modeloutputList.addAll(Arrays.asList(filteredOutputsDAW));
			modeloutputList.addElement("Please select the MIDI port to the Instruments or Daw");


			OutputList.setSelectedIndex(OutputList.getItemCount()-1);
			// Runs only after all four lists are refilled and reset, so autoSelect sees complete
			// lists.
			listener.autoSelect();
	}
	
}
