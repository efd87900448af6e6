/*
 * Abstract base for the controller's operating modes. It stores the device and DAW that each
 * subclass works with, and declares init and close plus one handler per controller input event,
 * auto-trigger message and walk-through command.
 */
package processing.core;

import DAW.Daw;

import Device.Device_2;

public abstract class Mode implements ColorsIndexes {
	Device_2 device;
	Daw daw;
	/**
	 * Stores both references for subclasses without checking them, so null is kept as given.
	 */
	public Mode(Device_2 pdevice,Daw pdaw) {device=pdevice;daw=pdaw;}
	public abstract void init();
	public abstract void close();
	
	
	public abstract void controllerPadPressed(int pad, byte velocity);
	public abstract  void controllerPadReleased(int pad);
	public abstract void controllerButtonPressed(int button);
	public abstract  void controllerButtonReleased(int button);
	public abstract void controllerKnob1Turned(int value);
	public abstract  void controllerKnob2Turned(int value);
	public abstract void controllerEncoderTurned(int value);
	public abstract void controllerXYPad(int x,int y);
	public abstract void controllerXYPadPressure(int pressure);
	public abstract void controllerSustainPedal(int value);
	public abstract void controllerStripValue(int value);
	public abstract void controllerStripPressed(int pressed);
	
	protected abstract void messageFromAutoTrigger(byte[] message);
	public abstract  void controllerPolyphonicAftertouch(int pad, byte pressure);
	
	abstract void commandFromWalkThrough(int command);
}
