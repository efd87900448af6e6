/*
 * Drives a Swing setup window where the user picks a controller type, the controller's MIDI in and
 * out ports, and the instrument or DAW in and out ports. The constructor reads each combo box's
 * selection into string fields, then autoSelect guesses a controller from the available port
 * names, preselects matching ports and shows or hides the warning panels. itemStateChanged keeps
 * the string fields in step with later user choices. actionPerformed copies the fields to Global
 * once OK is pressed with valid choices, closes the window and wakes a thread waiting on the
 * shared lock object.
 */
package processing.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class initialSetupWindowListener implements ActionListener,ItemListener,WindowListener {

	JFrame initialSetupWindows;
	JComboBox compatibleControllers;
	JComboBox inputListCT;
	JComboBox outputListCT;
	JLabel labelControllerFromPorts;
	JLabel labelControllerToPorts;
	JComboBox OutputList;
	JComboBox InputList;
	JPanel MaschineWarning;
	JPanel BetaWarning;
	String toOUT;
	String fromOUT; 
	String toCT;
	String fromCT;
	String controller;
	/**
	 * Records whether the controller port boxes and labels are hidden, so that switching away from
	 * the remote shows them again only once.
	 */
	Boolean hidden = false;
	/**
	 * Monitor shared with the code that waits for setup to finish; it is notified once the choices
	 * are stored in Global.
	 */
	Object lock;

	/**
	 * Every combo box must hold a selected item, since toString is called on each selection;
	 * autoSelect then replaces all five initial readings.
	 */
	public initialSetupWindowListener(JFrame pinitialSetupWindows,JPanel pmaschineWarning,JPanel pspaceandwarningBeta,JComboBox pcompatibleControllers,
			JComboBox pinputListCT, JLabel plabelControllerFromPorts, JComboBox poutputListCT, JLabel plabelControllerToPorts,JComboBox pOutputList,JComboBox pInputList, Object plock) {
		lock = plock;
		MaschineWarning = pmaschineWarning;
		BetaWarning = pspaceandwarningBeta;
		initialSetupWindows = pinitialSetupWindows;
		compatibleControllers = pcompatibleControllers;
		inputListCT = pinputListCT;
		labelControllerFromPorts = plabelControllerFromPorts;
		labelControllerToPorts = plabelControllerToPorts;
		outputListCT = poutputListCT;
		OutputList = pOutputList;
		InputList = pInputList;
		System.out.println("Please select Controller type, controller MIDI ports and KordKontrol instrument MIDI IN/OUT port");
		controller = compatibleControllers.getSelectedItem().toString();
		fromCT = inputListCT.getSelectedItem().toString();
		toCT = outputListCT.getSelectedItem().toString();
		fromOUT = InputList.getSelectedItem().toString();
		toOUT = OutputList.getSelectedItem().toString();
		autoSelect();
	}

	@Override
	public void actionPerformed(ActionEvent action) {
		action.getActionCommand();
		// OK finishes setup only when every choice differs from its placeholder prompt (the remote
		// asks for no controller ports); otherwise the click is ignored and the window stays open.
		if (action.getActionCommand()=="OK" && !controller.equals("Please select your Controller") && (controller.equals("KordsKontrol_Remote") || !fromCT.equals("Please select the MIDI port from the Controller") && !toCT.equals("Please select the MIDI port to the Controller")) && !fromOUT.equals("Please select the MIDI port from the Instruments or Daw") && !toOUT.equals("Please select the MIDI port to the Instruments or Daw")) {
			// Global is written only after the check above passes, so it receives a full set of
			// choices at once.
			Global.toOUT = toOUT;
			Global.fromOUT = fromOUT;
			Global.toCT = toCT;
			Global.fromCT = fromCT;
			Global.controller = controller;
			initialSetupWindows.setVisible(false);
			initialSetupWindows.dispose();
			// notify must run while holding the lock's monitor, otherwise Java throws
			// IllegalMonitorStateException; it wakes one waiting thread.
			synchronized (lock) {
				lock.notify();
			}
		}
	}

	@Override
	public void itemStateChanged(ItemEvent item) {
		// Only SELECTED events are handled; the DESELECTED event Swing sends for the previous item
		// is ignored.
		if(item.getStateChange() == ItemEvent.SELECTED) {
			if(item.getSource()==compatibleControllers) {
				controller = (String) item.getItem();
				checkMaschineWarning();
				checkBetaController();
				autoSelectControllerIO();
				// The remote needs no controller ports, so their boxes and labels are hidden and
				// pack shrinks the window to fit.
				if(controller.equals("KordsKontrol_Remote")) {
					inputListCT.setVisible(false);
					outputListCT.setVisible(false);
					labelControllerFromPorts.setVisible(false);
					labelControllerToPorts.setVisible(false);
					hidden = true;
					initialSetupWindows.pack();
				} else if(hidden) {
					inputListCT.setVisible(true);
					outputListCT.setVisible(true);
					labelControllerFromPorts.setVisible(true);
					labelControllerToPorts.setVisible(true);
					hidden = false;
					initialSetupWindows.pack();
				}
			}
			// Sources are matched by identity, and the selected item is cast to String, so these
			// boxes must hold strings.
			if (item.getSource()==inputListCT) {
				fromCT = (String) item.getItem();
			} 
			if (item.getSource()==outputListCT) {
				toCT = (String) item.getItem();
			} 
			if (item.getSource()==OutputList) {
				toOUT = (String) item.getItem();
			} 
			if (item.getSource()==InputList) {
				fromOUT = (String) item.getItem();
			}
		}
	}

	/**
	 * The order matters: controller must be set before the warnings and port guesses use it, and
	 * the port fields are read back only after check and checkDaw have changed the selections.
	 */
	public void autoSelect() {
		autoSelectController();
		controller = compatibleControllers.getSelectedItem().toString();
		checkMaschineWarning();
		checkBetaController();
		autoSelectControllerIO();
		fromCT = inputListCT.getSelectedItem().toString();
		toCT = outputListCT.getSelectedItem().toString();
		checkDaw(Global.usualInputsDaw,Global.usualOutputsDaw);
		fromOUT = InputList.getSelectedItem().toString();
		toOUT = OutputList.getSelectedItem().toString();
	}

	/**
	 * Each controller name maps to a fixed row of the Global port tables; names not listed, such
	 * as the remote, leave the port selections unchanged.
	 */
	public void autoSelectControllerIO() {
		if(controller.equals("padKONTROL")){
			check(Global.usualInputs[0],Global.usualOutputs[0],Global.excludeListInput[0],Global.excludeListOutput[0]);
		}
		if(controller.equals("MASCHINEmikroMKI")){
			check(Global.usualInputs[1],Global.usualOutputs[1],Global.excludeListInput[1],Global.excludeListOutput[1]);
		}
		if(controller.equals("MASCHINEmikroMKII")){
			check(Global.usualInputs[2],Global.usualOutputs[2],Global.excludeListInput[2],Global.excludeListOutput[2]);
		}
		if(controller.equals("MASCHINEmikroMKIII")){
			check(Global.usualInputs[3],Global.usualOutputs[3],Global.excludeListInput[3],Global.excludeListOutput[3]);
		}
		if(controller.equals("MASCHINEmkI")){
			check(Global.usualInputs[4],Global.usualOutputs[4],Global.excludeListInput[4],Global.excludeListOutput[4]);
		}
		if(controller.equals("MASCHINEmkII")){
			check(Global.usualInputs[5],Global.usualOutputs[5],Global.excludeListInput[5],Global.excludeListOutput[5]);
		}
		if(controller.equals("MASCHINEmkIII")){
			check(Global.usualInputs[6],Global.usualOutputs[6],Global.excludeListInput[6],Global.excludeListOutput[6]);
		}
		if(controller.equals("MASCHINEstudio")){
			check(Global.usualInputs[7],Global.usualOutputs[7],Global.excludeListInput[7],Global.excludeListOutput[7]);
		}
		if(controller.equals("MASCHINEplus")){
			check(Global.usualInputs[8],Global.usualOutputs[8],Global.excludeListInput[8],Global.excludeListOutput[8]);
		}
		if(controller.equals("LaunchPadX (Mk3)")){
			check(Global.usualInputs[9],Global.usualOutputs[9],Global.excludeListInput[9],Global.excludeListOutput[9]);
		}
		if(controller.equals("LaunchPadPro Mk3")){
			check(Global.usualInputs[10],Global.usualOutputs[10],Global.excludeListInput[10],Global.excludeListOutput[10]);
		}
	}

	// Selects the first controller whose usual input port names appear among the available ports
	public void autoSelectController() {
		boolean found=false;
		int ct =0;
		// The outer loop stops after the first controller with a match, but ct is incremented once
		// more first. For example, a match found while ct is 2 leaves ct at 3, and the step below
		// restores it to 2.
		while(!found && ct < Global.nbOfController) {
			for(int i = 0;i<inputListCT.getItemCount();i++) {
				for (int j = 0; j < Global.usualInputs[ct].length; j++) {
					if (inputListCT.getItemAt(i).toString().contains(Global.usualInputs[ct][j]))
						found = true;
				}
			}
			ct++;
		}
		if(found) {
			ct = ct-1;
			String current = compatibleControllers.getSelectedItem().toString();
			// The combo box index is assumed to equal the row index of the Global tables. Swing
			// fires an item event, and so autoSelectControllerIO through itemStateChanged, only
			// when the selection actually changes, so the unchanged case calls it directly.
			compatibleControllers.setSelectedIndex(ct);
			if(compatibleControllers.getSelectedItem().toString().equals(current)) {
				autoSelectControllerIO();
			}	
		}
	}

	/**
	 * Names must match exactly here, unlike the substring test in check; when several entries
	 * match, the last one in list order ends up selected, and with no match the selection is left
	 * as it was.
	 */
	public void checkDaw(String[] inputs, String[] outputs) {
		for(int i = 0; i < InputList.getItemCount(); i++) {
			for(int j = 0; j < inputs.length; j++) {
				if (InputList.getItemAt(i).equals(inputs[j])) {
					InputList.setSelectedIndex(i);				
				}
			}
		}
		for(int i = 0; i < OutputList.getItemCount(); i++) {
			for(int j = 0; j < outputs.length; j++) {
				if (OutputList.getItemAt(i).equals(outputs[j])) {
					OutputList.setSelectedIndex(i);
				}
			}
		}
	}

	/**
	 * A port qualifies when its name contains any usual name and no exclude name; later qualifying
	 * items overwrite earlier selections, so the last one in list order wins. For example, with
	 * usual "A" and exclude "B", items "A 1", "A B", "A 2" end with "A 2" selected.
	 */
	public void check(String[] inputs, String[] outputs, String[] inputssexclude, String[] outputsexclude) {
		for(int i = 0; i < inputListCT.getItemCount(); i++) {
			for(int j = 0; j < inputs.length; j++) {
				if (inputListCT.getItemAt(i).toString().contains(inputs[j])) {
					boolean reject = false;
					for (int k = 0; k < inputssexclude.length; k++) {
						if (inputListCT.getItemAt(i).toString().contains(inputssexclude[k])) { reject = true; }
					}
					if(!reject) { inputListCT.setSelectedIndex(i); }
				}
			}
		}
		for(int i = 0; i < outputListCT.getItemCount(); i++) {
			for(int j = 0; j < outputs.length; j++) {
				if (outputListCT.getItemAt(i).toString().contains(outputs[j])) {
					boolean reject = false;
					for (int k = 0; k < outputsexclude.length; k++) {
						if (outputListCT.getItemAt(i).toString().contains(outputsexclude[k])) { reject = true; }
					}
					if(!reject) { outputListCT.setSelectedIndex(i); }
				}
			}
		}
	}

	public void checkMaschineWarning() {
		// Lower-casing first makes the test case-insensitive, so any controller name containing
		// maschine in any case shows the warning.
		if(controller.toLowerCase().contains("maschine")) {
			MaschineWarning.setVisible(true);
		} else {
			MaschineWarning.setVisible(false);
		}
		// pack resizes the window so the panel's new visibility takes effect in the layout.
		initialSetupWindows.pack();
	}

	public void checkBetaController() {
		boolean isB = false;
		// Global.compatibleControllers and Global.isBetaController are parallel arrays read over
		// their first nbOfController entries; the panel is shown if any entry matches and is beta.
		for (int i = 0; i < Global.nbOfController; i++) {
			if(controller.equals(Global.compatibleControllers[i]) && Global.isBetaController[i])  {
				BetaWarning.setVisible(true);
				isB = true;
			}
		}
		if(!isB) {
			BetaWarning.setVisible(false);
		}
		initialSetupWindows.pack();
	}

	/**
	 * None of the window callbacks act, so closing the window through its frame stores no choices
	 * and notifies no waiting thread.
	 */
	@Override
	public void windowActivated(WindowEvent arg0) {
	}

	@Override
	public void windowClosed(WindowEvent arg0) {		
	}

	@Override
	public void windowClosing(WindowEvent arg0) {		
	}

	@Override
	public void windowDeactivated(WindowEvent arg0) {		
	}

	@Override
	public void windowDeiconified(WindowEvent arg0) {		
	}

	@Override
	public void windowIconified(WindowEvent arg0) {		
	}

	@Override
	public void windowOpened(WindowEvent arg0) {		
	}


}
