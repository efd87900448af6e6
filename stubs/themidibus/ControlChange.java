// A small stand-in for the "themidibus" library, written for the program since no registry serves
// it. The program only uses this class as a parameter type of empty callbacks.
package themidibus;

public class ControlChange {
	public int channel, number, value;

	public ControlChange(int channel, int number, int value) {
		this.channel = channel;
		this.number = number;
		this.value = value;
	}
}
