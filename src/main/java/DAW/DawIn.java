/*
 * Receives MIDI callbacks and acts on two kinds of event. Sustain-pedal control changes are
 * tracked in a pressed/released flag and forwarded to the PApplet. Whole messages matching four
 * fixed hex strings drive the AutoTrigger's external-clock start, stop, tick and continue calls.
 * Every other overload has an empty body, so those events are ignored.
 */
package DAW;

import Device.AutoTrigger;

import javax.sound.midi.MidiMessage;

import processing.core.Global;
import processing.core.PApplet;
import processing.core.Util;

import themidibus.ControlChange;
import themidibus.Note;

public class DawIn
{
	AutoTrigger autoTrigger;
	PApplet Papp;
	/**
	 * Public so callers can read the pedal state, which starts released; only
	 * controllerChange(int,int,int) updates it.
	 */
	public boolean sustainPedalPressedDawIn=false;
	
	public DawIn(AutoTrigger pautoTrigger, PApplet papp)
	{
		this.autoTrigger=pautoTrigger;
		this.Papp=papp;
	}

	public void rawMidi(byte[] data, long timestamp, String bus_name)
	{
	
	}
				
	public void rawMidi(byte[] data)
	{
	
	}
	
	public void controllerChange(int channel, int number, int value, long timestamp, String bus_name)
	{

	}
	
	public void controllerChange(int channel, int number, int value)
	{
		// Only the controller number set in Global.pedalCC is handled. Within it only values 0 and
		// 127 act, and every other value is ignored.
		if(number==Global.pedalCC)
		{
				//0 means released
				if(value==0)
				{
					//Pedal was pressed and now released
					if(sustainPedalPressedDawIn)
					{
						sustainPedalPressedDawIn=false; //change state of foot pedal
						
						// The PApplet is notified only on a real state change, so a repeated
						// release never reaches it twice.
						Papp.controllerSustainPedal(0);
					}
					else
					{
					  // A duplicate release is only logged, and the flag stays unchanged.
					  System.err.println("Sustain Pedal was not pressed already, cannot be released (fromOUT)");

					}
				}
				
				
				//127 is sustain pressed
				if(value==127)
				{
					//Pedal was released or initialisation state (false)
					if(!sustainPedalPressedDawIn) 
					{
						 sustainPedalPressedDawIn=true; //change state of foot pedal
						 
						 Papp.controllerSustainPedal(1);
					}
					else
					{
						// A duplicate press is only logged, so a second 127 does not call
						// controllerSustainPedal(1) again.
						System.err.println("Sustain Pedal Pressed already, cannot be pressed again (fromOUT)");
	
					}
				}
		}
	}
	
	public void controllerChange(ControlChange change)
	{
	
	}
	
    public void noteOn(int channel, int pitch, int velocity, long timestamp, String bus_name)
    {
    
    }
    
    public void noteOn(int channel, int pitch, int velocity)
    {
    
    }
    
    public void noteOn(Note note) 
    {
    
    }
    
    public void noteOff(int channel, int pitch, int velocity, long timestamp, String bus_name) 
    {
    
    }
    
    public void noteOff(int channel, int pitch, int velocity) 
    {
    
    }
    
    public void noteOff(Note note) 
    {
    
    }
    
	public void midiMessage(MidiMessage message)
	{
		// Each branch converts the full message bytes to hex again, and exactly one AutoTrigger
		// call is made per matching message. Messages that match none of the four strings are
		// dropped.
		if(Util.ByteToHexStringNoSpace(message.getMessage()).equals("FA"))
		{
	      //we reset to zero
		  autoTrigger.externalClockStart(true,true);
		      
		}
		else if(Util.ByteToHexStringNoSpace(message.getMessage()).equals("FC"))
		{
		  autoTrigger.externalClockStop();

		}
		else if(Util.ByteToHexStringNoSpace(message.getMessage()).equals("F8"))
		{
			autoTrigger.tickFromExternalClock();

		}
		else if(Util.ByteToHexStringNoSpace(message.getMessage()).equals("FB"))
		{
		  autoTrigger.continueFromExternalClock();
		}
	}
	
	public void midiMessage(MidiMessage message, long timestamp, String bus_name)
	{
	
	}
	
}
