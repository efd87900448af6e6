// A small stand-in for the "themidibus" library, written for the program since no registry serves
// it. The program only uses this class as a parameter type of empty callbacks.
package themidibus;

public class Note {
	public int channel, pitch, velocity;

	public Note(int channel, int pitch, int velocity) {
		this.channel = channel;
		this.pitch = pitch;
		this.velocity = velocity;
	}
}
