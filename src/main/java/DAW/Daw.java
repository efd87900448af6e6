/*
 * Turns pad, chord and arpeggiator events into MIDI messages on a MidiBus. It keeps a count of
 * holders for each channel and key, so overlapping note-ons on one key are released only when the
 * last holder lets go. The chord, scale, strumming, manual-arp, arp and drum paths each remember
 * what they last started, per pad or per chord, so their off methods can release exactly those
 * keys through NoteOff. A second sustain pedal on the arp channels can be reset: resetDamperPedal2
 * lifts it, note-offs on sustained arp channels are then queued in a ring buffer, and a task on
 * scheduler2 presses the pedal again and flushes the queue. Velocities pass through a curve chosen
 * in the constructor, and arp, drum and strumming velocities can also get a Gaussian spread.
 */
package DAW;

import Device.Device_2;

import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import processing.core.Global;
import processing.core.UserData;
import processing.core.UserDataArp;
import processing.core.UserDataChords;

import themidibus.MidiBus;

/**
 * Only bufferize and flushPedal2Buffer are synchronized; they guard the damper-2 buffer, which
 * both the caller's thread and the scheduler2 task touch.
 */
public class Daw 
{

  /**
   * Every outgoing message goes through this bus; dispose closes it.
   */
  MidiBus dawBus;
  
  UserData userData;
  UserDataChords userDataChords;
  UserDataArp userDataArp;
  Device_2 device;
  
  final ScheduledExecutorService scheduler1 = Executors.newScheduledThreadPool(1);
  /**
   * Single-thread executor that runs scheduledDamperPedal2On; scheduledFuture2 holds the pending
   * run so a later reset can cancel it.
   */
  final ScheduledExecutorService scheduler2 = Executors.newScheduledThreadPool(1);
  ScheduledFuture<?> scheduledFuture1;
  ScheduledFuture<?> scheduledFuture2;
  
  
    //Variables for keeping track of the state of Notes On and OFF
    //Max 128 notes possible, velocity 0 is a note off already so no need to set =0
    byte[] [] notesStatus = new byte [16][128];
    
    //4 Notes Chords
    int fourNotesChordsQty = 0;
    /**
     * True from FourNotesOn until FourNotesChordOff releases the chord; FourNotesOn uses it to
     * release a chord that is still sounding before starting the next one.
     */
    public boolean fourNotesAreAlreadyPlaying = false;
    
    //Sustain
    public boolean sustain1pressed = false;
    
    //Total Pads Pressed
    public int padsPressedQty = 0;
    
    //Arp
    
    
    byte[][][] lastArpNotes = new byte[Global.maxArpQty + 1][Global.maxPolyArp][Global.arpChannelQty];
    /**
     * With lastArpNotes, indexed [pad][slot][arp channel index] and holding a key or -1 for a slot
     * that did not play, this counts the slots the pad's last ArpNandSNotesOn filled. The off path
     * walks exactly this many and then zeroes it, so a second off call sends nothing.
     */
    int[][] lastArpNotesQty = new int[Global.maxArpQty + 1][Global.arpChannelQty];
    
    /**
     * Same bookkeeping for the scale-arp entries (psnotes) of ArpNandSNotesOn.
     */
    byte[][][] lastscaleArpNotes = new byte[Global.maxArpQty + 1][Global.maxPolyArp][Global.arpChannelQty];
    int[][] lastscaleArpNotesQty = new int[Global.maxArpQty + 1][Global.arpChannelQty];
    
    /**
     * Drum counterpart indexed [pad][slot], filled by ArpDrumNotesOn and read by ArpDrumNotesOff
     * on midiChannelDrums.
     */
    byte[][] lastArpDrumNotes = new byte[Global.maxArpQty + 1][Global.maxDrumPolyArp];
    int[] lastArpDrumNotesQty = new int[Global.maxArpQty + 1];
    
    //Strumming
    byte lastStrummingNote = 0; //if > 0 there is a strummingNote playing
    
    //Last Notes Played on each 4 channel of Chords
    byte lastnKey1 = 0;
    /**
     * Keys of the sounding chord, kept so FourNotesChordOff and retrigFourNotesOn can address them
     * after the caller has moved on.
     */
    byte lastnKey2 = 0;
    byte lastnKey3 = 0;
    byte lastnKey4 = 0;
    /**
     * Extra bass and leading-tone keys as computed through toByte, so the off addresses the same
     * key as the on.
     */
    byte lastnKeyB = 0;
    byte lastnKeyLT = 0;
    byte lastChordVelocity = 0;
    /**
     * Channels that chord notes 2 to 4 were sent on. If updateChordMidiChannels switches mode
     * while a chord sounds, the off still goes to the old channel, and the counter there returns
     * to zero.
     */
    byte lastmidiChannelChord2 = 0;
    byte lastmidiChannelChord3 = 0;
    byte lastmidiChannelChord4 = 0;
    /**
     * Captured at note-on, so toggling the user option while a chord sounds neither skips nor adds
     * extra offs.
     */
    boolean lastChordExtraBassAndLeadingTone = false;
    
    //Damper 2 reset Scheduler
    public volatile boolean damperPedal2BeingResetted = false;
    
    //Midi Channels
    byte midiChannelChord1 = Global.midiChannelChord1;
    /**
     * Set by updateChordMidiChannels, which the constructor calls before any chord can be played.
     */
    byte midiChannelChord2;
    byte midiChannelChord3;
    byte midiChannelChord4;
    byte midiChannelExtraBass = Global.midiChannelExtraBass;
    byte midiChannelExtraLeadingTone = Global.midiChannelExtraLeadingTone;
    byte midiChannelDrums = Global.midiChannelDrums;
    /**
     * Maps an arp channel index to a MIDI channel; the constructor fills eight entries, so
     * Global.arpChannelQty must be at least eight.
     */
    public byte[] midiChannelArp = new byte[Global.arpChannelQty];
    
    /**
     * Ring buffer of deferred note-offs: [slot][0] is the MIDI channel and [slot][1] the key, and
     * a key of 0 marks an empty slot.
     */
    byte [][] damper2NotesBuffer = new byte [Global.maxDamper2BufferNotes][2];
    /**
     * Next slot that bufferize writes; it wraps to 0 at Global.maxDamper2BufferNotes and is
     * rewound by flushPedal2Buffer.
     */
    int damper2BufferPos;
    
    //Scale
    public byte midiChannelScale = Global.midiChannelScale; 
    /**
     * Per pad, the key last started by scaleNoteOn or scaleArpNoteOn, or -1 when none; sized in
     * the constructor from device.nbPadLayout.
     */
    byte [] scaleNotes;
    
    //Manual Arp
    byte [] manuArpNotes; 
    /**
     * Indexed [MIDI channel][key] and set when an arp or drum note starts, so another hit on the
     * same key only raises the counter instead of resending note-on; only resetDoubleOnPrevention
     * clears it.
     */
    boolean [][] notesStatusArpPreventDoubleOn = new boolean [16][128];
    
    //Random Gaussian for strumming + Humanization
    Random r;
    
    
    /**
     * Exponent used by velocityFunc: above 1 makes velocities softer, below 1 harder, and 1 leaves
     * them unchanged.
     */
    double velocityCurveCoeff; //set in the constructor from Global.velocityCurve
    
    
    
    
    /**
     * Re-entrancy markers, set at the start of an on method and cleared at its end. Only
     * FourNotesOn skips its work when its marker is already set; the other on and off methods just
     * print a warning and carry on.
     */
    boolean fourNotesOnVoidInProgress = false;
    /**
     * Per pad, shared by scaleNoteOn and scaleArpNoteOn.
     */
    boolean[] scaleNoteOnVoidInProgress;
    boolean strummingNoteOnVoidInProgress = false;
    boolean[] manuArpNoteOnVoidInProgress;
    /**
     * Indexed by pad, 0 to Global.maxArpQty inclusive, like the lastArp arrays.
     */
    boolean[] arpNoteOnVoidInProgress = new boolean[Global.maxArpQty + 1];
    boolean[] arpDrumNoteOnVoidInProgress = new boolean[Global.maxArpQty + 1];
  
  
  
  
  //CONSTRUCTOR
  
  public Daw(MidiBus _midiBus,  UserData puserData ,   UserDataChords puserDataChords, UserDataArp puserDataArp, Device_2 pdevice)
  {
    System.out.println("Creating DAW Object");
    dawBus = _midiBus;
    userData = puserData;
    userDataChords = puserDataChords;
    userDataArp = puserDataArp;
    device = pdevice;
    // The pad-indexed arrays take their size from the device layout, so pad arguments must be
    // below device.nbPadLayout.
    scaleNotes = new byte [device.nbPadLayout];
    manuArpNotes = new byte [device.nbPadLayout];
    scaleNoteOnVoidInProgress = new boolean[device.nbPadLayout];
    manuArpNoteOnVoidInProgress = new boolean[device.nbPadLayout];
    
    // Must be filled before DamperPedal2On below, which sends CC64 through these channels.
    midiChannelArp[0] = Global.midiChannelArp1;
    midiChannelArp[1] = Global.midiChannelArp2;
    midiChannelArp[2] = Global.midiChannelArp3;
    midiChannelArp[3] = Global.midiChannelArp4;
    midiChannelArp[4] = Global.midiChannelArp5;
    midiChannelArp[5] = Global.midiChannelArp6;
    midiChannelArp[6] = Global.midiChannelArp7;
    midiChannelArp[7] = Global.midiChannelArp8;
    
    // Starts with no arp key marked as already on.
    resetDoubleOnPrevention ();
    
    //Damper Pedal
    if(userData.getDamperPedal2Pressed())
      {
        // Sends pedal-down on the sustain-enabled arp channels if the stored setting says the
        // pedal is pressed.
        DamperPedal2On();
      }
    
    // Must run before any chord plays, so midiChannelChord2 to 4 are not left at 0.
    updateChordMidiChannels();
    
    // Curves 1 to 5 map to exponents 2, 1.5, 1, 0.666666 and 0.5. With any other value the
    // coefficient stays 0, and velocityFunc then returns 127 for every nonzero input.
    if(Global.velocityCurve==1)velocityCurveCoeff=2;
    if(Global.velocityCurve==2)velocityCurveCoeff=1.5;
    if(Global.velocityCurve==3)velocityCurveCoeff=1;
    if(Global.velocityCurve==4)velocityCurveCoeff=0.666666;
    if(Global.velocityCurve==5)velocityCurveCoeff=0.5;
    
    // -1 marks a pad with no sounding note; the off and aftertouch methods test for it.
    for (int i = 0 ; i < device.nbPadLayout ; i++)
      {
        manuArpNotes[i] = -1;
        scaleNotes[i] = -1;
      }
      
    r = new Random ();
  }//END OF CONSTRUCTOR
  
  /**
   * Closes the MIDI bus unless Global.system is "MAC"; a failure to close is printed and
   * swallowed.
   */
  public void dispose()
  {
    System.out.println("OUT midi bus dispose");
    if (Global.system.equals("MAC") != true){
      try
      {
        dawBus.close();
      }
      catch(Exception e)
      {
        System.out.println("Error when trying to close the DawMidiBus");
        System.out.println(e);
      }
    }
  }
  
  /**
   * Sends All Notes Off on every configured channel, which also zeroes every note counter on them.
   * It then resends the damper-2 state that userData holds, so the arp channels match it again.
   */
  public void recovery()
  {
    //All Off
        AllNotesOff(Global.midiChannelChord1);
        AllNotesOff(Global.midiChannelChord2);
        AllNotesOff(Global.midiChannelChord3);
        AllNotesOff(Global.midiChannelChord4);
        AllNotesOff(Global.midiChannelExtraBass);
        AllNotesOff(Global.midiChannelExtraLeadingTone);
        AllNotesOff(Global.midiChannelDrums);
        AllNotesOff(Global.midiChannelArp1);
        AllNotesOff(Global.midiChannelArp2);
        AllNotesOff(Global.midiChannelArp3);
        AllNotesOff(Global.midiChannelArp4);
        AllNotesOff(Global.midiChannelArp5);
        AllNotesOff(Global.midiChannelArp6);
        AllNotesOff(Global.midiChannelArp7);
        AllNotesOff(Global.midiChannelArp8);
        AllNotesOff(Global.midiChannelScale);
        
        
        //Damper Pedal
        if(userData.getDamperPedal2Pressed())
        {
          DamperPedal2On();
        }
        else
        {
          DamperPedal2Off();
        }
  }
  
  /**
   * Maps 1..127 through 127*(vel/127)^coeff, computed as exp of scaled logs. Example: with coeff
   * 2, vel 64 gives 127*(0.504)^2 ≈ 32.3, returned as 32; with coeff 0.5 it gives about 90.2,
   * returned as 90. An input of 0 also becomes 1, so a note-on never carries velocity 0.
   */
  public byte velocityFunc(byte vel)
  {
    if(vel==0) {System.err.println("Note On with velocity 0 switched to velocity 1 because it is often considered has a Note Off"); return 1;}
    
    double temp;
    
    if(velocityCurveCoeff==1)
      return vel;
    else 
    {
      temp = 127 * Math.exp(velocityCurveCoeff*(Math.log(vel)-Math.log(127)));
      // Soft inputs under a steep curve can truncate to 0: vel 5 with coeff 2 gives 127*(5/127)^2
      // ≈ 0.2, which is sent as 1.
      if((byte)temp == 0)
        return 1;
      else
      return (byte)temp;
    }
  }
  
  //Send MIDI functions
  
  public void AllNotesOff(byte nChannel)
  {
    if (nChannel < 0 || nChannel > 15)
    {
      System.err.println("nChannel must be between 0 and 15");
    }
    else
    {
      if(Global.displayMessagesToDAW) System.out.println("DDDDD-All Off - CC123 - On Channel:" + nChannel + " -DDDDD");
      
      // Controller 123 is All Notes Off in the MIDI standard.
      dawBus.sendControllerChange(nChannel, 123, 0);
      //Set to 0 all the notes playing on this channel
        for (int i = 0 ; i < 128 ; i++)
        {
          // Zeroing the counters keeps them in step with the synth: later NoteOff calls for these
          // keys hit the not-playing branch and send nothing.
          notesStatus[nChannel][i] = 0;
        }
      
    }
  
  }//END OF AllNotesOff
  
  //CC 64
  public void DamperPedal(byte nChannel, Integer value)
  {
    if (nChannel < 0 || nChannel > 15)
    {
      System.err.println("nChannel must be between 0 and 15");
    }
    else
    {
      if (value<0||value>127)
      {
        System.err.println("value must be between 0 and 127");
      }
      else
      {
        if(Global.displayMessagesToDAW) System.out.println("DDDDD-Damper Pedal - CC64 - Value:" + value + " - On Channel:" + nChannel + " -DDDDD");
        
        // CC64 is the sustain (damper) controller; DamperPedal2On sends 127 to hold and
        // DamperPedal2Off sends 0 to release.
        dawBus.sendControllerChange(nChannel, 64, value);
      }
    }
    
  }//END OF DamperPedal
  
  //CC 66
  public void SostenutoPedal(Integer nChannel, Integer value)
  {
    if (nChannel < 0 || nChannel > 15)
    {
      System.err.println("nChannel must be between 0 and 15");
    }
    else
    {
      if (value<0||value>127)
      {
        System.err.println("value must be between 0 and 127");
      }
      else
      {
        if(Global.displayMessagesToDAW) System.out.println("DDDDD-Sostenuto Pedal - CC66 - Value:" + value + " - On Channel:" + nChannel + " -DDDDD");
    
        // CC66 is sostenuto, which holds only the notes already down when it is pressed.
        dawBus.sendControllerChange(nChannel, 66, value);
      }
    }
    
  }//END OF SostenutoPedal
  
  //CC 67
  public void SoftPedal (Integer nChannel, Integer value)
  {
    if (nChannel < 0 || nChannel > 15)
    {
      System.err.println("nChannel must be between 0 and 15");
    }
    else
    {
      if (value<0||value>127)
      {
        System.err.println("value must be between 0 and 127");
      }
      else
      {
        if(Global.displayMessagesToDAW) System.out.println("DDDDD-Soft Pedal - CC67 - Value:" + value + " - On Channel:" + nChannel + " -DDDDD");
        
        // CC67 is the soft pedal controller.
        dawBus.sendControllerChange(nChannel, 67, value);
      }
    }
    
  }//END OF SoftPedal
  
  //CC 69
  public void HarmonicPedal(Integer nChannel, Integer value)
  {
    if (nChannel < 0 || nChannel > 15)
    {
      System.err.println("nChannel must be between 0 and 15");
    }
    else
    {
      if (value<0||value>127)
      {
        System.err.println("value must be between 0 and 127");
      }
      else
      {
        if(Global.displayMessagesToDAW) System.out.println("DDDDD-Harmonic Pedal - CC69 - Value:" + value + " - On Channel:" + nChannel + " -DDDDD");
        
        // CC69 is the Hold 2 controller in the MIDI standard.
        dawBus.sendControllerChange(nChannel, 69, value);
      }
    }
    
  }//END OF HarmonicPedal
  
  public void ModWheel(byte nChannel, byte value)
  {
    if (nChannel < 0 || nChannel > 15)
    {
      System.err.println("nChannel must be between 0 and 15");
    }
    else
    {
      if (value<0||value>127)
      {
        System.err.println("value must be between 0 and 127");
      }
      else
      {
        if(Global.displayMessagesToDAW) System.out.println("DDDDD-ModWheel- Value:" + value + " - On Channel:" + nChannel + " -DDDDD");
        
        // Controller 1 is the modulation wheel; since value is a byte, the range test only refuses
        // negative values.
        dawBus.sendControllerChange(nChannel, 1, value);
      }
    }
  }
  
  public void PitchBend(byte nChannel, byte value)
  {
    if (nChannel < 0 || nChannel > 15)
    {
      System.err.println("nChannel must be between 0 and 15");
    }
    else
    {
      if (value<0||value>127)
      {
        System.err.println("value must be between 0 and 127");
      }
      else
      {
        if(Global.displayMessagesToDAW) System.out.println("DDDDD-PitchBend- Value:" + value + " - On Channel:" + nChannel + " -DDDDD");
        
        // Status 224 (0xE0) plus the channel is pitch bend. The first data byte is the fine part
        // and the second the coarse part, so value sets the coarse position, the fine part stays
        // at 64, and a coarse 64 is the middle of the range.
        dawBus.sendMessage(224+nChannel, 64, value);
      }
    }
  }
  
  public void PitchBendRelease(byte nChannel)
  {
    if (nChannel < 0 || nChannel > 15)
    {
      System.err.println("nChannel must be between 0 and 15");
    }
    else
    {
        if(Global.displayMessagesToDAW) System.out.println("DDDDD-PitchBendRelease - On Channel:" + nChannel + " -DDDDD");
        
        // A coarse value of 64 puts the bend back at the middle of its range.
        dawBus.sendMessage(224+nChannel, 64, 64);
    }
  }
  
  /**
   * nChannel is an arp channel index, not a MIDI channel: it is mapped through midiChannelArp
   * before controller CC is sent.
   */
  public void sendCC1 (byte nChannel, byte value, byte CC)
  {
    if (nChannel < 0 || nChannel > 15)
      System.err.println("nChannel must be between 0 and 15");
    else
    {
      if (value<0||value>127)
        System.err.println("value must be between 0 and 127");
      else
      {
        if(Global.displayMessagesToDAW) System.out.println("DDDDD- CC1: CC" + Global.CC1 +" Value:" + value + " - On Channel:" + nChannel + " -DDDDD");
        dawBus.sendControllerChange(midiChannelArp[nChannel], CC, value);
      }
    }
  }

  /**
   * Same as sendCC1 apart from the logged label.
   */
  public void sendCC2 (byte nChannel, byte value, byte CC)
  {
    if (nChannel < 0 || nChannel > 15)
    System.err.println("nChannel must be between 0 and 15");
    else
    {
      if (value<0||value>127)
      System.err.println("value must be between 0 and 127");
      else
      {
        if(Global.displayMessagesToDAW) System.out.println("DDDDD- CC2: CC" + Global.CC2 +" Value:" + value + " - On Channel:" + nChannel + " -DDDDD");
    
        dawBus.sendControllerChange(midiChannelArp[nChannel], CC, value);
      }
    }
  }
  
  //Chords
  
  public void NoteOn(byte nChannel, byte nKey, byte nVelocity)
  {
    if (nChannel < 0 || nChannel > 15)
    {
      System.err.println("nChannel must be between 0 and 15");
    }
    else
    {
      if (nVelocity<0||nVelocity>127)
      {
        System.err.println("nVelocity must be between 0 and 127");
      }
      else
      {
        if (nKey<0||nKey>127)
        {
          System.err.println("nKey must be between 0 and 127");
        }
        else
        {
          if(Global.displayMessagesToDAW) System.out.println("DDDDD- Note ON - Note:" + nKey + " - On Channel:" + nChannel + " - Velocity:" + nVelocity +" -DDDDD");
        
          // Each call counts as one holder of the key on that channel and resends note-on even
          // when the key already sounds. Two calls leave the count at 2, so NoteOff must be called
          // twice before the note-off goes out. The byte counter stops at 127.
          if(notesStatus[nChannel][nKey] <= 126)
            {
              notesStatus[nChannel][nKey]++;
              dawBus.sendNoteOn(nChannel, nKey, velocityFunc(nVelocity));
            }
          else
            {
              System.err.println("There are already 127 notes playing the same pitch on the same channel");
            }
        }
      }
    }
  }
  
  //Counts the note without sending it
  public void NoteOnQtyIncreaseOnly(byte nChannel, byte nKey)
  {
    if (nChannel < 0 || nChannel > 15)
    {
      System.err.println("nChannel must be between 0 and 15");
    }
    else
    {
      {
        if (nKey<0||nKey>127)
        {
          System.err.println("nKey must be between 0 and 127");
        }
        else
        {
          // Adds a holder without sending anything; the arp paths use it when the key already
          // sounds, so the number of NoteOff calls still balances.
          if(notesStatus[nChannel][nKey] <= 126)
            {
              notesStatus[nChannel][nKey]++;
            }
          else
            {
              System.err.println("There are already 127 notes quantity registered the same pitch on the same channel");
            }
        }
      }
    }
  }
  
    /**
     * Releases one holder of the key and sends note-off (velocity 0) only when the count reaches
     * zero; an off for a key with no holders sends nothing and pins the count at 0.
     */
    public void NoteOff(byte nChannel, byte nKey)
  {
    if (nChannel < 0 || nChannel > 15)
    {
      System.err.println("nChannel must be between 0 and 15");
    }
    else
    {
      if (nKey<0||nKey>127)
      {
        System.err.println("nKey must be between 0 and 127");
      }
      else
      {
        if(Global.displayMessagesToDAW) System.out.println("DDDDD- Note OFF - Note:" + nKey + " - On Channel:" + nChannel + " - Velocity:0 -DDDDD");
        //STATE MGMT
        if(notesStatus[nChannel][nKey] > 0)
        {
          notesStatus[nChannel][nKey]--;
          
          if(notesStatus[nChannel][nKey] == 0)
            dawBus.sendNoteOff(nChannel, nKey, 0);
        }
        else
          {
            System.err.println("Trying to send a note off " +  nKey + " for a note not playing already on the channel " + nChannel + " , prevented");
            notesStatus[nChannel][nKey] = 0; //Security for misadjusted states
          }
      }
    }
  }
  
  //Chords 4 channels Specific
  
  public void increaseFourNotesChordsQty()
  {
    // Counts chord pads held; FourNotesChordOff releases the chord only when this is 0 and
    // sustain1pressed is false.
    fourNotesChordsQty++;
  }
  
  public void decreaseFourNotesChordsQty()
  {
    fourNotesChordsQty--;
  }
  
  public void resetFourNotesChordsQties()
  {
    fourNotesChordsQty=0;
  }
  
  /**
   * Starts a chord on up to four channels, first force-releasing any chord still sounding so that
   * each chord is one holder per key. The keys and the channels used are saved in the last* fields
   * for FourNotesChordOff and retrigFourNotesOn. When the user option is on, it adds a bass copy
   * of key 1 and a leading-tone copy of key 4, each shifted by its configured number of octaves:
   * key 48 with a relative octave of -1 gives 36. Unlike the other on methods, it skips the whole
   * call if a previous call has not finished.
   */
  public void FourNotesOn(byte pnKey1, byte pnKey2, byte pnKey3, byte pnKey4, byte pnVelocity)
  {
    if(fourNotesOnVoidInProgress)
    {
      System.err.println("Skipping FourNotesOn in DAW, the previous void is not finished!");
    }
    else
    {
      fourNotesOnVoidInProgress = true;
      if (fourNotesAreAlreadyPlaying)
        {
          FourNotesChordOff(true);
        }
        
      fourNotesAreAlreadyPlaying = true;
      lastChordVelocity = pnVelocity;
      
      lastnKey1 = pnKey1;
      NoteOn (midiChannelChord1, pnKey1, pnVelocity);
      lastnKey2 = pnKey2;
      lastmidiChannelChord2 = midiChannelChord2;
      NoteOn (midiChannelChord2, pnKey2, pnVelocity);
      lastnKey3 = pnKey3;
      lastmidiChannelChord3 = midiChannelChord3;
      NoteOn (midiChannelChord3, pnKey3, pnVelocity);
      lastnKey4 = pnKey4;
      lastmidiChannelChord4 = midiChannelChord4;
      NoteOn (midiChannelChord4, pnKey4, pnVelocity);
      
      lastChordExtraBassAndLeadingTone = userData.getChordExtraBassAndLeadingTone();
      if(userData.getChordExtraBassAndLeadingTone())
      {
        //Extra Bass
        
        lastnKeyB = toByte((pnKey1 + Global.chordExtraBassRelativeOctave * 12),"Daw FourNotesOn pnKey1+processing.core.Global.chordExtraBassRelativeOctave*12"); 
        // The key is computed the same way as lastnKeyB, so the later NoteOff addresses the same
        // key. A sum outside -128..127 becomes 0 through toByte, and a negative sum is refused by
        // NoteOn and later by NoteOff.
        NoteOn(midiChannelExtraBass,toByte((pnKey1 + Global.chordExtraBassRelativeOctave * 12),"Daw FourNotesOn pnKey1+processing.core.Global.chordExtraBassRelativeOctave*12"),pnVelocity);
        //Extra LeadingTone
        
        lastnKeyLT = toByte((pnKey4 + Global.chordExtraLeadingToneRelativeOctave * 12),"Daw FourNotesOn pnKey4+processing.core.Global.chordExtraLeadingToneRelativeOctave*12");
        NoteOn(midiChannelExtraLeadingTone,toByte((pnKey4 + Global.chordExtraLeadingToneRelativeOctave * 12),"Daw FourNotesOn pnKey4+processing.core.Global.chordExtraLeadingToneRelativeOctave*12"),pnVelocity);
      }//Bass and LeadingTone IF
      
      fourNotesOnVoidInProgress = false;
    }//ELSE of if(fourNotesOnVoidInProgress)
    
  }
  
  /**
   * Replays the saved chord at the saved velocity; if it is still sounding, FourNotesOn releases
   * it first.
   */
  public void retrigFourNotesOn()
  {
    FourNotesOn(lastnKey1, lastnKey2, lastnKey3, lastnKey4, lastChordVelocity);
  }
  
  /**
   * Narrows an int only when it fits a signed byte; otherwise it prints the label and returns 0.
   * For example 132 gives 0, while -5 stays -5.
   */
  public static byte toByte(int pint, String variableName)
  {
    if(pint >= -128 && pint <= 127)
      return (byte) pint;
    else
      {
        System.err.println("ISSUE CASTING INT TO BYTE FOR VARIABLE " + variableName);
        return 0;
      }
  }
  
  /**
   * Releases the saved chord when no chord pad is held and sustain 1 is up, or at once when
   * forceOff is set. The offs go to the channels saved at note-on, and a warning about an
   * unfinished FourNotesOn does not stop the release.
   */
  public void FourNotesChordOff(boolean forceOff)
  {
    if(fourNotesOnVoidInProgress && !forceOff)
    {
      System.err.println("DAW received a FourNotesChordOff message while there is a FourNotesChordOn void still not finished !");
    }
    
    if((fourNotesChordsQty == 0 && !sustain1pressed) || forceOff)
    {
      if(fourNotesAreAlreadyPlaying)
      {
        NoteOff (midiChannelChord1, lastnKey1);
        NoteOff (lastmidiChannelChord2, lastnKey2);
        NoteOff (lastmidiChannelChord3, lastnKey3);
        NoteOff (lastmidiChannelChord4, lastnKey4);
        
        if(lastChordExtraBassAndLeadingTone)
        {
          NoteOff(midiChannelExtraBass, lastnKeyB);
          NoteOff(midiChannelExtraLeadingTone, lastnKeyLT);
        }//EXTRA IF
          
        fourNotesAreAlreadyPlaying = false;
      }//IF
    } //IF
  }
  
  /**
   * In multi-channel mode chord notes 2 to 4 get their own channels; otherwise all four share
   * midiChannelChord1, where a repeated key just raises that key's counter.
   */
  public void updateChordMidiChannels()
  {
    if(userData.getChordMultiChannel())
    {
      midiChannelChord2 = Global.midiChannelChord2;
      midiChannelChord3 = Global.midiChannelChord3;
      midiChannelChord4 = Global.midiChannelChord4;
    }
    else
    {
      midiChannelChord2 = Global.midiChannelChord1;
      midiChannelChord3 = Global.midiChannelChord1;
      midiChannelChord4 = Global.midiChannelChord1;
    }
  }
  
  /**
   * Starts pnote for a pad on the scale channel and remembers it for scaleNoteOff and aftertouch.
   * Since pnote is a byte, the range test only filters out negative keys, and a refused key leaves
   * the pad's previous entry in place.
   */
  public void scaleNoteOn(int pad, byte pnote, byte pvelocity)
  {
    if(scaleNoteOnVoidInProgress[pad])
    {
      System.err.println("scaleNote On trigger in DAW while the previous void on same pad was not finished!");
    }
    scaleNoteOnVoidInProgress[pad] = true;
    if(pnote <= 127 && pnote >= 0) //TEMP AVOID ERROR OUTPUT
    {
      scaleNotes[pad] = pnote;
      NoteOn(midiChannelScale, pnote, pvelocity);
    }
    scaleNoteOnVoidInProgress[pad] = false;
  }
  
  /**
   * Releases the pad's remembered key and marks the pad empty with -1, so a repeated off does
   * nothing.
   */
  public void scaleNoteOff(int pad)
  {
    if(scaleNoteOnVoidInProgress[pad])
    {
      System.err.println("DAW received a scaleNoteOff message while there is a scaleNoteOn void still not finished !");
    }
    if(scaleNotes[pad] <= 127 && scaleNotes[pad] >= 0) //TEMP AVOID ERROR OUTPUT
    {
      NoteOff(midiChannelScale, scaleNotes[pad]);
      scaleNotes[pad] = -1;
    }
  }
  
  /**
   * Status 160 (0xA0) plus the channel is polyphonic aftertouch; it is sent only for a pad that
   * has a key sounding.
   */
  public void scalePolyphonicAftertouch(int pad, byte value)
  {
    if(scaleNotes[pad] != -1)
    {
      dawBus.sendMessage(160 + midiChannelScale, scaleNotes[pad], value);
    }
  }
  
  /**
   * Same as scaleNoteOn but on an arp channel; it shares scaleNotes with scaleNoteOn, so a pad
   * remembers one key across both paths.
   */
  public void scaleArpNoteOn(int pad, byte pnote, byte pvelocity, int pchannel)
  {
    if(scaleNoteOnVoidInProgress[pad])
    {
      System.err.println("scaleArpNote On trigger in DAW while the previous void on same pad was not finished!");
    }
    scaleNoteOnVoidInProgress[pad] = true;
    if(pnote <= 127 && pnote >= 0) //TEMP AVOID ERROR OUTPUT
    {
      scaleNotes[pad] = pnote;
      NoteOn(midiChannelArp[pchannel], pnote, pvelocity);
    }
    scaleNoteOnVoidInProgress[pad] = false;
  }
  
  /**
   * While a damper-2 reset is running, the off on an arp channel with sustain enabled goes to the
   * buffer so it is sent after the pedal is pressed again; other channels release at once. Either
   * way the pad is then marked empty.
   */
  public void scaleArpNoteOff(int pad, int pchannel)
  {
    if(scaleNoteOnVoidInProgress[pad])
    {
      System.err.println("DAW received a scaleArpNoteOff message while there is a scaleNoteOn void still not finished !");
    }
    if(scaleNotes[pad] <= 127 && scaleNotes[pad] >= 0) //TEMP AVOID ERROR OUTPUT
    {
      if(!damperPedal2BeingResetted)
        NoteOff(midiChannelArp[pchannel], scaleNotes[pad]);
      else
      {
        if(userData.midiChannelArpSustain[pchannel])
        {
          bufferize(midiChannelArp[pchannel],scaleNotes[pad]);
        }
        else
        {
          NoteOff(midiChannelArp[pchannel], scaleNotes[pad]);
        }
      }
      scaleNotes[pad] = -1;
    }
  }
  
  public void scaleArpPolyphonicAftertouch(int pad, byte value, int pchannel)
  {
    if(scaleNotes[pad] != -1)
    {
      dawBus.sendMessage(160 + midiChannelArp[pchannel], scaleNotes[pad], value);
    }
  }
  
  //Strumming
  public void StrummingNoteOn(byte pnote, byte pvelocity, byte pchannel)
  {
    if(strummingNoteOnVoidInProgress)
    {
      System.err.println("strummingNote On trigger in DAW while the previous void was not finished!");
    }
    strummingNoteOnVoidInProgress = true;
    // Only one strumming note is tracked, so a new note first releases the previous one through
    // StrummingNoteOff, with fromStrummingOn set to suppress its warning.
    if(pnote <= 127 && pnote >= 0) //TEMP AVOID ERROR OUTPUT
    {
      if (lastStrummingNote > 0 ) //Additionnal note off
      {
        StrummingNoteOff(pchannel, true);
      }
      lastStrummingNote = pnote;
      // The velocity is spread by humanize, with Global.strummingVelocityHumanization as the
      // standard deviation.
      NoteOn(midiChannelArp[pchannel], pnote, humanize(pvelocity,Global.strummingVelocityHumanization));
    }
    strummingNoteOnVoidInProgress = false;
  }
  
  /**
   * Releases the remembered strumming note on the given arp channel, buffering it during a
   * damper-2 reset on sustain channels; a lastStrummingNote of 0 means there is nothing to
   * release.
   */
  public void StrummingNoteOff(byte pchannel, boolean fromStrummingOn)
  {
    if(strummingNoteOnVoidInProgress && !fromStrummingOn)
    {
      System.err.println("DAW received a strummingNote Off message while there is a strummingNote On void still not finished !");
    }
    if(lastStrummingNote > 0) //TEMP AVOID ERROR OUTPUT
    {
      if(!damperPedal2BeingResetted)
        NoteOff(midiChannelArp[pchannel], lastStrummingNote);
      else
      {
        if(userData.midiChannelArpSustain[pchannel])
        {
          bufferize(midiChannelArp[pchannel],lastStrummingNote);
        }
        else
        {
          NoteOff(midiChannelArp[pchannel], lastStrummingNote);
        }
      }
      lastStrummingNote = 0;
    }
  }
  
  //Manual Arp
  
  public void ManuArpNoteOn(int pad, byte pnote, byte pvelocity, int pchannel)
  {
    if(manuArpNoteOnVoidInProgress[pad])
    {
      System.err.println("manuArpNote On trigger in DAW while the previous void on same pad was not finished!");
    }
    manuArpNoteOnVoidInProgress[pad] = true;
    // Per-pad bookkeeping like the scale path, but kept in its own manuArpNotes array.
    if(pnote <= 127 && pnote >= 0) //TEMP AVOID ERROR OUTPUT
    {
      manuArpNotes[pad] = pnote;
      NoteOn(midiChannelArp[pchannel], pnote, pvelocity);
    }
    manuArpNoteOnVoidInProgress[pad] = false;
  }
  
  /**
   * Same deferred-release rule as scaleArpNoteOff, then marks the pad empty with -1.
   */
  public void ManuArpNoteOff(int pad, int pchannel)
  {
    if(manuArpNoteOnVoidInProgress[pad])
    {
      System.err.println("DAW received a manuArpNoteOff message while there is a manuArpNoteOn void still not finished !");
    }
    if(manuArpNotes[pad] <= 127 && manuArpNotes[pad] >= 0) //TEMP AVOID ERROR OUTPUT
    {
      if(!damperPedal2BeingResetted)
        NoteOff(midiChannelArp[pchannel], manuArpNotes[pad]);
      else
      {
        if(userData.midiChannelArpSustain[pchannel])
        {
          bufferize(midiChannelArp[pchannel],manuArpNotes[pad]);
        }
        else
        {
          NoteOff(midiChannelArp[pchannel], manuArpNotes[pad]);
        }
      }
      manuArpNotes[pad] = -1;
    }
  }
  
  /**
   * Aftertouch for the pad's manual arp key, skipped when the pad holds none.
   */
  public void ManuArpPolyphonicAftertouch(int pad, byte value, int pchannel)
  {
    if(manuArpNotes[pad] != -1)
    {
      dawBus.sendMessage(160 + midiChannelArp[pchannel], manuArpNotes[pad], value);
    }
  }
  
  /**
   * For each arp channel index, plays the first notesQty[nchan] entries of pnotes and then the
   * first snotesQty[nchan] of psnotes; each entry is [key, velocity, chance to play in percent].
   * Keys already flagged on the same MIDI channel are only counted, not resent. Every slot is
   * recorded for the pad, with -1 for a slot that did not play, so ArpNandSNotesOff releases
   * exactly what was counted.
   */
  public void ArpNandSNotesOn(int pPad,byte[] [] [] pnotes, byte[] [] [] psnotes,byte[] notesQty, byte[] snotesQty, byte[] standardDev)
  {
    if(arpNoteOnVoidInProgress[pPad])
    {
      System.err.println("arpNote On trigger in DAW while the previous void on same pad was not finished!");
    }
    arpNoteOnVoidInProgress[pPad] = true;
    
    //Main Arp
    for (int nchan = 0 ; nchan < Global.arpChannelQty; nchan++)
    {
      for (int i = 0 ; i < notesQty[nchan] ; i++)
      {
        boolean playTrigger;
        
          // A chance of 100 always plays and 0 never does. Otherwise r.nextInt(100) draws 0..99,
          // so a chance of 30 plays on 30 of the 100 values.
          if(pnotes[i][nchan] [2] == 100) //100 = Always Play
            playTrigger = true;
          else
          {
          if(pnotes[i][nchan] [2] == 0) //0 = Never Play
            playTrigger = false;
          else //Else Play lottery
            if(r.nextInt(100) < pnotes[i][nchan] [2]) //TRUE - Will play
              playTrigger = true;
            else //FALSE - Won't play
              playTrigger = false;
          }
          
        if(pnotes[i][nchan] [0] <= 127 && pnotes[i][nchan] [0] >= 0 && playTrigger == true) //TEMP AVOID ERROR OUTPUT
        {
          lastArpNotes[pPad][i][nchan] = pnotes[i][nchan] [0];
          // The flag stays set after this pad lets go, so until resetDoubleOnPrevention any repeat
          // of this key from any pad only adds a holder; the counter still needs one NoteOff per
          // holder.
          if(!notesStatusArpPreventDoubleOn[midiChannelArp[nchan]][pnotes[i][nchan] [0]])
          {
            NoteOn(midiChannelArp[nchan], pnotes[i][nchan] [0],humanize(pnotes[i][nchan] [1],standardDev[nchan]));
          }
          else
          {
            NoteOnQtyIncreaseOnly(midiChannelArp[nchan], pnotes[i][nchan] [0]);
          }
          notesStatusArpPreventDoubleOn[midiChannelArp[nchan]][pnotes[i][nchan] [0]]=true;
        }
        else
        {
          lastArpNotes[pPad][i][nchan] = -1;
        }
      }
      // Stored even when entries were skipped, since skipped slots hold -1 and are ignored on
      // release.
      lastArpNotesQty[pPad][nchan] = notesQty[nchan];
      
      // The scale-arp entries follow the same chance, double-on and -1 rules, on the same MIDI
      // channel.
      for (int i = 0 ; i < snotesQty[nchan] ; i++)
      {
        boolean playTrigger;
        
        if(psnotes[i][nchan] [2] == 100) //100 = Always Play
          playTrigger = true;
        else
        {
        if(psnotes[i][nchan] [2] == 0) //0 = Never Play
          playTrigger = false;
        else //Else Play lottery
          if(r.nextInt(100) < psnotes[i][nchan] [2]) //TRUE - Will play
            playTrigger = true;
          else //FALSE - Won't play
            playTrigger = false;
        }
          
        if(psnotes[i][nchan] [0] <= 127 && psnotes[i][nchan] [0] >= 0 && playTrigger == true) //TEMP AVOID ERROR OUTPUT
        {
          lastscaleArpNotes[pPad][i][nchan] = psnotes[i][nchan] [0];
          if(!notesStatusArpPreventDoubleOn[midiChannelArp[nchan]][psnotes[i][nchan] [0]])
          {
            NoteOn(midiChannelArp[nchan], psnotes[i][nchan] [0],humanize(psnotes[i][nchan] [1],standardDev[nchan]));
          }
          else
          {
            NoteOnQtyIncreaseOnly(midiChannelArp[nchan], psnotes[i][nchan] [0]);
          }
          notesStatusArpPreventDoubleOn[midiChannelArp[nchan]][psnotes[i][nchan] [0]] = true;
        }
        else
        {
          lastscaleArpNotes[pPad][i][nchan] = -1;
        }
      }
      lastscaleArpNotesQty[pPad][nchan] = snotesQty[nchan];
    }
    arpNoteOnVoidInProgress[pPad] = false;
  }
  
  //Velocity with normal law but corrected for not going to 0
  public byte humanize (byte pVelocity, int sd)
  {
    int returnValue = pVelocity;
    if(sd==0 || pVelocity<=0) returnValue=pVelocity; else
    {
      // The centre is moved so that centre ±3·sd fits in 1..127: vel 120 with sd 5 is centred at
      // 112, and vel 10 with sd 5 at 15. If both shifts apply, as with a large sd, the second one
      // wins.
      int center = pVelocity;
      if (pVelocity + 3*sd > 127) center = 127 - 3*sd;
      if (pVelocity - 3*sd < 1) center = 3*sd;
      
      int rand = (int)Math.round((r.nextGaussian()*sd));
      // Draws beyond three standard deviations fall back to the centre, and the final clamp keeps
      // the result in 1..127.
      if(Math.abs(rand) > 3*sd)rand = 0;
      
      returnValue = center + rand;
      if(returnValue < 1) returnValue = 1;
      if(returnValue > 127) returnValue = 127;
    }
      return (byte) returnValue;
  }
  
  /**
   * Clears every double-on flag so the next arp hit on a key sends a real note-on; it leaves the
   * note counters untouched.
   */
  public void resetDoubleOnPrevention ()
  {
    for (int i = 0 ; i < 16 ; i++)
    {
      for(int j = 0 ; j < 128 ; j++)
      {
        notesStatusArpPreventDoubleOn[i][j] = false;
      }
    }
  }
  
  /**
   * Drum version of ArpNandSNotesOn: the entries are [key, velocity, chance] on midiChannelDrums,
   * with one standard deviation for the whole pad, and the same double-on and -1 bookkeeping.
   */
  public void ArpDrumNotesOn(int pPad,byte[] [] dnotes,int notesQty, byte standardDev)
  {
    if(arpDrumNoteOnVoidInProgress[pPad])
    {
      System.err.println("arpDrumNote On trigger in DAW while the previous void on same pad was not finished!");
    }
    arpDrumNoteOnVoidInProgress[pPad] = true;
    
    //Drums
    for (int i = 0 ; i < notesQty ; i++)
      {
        boolean playTrigger;
        
          if(dnotes[i] [2] == 100) //100 = Always Play
            playTrigger = true;
          else
          {
          if(dnotes[i] [2] == 0) //0 = Never Play
            playTrigger = false;
          else //Else Play lottery
            if(r.nextInt(100) < dnotes[i] [2]) //TRUE - Will play
              playTrigger = true;
            else //FALSE - Won't play
              playTrigger = false;
          }
          
        if(dnotes[i][0] <= 127 && dnotes[i][0] >= 0 && playTrigger == true) //TEMP AVOID ERROR OUTPUT
        {
          lastArpDrumNotes[pPad][i] = dnotes[i][0];
          if(!notesStatusArpPreventDoubleOn[midiChannelDrums][dnotes[i][0]])
          {
            NoteOn(midiChannelDrums, dnotes[i][0],humanize(dnotes[i][1],standardDev));
          }
          else
          {
            NoteOnQtyIncreaseOnly(midiChannelDrums, dnotes[i][0]);
          }
          notesStatusArpPreventDoubleOn[midiChannelDrums][dnotes[i][0]]=true;
        }
        else
        {
          lastArpDrumNotes[pPad][i] = -1;
        }
      }
      lastArpDrumNotesQty[pPad] = notesQty;
    
    arpDrumNoteOnVoidInProgress[pPad] = false;
  }
  
  /**
   * Releases every key the pad's last ArpNandSNotesOn recorded, skipping -1 slots, and zeroes the
   * counts. During a damper-2 reset, keys on arp channels with sustain enabled are queued by
   * bufferize instead, to be released after the pedal is pressed again.
   */
  public void ArpNandSNotesOff (int pPad)
  {
    if(arpNoteOnVoidInProgress[pPad])
    {
      System.err.println("DAW received a arpNoteOff message while there is a arpNoteOn void still not finished !");
    }
    if(!damperPedal2BeingResetted)
    {
      //Main Arp
      for (int nchan = 0 ; nchan < Global.arpChannelQty; nchan++)
      {
        for (int i = 0 ; i < lastArpNotesQty[pPad][nchan]; i++)
        {
          //TEMP AVOID ERROR OUTPUT
          if(lastArpNotes[pPad][i][nchan] <= 127 && lastArpNotes[pPad][i][nchan] >= 0)
          {
            NoteOff(midiChannelArp[nchan], lastArpNotes[pPad][i][nchan]);
          }
        }
        lastArpNotesQty[pPad][nchan] = 0;
        
        //Scale Arp
        for (int i = 0 ; i < lastscaleArpNotesQty[pPad][nchan]; i++)
        {
          //TEMP AVOID ERROR OUTPUT
          if(lastscaleArpNotes[pPad][i][nchan] <= 127 && lastscaleArpNotes[pPad][i][nchan] >= 0)
          {
            NoteOff(midiChannelArp[nchan], lastscaleArpNotes[pPad][i][nchan]);
          }
        }
        lastscaleArpNotesQty[pPad][nchan] = 0;
      }
    }
    else
    {
      //Main Arp
      for (byte nchan = 0 ; nchan < Global.arpChannelQty; nchan++)
      {
        for (int i = 0 ; i < lastArpNotesQty[pPad][nchan]; i++)
        {
          //TEMP AVOID ERROR OUTPUT
          if(lastArpNotes[pPad][i][nchan] <= 127 && lastArpNotes[pPad][i][nchan] >= 0)
          {
            if(userData.midiChannelArpSustain[nchan])
            {
              bufferize(midiChannelArp[nchan],lastArpNotes[pPad][i][nchan]);
            }
            else
            {
              NoteOff(midiChannelArp[nchan], lastArpNotes[pPad][i][nchan]);
            }
          }
        }
        lastArpNotesQty[pPad][nchan] = 0;
        
        //Scale Arp
        for (int i = 0 ; i < lastscaleArpNotesQty[pPad][nchan]; i++)
        {
          //TEMP AVOID ERROR OUTPUT
          if(lastscaleArpNotes[pPad][i][nchan] <= 127 && lastscaleArpNotes[pPad][i][nchan] >= 0)
          {
            if(userData.midiChannelArpSustain[nchan])
            {
              bufferize(midiChannelArp[nchan],lastscaleArpNotes[pPad][i][nchan]);
            }
            else
            {
              NoteOff(midiChannelArp[nchan], lastscaleArpNotes[pPad][i][nchan]);
            }
          }
        }
        lastscaleArpNotesQty[pPad][nchan] = 0;
      }
    }
    
  }
  
  /**
   * Writes one deferred off at damper2BufferPos. If the slot still holds an earlier entry because
   * the ring has wrapped, that earlier note is released at once so it is not lost. With 4 slots,
   * writes go to slots 0 to 3, the position wraps to 0 with a message, and a fifth write sends the
   * off stored in slot 0 before replacing it.
   */
  public synchronized void bufferize(byte pmidiChannelArp, byte plastArpNotes)
  {
    if(damper2NotesBuffer[damper2BufferPos][1] != 0) NoteOff(damper2NotesBuffer[damper2BufferPos][0],damper2NotesBuffer[damper2BufferPos][1]);
    damper2NotesBuffer[damper2BufferPos][0] = pmidiChannelArp;
    damper2NotesBuffer[damper2BufferPos][1] = plastArpNotes;
    damper2BufferPos++;
    if(damper2BufferPos >= Global.maxDamper2BufferNotes) {System.err.println("Damper 2 Reset Notes Buffer Overload");  damper2BufferPos = 0;}
  }
  
  /**
   * Releases the pad's recorded drum keys on midiChannelDrums; drums are never deferred during a
   * damper-2 reset.
   */
  public void ArpDrumNotesOff (int pPad)
  {
    if(arpDrumNoteOnVoidInProgress[pPad])
    {
      System.err.println("DAW received a arpDrumNoteOff message while there is a arpDrumNoteOn void still not finished !");
    }
    for (int i = 0 ; i < lastArpDrumNotesQty[pPad]; i++)
    {
      //TEMP AVOID ERROR OUTPUT
      if(lastArpDrumNotes[pPad][i]<= 127 && lastArpDrumNotes[pPad][i] >= 0)
      {
        NoteOff(midiChannelDrums, lastArpDrumNotes[pPad][i]);
      }
    }
    lastArpDrumNotesQty[pPad] = 0;
    
  }
  
  /**
   * Calls ArpNandSNotesOff for pad indices 0 to Global.maxArpQty - 1, so each of those pads
   * releases or defers its notes by the same rules.
   */
  public void ArpNotesOffAllPads()
  {
    for (int pPad = 0 ; pPad < Global.maxArpQty; pPad++)
    {
      ArpNandSNotesOff(pPad);
    }
  }
  
  public void ArpDrumNotesOffAllPads()
  {
    for (int pPad = 0 ; pPad < Global.maxArpQty; pPad++)
    {
      ArpDrumNotesOff(pPad);
    }
  }
  
  /**
   * Records the pressed state in userData and sends CC64 127 only on arp channels whose sustain
   * option is on.
   */
  public void DamperPedal2On()
  {
    userData.setDamperPedal2Pressed(true);
    int v = 127;
    for (int nChan = 0;nChan < Global.arpChannelQty; nChan++)
    {
      if (userData.midiChannelArpSustain[nChan]) DamperPedal(midiChannelArp[nChan], v);
    }
  }
  
  /**
   * Sends pedal-down on one arp channel index regardless of its sustain option and without
   * changing userData.
   */
  public void individualDamperPedal2On(int arpChannel)
  {
    int v = 127;
    DamperPedal(midiChannelArp[arpChannel], v);
  }
  
  /**
   * Mirror of DamperPedal2On: stores the pedal as released and sends CC64 0 on the sustain-enabled
   * arp channels.
   */
  public void DamperPedal2Off()
  {
    userData.setDamperPedal2Pressed(false);
    int v = 0;
    for (int nChan = 0;nChan < Global.arpChannelQty; nChan++)
    {
      if (userData.midiChannelArpSustain[nChan]) DamperPedal(midiChannelArp[nChan], v);
    }
  }
  
  /**
   * Sends pedal-up on one arp channel index without changing userData.
   */
  public void individualDamperPedal2Off(int arpChannel)
  {
    int v = 0;
    DamperPedal(midiChannelArp[arpChannel], v);
  }
  
  /**
   * Second half of a damper-2 reset, run on scheduler2: it presses the pedal again, waits, sends
   * the queued offs and ends the reset so that new offs go out directly.
   */
  final Runnable scheduledDamperPedal2On = new Runnable() {
      public void run() {
          DamperPedal2On();
          // This pause lets the pedal-on take effect before the buffered note-offs go out. It runs
          // on the scheduler2 thread, not the caller's.
          // A cancelled task stops here: the reset that cancelled it flushes and reschedules.
          try{Thread.sleep(Global.notesOffDelayAfterDamperBackOn);} catch (InterruptedException e) {return;}
          flushPedal2Buffer();
          damperPedal2BeingResetted = false;
      }
    };
  
  /**
   * Sends every queued off, empties all slots and rewinds the write position. NoteOff still
   * applies the counters, so a key restarted meanwhile keeps sounding until its other holders
   * release it.
   */
  public synchronized void flushPedal2Buffer()
  {
    for (int i = 0;i < Global.maxDamper2BufferNotes; i++)
    {
      if(damper2NotesBuffer[i][1] != 0) NoteOff(damper2NotesBuffer[i][0],damper2NotesBuffer[i][1]);
      damper2NotesBuffer[i][0] = 0;
      damper2NotesBuffer[i][1] = 0;
    }
    damper2BufferPos = 0;
  }
  
  /**
   * Starts or restarts a damper-2 reset. With no reset running and the pedal stored as pressed, it
   * lifts the pedal, turns on buffering and schedules scheduledDamperPedal2On after
   * Global.damperResetSleepTime ms. If a reset is already running, it sends the queued offs now,
   * cancels the pending task and schedules a fresh one, so the pedal stays up for the full delay
   * again. With no reset running and the pedal not pressed, nothing happens.
   */
  public void resetDamperPedal2()
    {
      if(!damperPedal2BeingResetted)
      {
        if(userData.getDamperPedal2Pressed())
        {
          DamperPedal2Off();
          // Set after the pedal is lifted and before scheduling, so offs arriving from here on are
          // buffered until the task flushes them.
          damperPedal2BeingResetted = true;
          scheduledFuture2 = scheduler2.schedule(scheduledDamperPedal2On,Global.damperResetSleepTime,TimeUnit.MILLISECONDS);
        }
      }
      else
      {
        // This holds when the pending task has already pressed the pedal again and is in its
        // pause, so the pedal is lifted once more.
        if(userData.getDamperPedal2Pressed())
        {
          DamperPedal2Off();
        }
        flushPedal2Buffer();
        // cancel(true) interrupts a task that is sleeping; it then returns without flushing, which
        // is why the buffer was flushed just above.
        scheduledFuture2.cancel(true);
        scheduledFuture2 = scheduler2.schedule(scheduledDamperPedal2On,Global.damperResetSleepTime,TimeUnit.MILLISECONDS);
      }
    }
  
  /**
   * Resends pedal-down on the sustain-enabled arp channels when the stored state is pressed; it
   * never sends pedal-up.
   */
  public void updateDamperPedal2()
    {
      if(userData.getDamperPedal2Pressed()) DamperPedal2On();
    }
}//END OF CLASS
