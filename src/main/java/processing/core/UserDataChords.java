package processing.core;

import java.io.Serializable;

// all the user data concerning Chords Banks, stored into one object
public class UserDataChords implements Serializable {

	/**
	 * A fixed UID lets saved objects deserialize while the field layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	public int version=1; // version for forward compatibility

	/**
	 * Read from Global once per instance, so all arrays below are sized to the value Global holds
	 * when the object is built.
	 */
	int maxChordsBankQty = Global.maxChordsBankQty;


	//---------------------------------------------------------------
	// List of chords recorded in all chordPads Mode in all memories
	// 10 fields: Erase(1=recorded), RealRoot, ScaleRootIncTsp, renv, DiCh, Chord, nKey, Cc, Scale, targetRenv
	private int[][][] chordsRec = new int[maxChordsBankQty][16][10];  // a Chord is thus identified by: Number of Bank, Pad Number, Field
	//---------------------------------------------------------------

	//---------------------------------------------------------------
	// Custom scales recorded in each chord
	public byte[][][] chordsRecCustomScales = new byte[maxChordsBankQty][16][];
	//---------------------------------------------------------------

	//---------------------------------------------------------------
	// Current Notes of a Recorded chord (normal notes)
	byte[][][] chordsRecNotes = new byte[maxChordsBankQty][16][4];
	//---------------------------------------------------------------

	//---------------------------------------------------------------
	// Current Notes of a Recorded Arp Chord (ArpPad) for Arps
	// when arps are learnt, chordsRecArpNotes is changed accordingly
	byte[][][] chordsRecArpNotes = new byte[maxChordsBankQty][16][4];
	//---------------------------------------------------------------

	//---------------------------------------------------------------
	// Major/minor flag of each recorded chord
	byte[][] majmin = new byte[maxChordsBankQty][16];
	//---------------------------------------------------------------

	//---------------------------------------------------------------
	// LED state of pads 1-8 and 9-16 for each bank
	boolean chordsRecLeds1To8[][] = new boolean[maxChordsBankQty][8];
	boolean chordsRecLeds9To16[][] = new boolean[maxChordsBankQty][8];
	//---------------------------------------------------------------

	byte currentChordScaleRootIncTsp = 0; //scale Root including user transpose, used in Arps
	byte currentChordRealRoot = 0; //real root of current Chord (not incl. transpose), to be stored

	boolean didlearn = false; // just learnt  (used for display purposes)

	int chordBankN; //pointer to the current chord bank #
	int maxChordBankN; //highest bank number holding a recorded chord
	int chordBankPage; //which page we are on

	boolean firstArp; // first arp of a sequence ?
	boolean firstArpMem;
	int chordP; //pointer to chord current pad
	boolean chordPok; //does chordP point to a recorded chord?
	boolean learnOk; //has a chord been played (and not only locked in) in current session?

	boolean[] recordedOK = new boolean[maxChordsBankQty]; //for display purposes , are we in a mem with recorded freq.

	byte[][] lastRecorded = new byte[maxChordsBankQty][4]; //the notes of the chords that has been last recorded, stored in an array so they can be used for display!  ex data stored for each chordBankN

	
	byte nP[] = new byte[4];  //notes of current chords
	byte nParP[] = new byte[4]; //Notes of recorded arps, previous chord
	byte narP[] = new byte[4];  //used to build arp notes
	byte narPmem[] = new byte[4];  
	
	
	public UserDataChords()
	{
		System.out.println("Creating User Data Chords object");
	}
	
	
	
	/*
	 * initiates all the variables to new file state
	 */
	public void initVariablesNewFile()
	{
		for (int i=0;i<maxChordsBankQty;i++)
		{
			recordedOK[i]=false;
			for (int j=0;j<8;j++)
			{
				chordsRecLeds1To8[i][j]=false;
				chordsRecLeds9To16[i][j]=false;
			}
		}

		firstArp=false;
		chordPok=false;
		learnOk=false;

		version=1;
		initVersion2();
	}
	
	/*
	 * initialize here all new variables that need new files, not needed yet
	 */
	public void initVersion2()
	{
		
	}

	public byte getCurrentChordrealRoot()
	{
		return currentChordRealRoot;
	}

	public void setCurrentChordrealRoot(int Pad)
	{
		currentChordRealRoot=(byte) chordsRec[chordBankN][Pad][1];
	}


	public byte getCurrentChordScaleRootIncTsp()
	{
		return currentChordScaleRootIncTsp;
	}

	public void setCurrentChordScaleRootIncTsp(int Pad)
	{
		currentChordScaleRootIncTsp=(byte) chordsRec[chordBankN][Pad][2];
	}


	// the chord recorded and its associated infos ------------------------
	
	//renv:
	public byte getlastRenv()
	{
		return (byte) chordsRec[chordBankN][chordP][3];		
	}	
	
	// DiCh:
	public byte getlastDiCh()
	{
		return (byte) chordsRec[chordBankN][chordP][4];
	}

	// Chord:
	public byte getlastchord()
	{
		return (byte) chordsRec[chordBankN][chordP][5];
	}

	// nKey:
	public byte getlastnKey()
	{
		return (byte) chordsRec[chordBankN][chordP][6];
	}
	
	// CC:
	public byte getlastCC()
	{
		return (byte) chordsRec[chordBankN][chordP][7];
	}
	
	public int getlastScale()
	{
		return chordsRec[chordBankN][chordP][8];
	}
	
	public byte getTargetRenv()
	{
		return (byte) chordsRec[chordBankN][chordP][9];		
	} 
	
	public byte getMajMin()
	{
		return majmin[chordBankN][chordP];
	}
	
	public boolean getRecordedOK()
	{
		return recordedOK[chordBankN];
	}

	public byte[] getLastRecorded()
	{
		return lastRecorded[chordBankN];
	}

	// Management of consecutive banks
	
	public void increaseChordBankN()
	{
		chordBankN++;
		if(chordBankN>maxChordBankN)
			chordBankN=0;
		int cmt=0;
		// cmt caps the search at maxChordsBankQty steps so it ends when no bank holds a chord. The
		// wrap is at maxChordBankN, so only banks 0..maxChordBankN are visited.
		while (!chordBankNIsFull(chordBankN) && cmt<maxChordsBankQty)
		{
			chordBankN++;
			cmt++;
			if(chordBankN>maxChordBankN)
				chordBankN=0;
		}
		
		// Banks are shown 32 per page, e.g. bank 40 is on page 1.
		chordBankPage=chordBankN/32;
	}
	
	
	public void decreaseChordBankN()
	{
		chordBankN--;
		if(chordBankN<0)
			chordBankN=maxChordBankN;
		int cmt=0;
		while (!chordBankNIsFull(chordBankN) && cmt<maxChordsBankQty)
		{
			chordBankN--;
			cmt++;
			if(chordBankN<0)
				chordBankN=maxChordBankN;
		}
		
		chordBankPage=chordBankN/32;
	}
	
	/**
	 * One step back then forward keeps the current bank if it holds a chord; otherwise it moves to
	 * the next one that does.
	 */
	public void checkChordBankN()
	{
		chordBankN--;
		if(chordBankN<0)
			chordBankN=maxChordBankN;
		increaseChordBankN();
	}
	
	/**
	 * Unlike increaseChordBankN, this wraps over all banks and does not skip empty ones.
	 */
	public void increaseChordBankNnoCheck()
	{
		chordBankN++;
		if(chordBankN>maxChordsBankQty-1)
			chordBankN=0;

		chordBankPage=chordBankN/32;
	}
	
	public void decreaseChordBankNnoCheck()
	{
		chordBankN--;
		if(chordBankN<0)
			chordBankN=maxChordsBankQty-1;

		chordBankPage=chordBankN/32;
	}
	
	public void setChordBankN(int pChordBankN)
	{
		// Out-of-range numbers are ignored without any message.
		if (pChordBankN<=maxChordsBankQty-1 && pChordBankN>=0)
		{
			chordBankN=pChordBankN;
			chordBankPage=chordBankN/32;
		}
	}
	
	public int getChordBankN()
	{
		return chordBankN;
	}
	
	public int getMaxChordsQty()
	{
		return maxChordsBankQty;
	}
	
	public int getChordBankPage()
	{
		return chordBankPage;
	}

	// modifying the recorded chords and its associated infos ------------------------

	public void setChordsRec(int pchordBankN, int pPad, byte pErase, byte prealRoot, byte pscaleRootIncTsp, byte plastRenv, byte ptargetRenv, byte plastDiCh, byte plastchord, byte plastnkey, byte plastcc, int plastScale)
	{
		// normal chords
		chordsRec[chordBankN][pPad][0]=pErase;
		chordsRec[chordBankN][pPad][1]=prealRoot;
		chordsRec[chordBankN][pPad][2]=pscaleRootIncTsp;
		chordsRec[chordBankN][pPad][3]=plastRenv;
		chordsRec[chordBankN][pPad][4]=plastDiCh;
		chordsRec[chordBankN][pPad][5]=plastchord;
		chordsRec[chordBankN][pPad][6]=plastnkey;
		chordsRec[chordBankN][pPad][7]=plastcc;
		chordsRec[chordBankN][pPad][8]=plastScale;
		chordsRec[chordBankN][pPad][9]=ptargetRenv;
	}

	public void setChordsRecNotes(int pchordBankN, int pPad, byte[] pN)
	{
		for (int i=0;i<4;i++)
		{
			chordsRecNotes[chordBankN][pPad][i]=pN[i];
		}
	}

	public void resetChordsRecArpNotes(int pchordBankN, int pPad)
	{
		for (int i=0;i<4;i++)
		{
			chordsRecArpNotes[chordBankN][pPad][i]=0;	
		}
	}
	
	// Note: Arps-saving routine dealt with here !
	// Objective: Find the closest notes possible
	public void setChordsRecArpNotes(int pchordBankN, int pPad, byte [][][] pN)
	{
			//1. if first Arp, register same notes as Arp
			if (firstArp)
			{
				//0.1. treat the mem thing
				firstArp=false;			
				firstArpMem=false;

				//0.2 save first Arp notes
				for(int i = 0; i < 4; i++)
				{
					// The first arp of a sequence takes voice 0 at the middle octave index 1 and
					// does not compare with earlier notes.
					narP[i]=pN[i][0][1];
				}
			}
			else
			{
				//0.1 initialise
				int min=9999999;
				int sum;
					//0.2 test every possible pattern of notes from new chords
					for (int oct=-1;oct<2;oct++) //test all octaves
					{
						for (int vx=0;vx<3;vx++) //and all voices
						{
							sum=0;
							for (int i=0;i<4;i++)//scan all 4 notes for that octave-voice pattern
							{
								// pN is indexed [note][voice][octave+1]. A candidate's cost is the
								// summed distance from the previous arp notes, e.g. previous
								// {60,64,67,72} vs {59,64,67,71} costs 2. Because the test is
								// strict <, the earliest candidate wins a tie.
								sum=sum+ Math.abs(pN[i][vx][oct+1]-nParP[i]);
							}
							if (sum<min)//if that pattern is lower than previous, assign it instead.
							{
								for(int i = 0; i < 4; i++)
								{
									narP[i]=pN[i][vx][oct+1];
								}
								min=sum;
							}
						}
					}
			}
			//copy notes to narP and nPar at the end
			for(int i = 0; i < 4; i++)
			{
				// nParP becomes the reference the next learnt arp is compared against.
				chordsRecArpNotes[chordBankN][pPad][i]=narP[i];
				nParP[i]=narP[i]; // update old notes
			}

	}


	/**
	 * freezeArpNotes and restoreArpNotes let nParP be put back after an arp computation that
	 * should not count as the reference.
	 */
	public void freezeArpNotes()
	{
		//used to have a mem snapshot of nParP
		for(int i = 0; i < 4; i++)
		{
			narPmem[i]=nParP[i];
		}
	}
	
	public void restoreArpNotes()
	{
		//used to restore the mem snapshot into nParP
		for(int i = 0; i < 4; i++)
		{
			nParP[i]=narPmem[i];
		}
	}
	
	public void unresetFirstArp()
	{
		firstArp=firstArpMem;
	
		
	}
	
	/**
	 * Saves the current firstArp so unresetFirstArp can undo this reset.
	 */
	public void resetFirstArp()
	{
		if(firstArp) // if we are in the middle of a sequence,
			firstArpMem=true; // put firstarp in mem and reset the arps
		else
			firstArpMem=false;
		
		firstArp=true;
	}

	public void resetHasPlayedAChordinThissession()
	{
		learnOk=false;
	}

	public byte getChordsRecNoteChordP(int pn)
	{
		return chordsRecNotes[chordBankN][chordP][pn];
	}

	public byte getChordsRecNote(int pchord, int pn)
	{
		return chordsRecNotes[chordBankN][pchord][pn];
	}

	public byte getChordsRecArpNoteChordP(int pn)
	{
		return chordsRecArpNotes[chordBankN][chordP][pn];
	}

	public byte getChordsRecArpNote(int pchord, int pn)
	{
		return chordsRecArpNotes[chordBankN][pchord][pn];
	}

	/**
	 * Returns the live row for the current bank, so changes made by the caller change the stored
	 * state.
	 */
	public boolean[] getChordsRecLeds1To8()
	{
		return chordsRecLeds1To8[chordBankN];
	}
	
	public boolean[] getChordsRecLeds9To16()
	{
		return chordsRecLeds9To16[chordBankN];
	}

	public boolean chordRecIsFull(int pPad)
	{
		boolean isFull;
		// Pads outside 0..15 count as empty and are reported on stderr instead of throwing.
		if (pPad>=0 && pPad<16)
		{
			if (chordsRec[chordBankN][pPad][0]==1)
			{
				isFull=true;
			}
			else
			{
				isFull=false;
			}
		}
		else
		{
			isFull=false;
			System.err.println("Trying to assess if chordRecIsFull over the limit of 16 or under 0");
		}
		return isFull;
	}

	public boolean chordPIsFull()
	{
		boolean isFull;
		if (chordsRec[chordBankN][chordP][0]==1)
		{
			isFull=true;
		}
		else
		{
			isFull=false;
		}
		return isFull;
	}


	/**
	 * True when any of the 16 pads of bank chBKN is recorded; chBKN is not range-checked.
	 */
	public boolean chordBankNIsFull(int chBKN)
	{
		boolean isFull=false;
			for (int i=0;i<16;i++)
			{
				if (chordsRec[chBKN][i][0]==1)
				{
					isFull=true;
				}
			}
		return isFull;
	}

	// learn current Config to the CONFIG PAD chosen 
	public void learnPad(int pPad, byte prealRoot, byte[][][] pnArp, byte pscaleRootIncTsp, byte plastRenv, byte ptargetRenv, byte plastDiCh, byte plastchord, byte plastnkey, byte plastcc, int plastScale, boolean replace, byte pmajmin)
	{
		// replace: used to store copies while continuing to play

		if ((chordsRec[chordBankN][pPad][0]==1)&&replace==false)
		{
			System.out.println("Chord erased");
			didlearn=false;
			setChordsRec(chordBankN, pPad, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, 0); 
			setChordsRecNotes(chordBankN, pPad, new byte[4]); 
			majmin[chordBankN][pPad]=0;
			resetChordsRecArpNotes(chordBankN, pPad);
			// check new last chord
			checkMaxChordBankN();
			// test if still not empty
			int c = 0;
			if (pPad<8)
			{
				chordsRecLeds1To8[chordBankN][pPad]=false;
				for (int i=0;i<8;i++)
				{
					if (chordsRecLeds1To8[chordBankN][i] || chordsRecLeds9To16[chordBankN][i])
					{
						c++;
					}
				}
			}
			else
			{
				chordsRecLeds9To16[chordBankN][pPad-8]=false;
				for (int i=0;i<8;i++)
				{
					if (chordsRecLeds1To8[chordBankN][i] || chordsRecLeds9To16[chordBankN][i])
					{
						c++;
					}
				}
			}

			// With no lit pad left, the next learn starts a fresh arp sequence.
			if (c==0) // if empty, back to no first arp
			{
				resetFirstArp();
				recordedOK[chordBankN]=false;
			}
		}
		else
		{
			System.out.println("Chord learnt");
			didlearn=true;
			setChordsRec(chordBankN, pPad, (byte) 1, prealRoot, pscaleRootIncTsp, plastRenv, ptargetRenv, plastDiCh, plastchord, plastnkey, plastcc, plastScale);
			// The stored notes come from nP, filled through setNp, not from the arguments.
			setChordsRecNotes(chordBankN, pPad, nP);
			majmin[chordBankN][pPad]=pmajmin;
			if(chordBankN>maxChordBankN)
			{
				maxChordBankN=chordBankN;
			}
			lastRecorded[chordBankN][0]=nP[0];	
			lastRecorded[chordBankN][1]=nP[1];	
			lastRecorded[chordBankN][2]=nP[2];	
			lastRecorded[chordBankN][3]=nP[3];	

			recordedOK[chordBankN]=true;

			// Runs after the other fields are stored and depends on nParP and firstArp left by
			// earlier learns.
			setChordsRecArpNotes(chordBankN, pPad, pnArp);


			if(pPad<8)
			{
				chordsRecLeds1To8[chordBankN][pPad]=true;
			}
			else
			{
				chordsRecLeds9To16[chordBankN][pPad-8]=true;
			}
		}
	}
	
	public void learnChordsRecCustomScales(int pPad, byte [] customScale)
	{
		// Keeps the caller's array itself, so later changes to it show here.
		chordsRecCustomScales[chordBankN][pPad]=customScale;
	}
	

	public byte[] getCurrentChordRecCustomScales()
	{
		return chordsRecCustomScales[chordBankN][chordP];
	}

	/**
	 * Walks down to the highest bank holding a chord and stops at 0 even if bank 0 is empty.
	 */
	public void checkMaxChordBankN()
	{
		int out=0;
		while (!chordBankNIsFull(maxChordBankN) && out==0)
		{
			maxChordBankN--;
			if (maxChordBankN<0)
			{
				maxChordBankN=0;
				out=1;
			}
		}
	}

	
	
	/**
	 * Picks chordP inside the inclusive pad range pStart..pStop. dir is 1, -1 or 0 (search forward
	 * from the current pad), and jumpblanks skips empty pads. chordPok and the cached roots report
	 * the outcome.
	 */
	public void chooseChordP(boolean init, int dir, int pStart, int pStop, boolean jumpblanks)
	{
		int out=0;
		int cm=0;

		if (pStop<pStart)
		{
			System.err.println("invalid use of chooseChordP in UserDataChords, pStop must be >=pStart");
			out=1;
		}

		// case out of bounds:
		if (chordP<pStart || chordP>pStop)
		{
			init=true;
		} 

		if(init) // first run
		{
			chordP=pStart;
		}

		if(!init)
		{
			if(jumpblanks) // skip empty pads
			{
				// seek ahead a chord:
				if (dir==1)
				{

					// try the possibility that there is a chord hiding
					chordP++;
					if (chordP>pStop)
					{
						chordP=pStart;
					}
					while (!chordRecIsFull(chordP) && out==0)
					{
						chordP++;
						if (chordP>pStop)
						{
							chordP=pStart;
						}
						cm++;
						// Once every pad in the range has been tried, there is no recorded pad;
						// chordP goes back to pStart and the call fails.
						if (cm>pStop-pStart)
						{
							chordP=pStart;
							out=1;
						}
					}
				}

				if (dir==-1)
				{
					chordP--;
					if (chordP<pStart)
					{
						chordP=pStop;
					}
					while (!chordRecIsFull(chordP) && out==0)
					{
						chordP--;
						if (chordP<pStart)
						{
							chordP=pStop;
						}
						cm++;
						if (cm>pStop-pStart)
						{
							chordP=pStart;
							out=1;
						}
					}
				}
			}
			else
			{
				// move within the current run of consecutive recorded pads;
				// at the end of the run, wrap to its other end
				boolean needTolookBack=false;
				boolean needTolookForth=false;
				boolean earlyStop=false;

				if (dir==1)
				{
					// try up
					
					// do we need to test back?
					if ((chordP+1)>pStop) // test front bound
					{
						needTolookBack=true;
					}
					else
					{
						// test futur chord is OK
						if (!chordRecIsFull(chordP +1))
						{
							needTolookBack=true;
						}



					}


					// go back to the first pad of the run of recorded pads
					if(needTolookBack)
					{
						if  (chordRecIsFull(chordP))
						{
							// then test back
							while (!earlyStop && (chordRecIsFull(chordP)))
							{
								if (chordP-1>=pStart)
								{
									chordP--;
								}
								else
								{
									earlyStop=true;
								}
							}

							// bring back to first valid
							if (!earlyStop)
								chordP++;

						}
						else
						{
							// else if futur chord null and current chord ==0, fail
							out=1;
						}
					}
					else
					{
						chordP++;
					}
				}

				if (dir==-1)
				{
					// try downwards

					// do we need to test forth?
					if ((chordP-1)<pStart) // test end bound
					{
						needTolookForth=true;
					}
					else
					{
						// test futur chord is OK
						if (!chordRecIsFull(chordP -1))
						{
							needTolookForth=true;
						}



					}


					// go forth to the last pad of the run of recorded pads
					if(needTolookForth)
					{
						if  (chordRecIsFull(chordP))
						{
							// then test forth
							while (!earlyStop && (chordRecIsFull(chordP)))
							{
								if (chordP+1<=pStop)
								{
									chordP++;
								}
								else
								{
									earlyStop=true;
								}
							}

							// bring back to first valid
							if (!earlyStop)
								chordP--;

						}
						else
						{
							// else if futur chord null and current chord ==0, fail
							out=1;
						}
					}
					else
					{
						chordP--;
					}


				}
			}
		}
		// Also follows init, so a fresh start lands on the first recorded pad at or after pStart,
		// wrapping once.
		if( dir==0 || init)
		{
			while (!chordRecIsFull(chordP) && out==0)
			{
				chordP++;

				if (chordP>pStop)
				{
					chordP=pStart;
				}

				cm++;
				if (cm>pStop-pStart)
				{
					chordP=pStart;
					out=1;
				}
			}

		}

		// On success the roots are cached from fields 2 and 1 of the chosen pad; on failure they
		// read 0.
		if (out==0)
		{
			chordPok=true;
			currentChordScaleRootIncTsp=(byte) chordsRec[chordBankN][chordP][2];
			currentChordRealRoot=(byte) chordsRec[chordBankN][chordP][1];
		}
		else
		{
			chordPok=false;
			currentChordScaleRootIncTsp=0;
			currentChordRealRoot=0;
		}

	}

	
	public int getChordP()
	{
		return chordP;
	}
	

	/**
	 * Indexes outside 0..3 are ignored; a valid write marks that a chord has been played.
	 */
	public void setNp(int index, byte note)
	{
		if (index>=0 && index<4)
		{
			nP[index]=note;
			learnOk=true;
		}
	}

	public byte[] getNp()
	{
		return nP;
	}


	/**
	 * Unlike chooseChordP, this does not check that the pad is recorded and still marks chordPok
	 * true.
	 */
	public void setChordP(int pPad)
	{
		chordP=pPad;
		chordPok=true;
		currentChordScaleRootIncTsp=(byte) chordsRec[chordBankN][chordP][2];
		currentChordRealRoot=(byte) chordsRec[chordBankN][chordP][1];
	}


}
