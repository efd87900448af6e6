package processing.core;

import DAW.Chords;

/**
 * Picks a four-voice voicing for a chord from the database. It favours the one that breaks the
 * fewest voice-leading rules and moves least from the previous notes.
 */
public class HorizontalVoicing {
	
	Chords chords;
	
	/**
	 * This array is a field, so every call overwrites and returns the same array.
	 */
	int[] cc = new int[3]; // chord database index, renv, derog

	int renv, startrenv, stoprenv, mrenv;
	int alrenv;

	int stop; // defines whether we have found or not the chord
	
	int pf, hpf, vo, vl;
	// is 1 when it exists parallel (pf) or hidden (hpf) fifths/8tves
	// is 1 when it exists a voice overlap 
	// is 1 when a voice leaps more than 8 semitones (octave excepted)

	
	int nW[] = new int [4]; // new notes
	
	/**
	 * Derogation states run from 0 to 10. The value 11 is only returned as the "nothing found"
	 * marker.
	 */
	int maxderog = 11;
	
	int[][] ctOK = new int [4][maxderog]; // count of candidates for each renv and state

	/**
	 * Holds up to 50 candidates per renv and state. More than 50 voicings in one database cell
	 * would index past the end.
	 */
	int[][][] simiOK = new int [50][4][maxderog]; // sum of voice distances per candidate, renv, state
	int[][][] simiCCOK = new int [50][4][maxderog]; // database index of each candidate
	
	int derog; // identifies the state
	
	int[] priorityRenv = new int [4];
	
	public HorizontalVoicing(Chords pchords) {
		System.out.println("Creating HorizontalVoicing Object");
		chords = pchords;
	}
		
	/**
	 * nP holds the previous four notes, voice 0 to 3. The result is {database index, renv, derog}.
	 */
	public int[] returnCC(int nKey, int chord, int prenv, byte nP[], int DiCh) {
			
		// Only the counters are cleared. The simi tables are read only up to these counts, so
		// stale entries are never used.
		for (int i=0; i < 4; i++) {
			for (int j=0; j < maxderog; j++) {
				ctOK[i][j] = 0;
	}	}
		
		// We create a priority according to the renv of the last chord
		
		if (prenv == 0) { 
			// The previous renv is tried first. A prenv outside 0 to 3 leaves priorityRenv as the
			// last call set it.
			startrenv = 0; stoprenv = 3; 
			priorityRenv[0] = 0; priorityRenv[1] = 2; priorityRenv[2] = 1; priorityRenv[3] = 3; }
		else {
			startrenv = 0; stoprenv = 3; // in this case, ex: prenv = 1, so renv priorities would be 1 0 2 3
			if (prenv == 1) {
				priorityRenv[0] = 1; priorityRenv[1] = 0; priorityRenv[2] = 2; priorityRenv[3] = 3; }
			if (prenv == 2) {
				priorityRenv[0] = 2; priorityRenv[1] = 0; priorityRenv[2] = 1; priorityRenv[3] = 3; }
			if (prenv == 3) {
				priorityRenv[0] = 3; priorityRenv[1] = 0; priorityRenv[2] = 2; priorityRenv[3] = 1; }
		}
		
		stop = 0; renv = startrenv; mrenv = -1;
		
		// First pass: look for a voicing without derogation, renv by renv in priority order

		while (stop == 0 && renv <= stoprenv) {
			
			// We list all the candidates of the database with their state (derogation)
			
			for (int i=0; i < chords.chordDataBaseQty[nKey][chord][priorityRenv[renv]][DiCh]; i++) { 
				
				nW[0] = chords.chordDataBase[nKey][chord][priorityRenv[renv]][i][0][DiCh];
				nW[1] = chords.chordDataBase[nKey][chord][priorityRenv[renv]][i][1][DiCh];
				nW[2] = chords.chordDataBase[nKey][chord][priorityRenv[renv]][i][2][DiCh];
				nW[3] = chords.chordDataBase[nKey][chord][priorityRenv[renv]][i][3][DiCh];
				// nW (new notes) is one of the voicings of the database (renv, i)
							
				if (nW[0] < nP[1] && nW[1] < nP[2] && nW[2] < nP[3] &&
					nW[1] > nP[0] && nW[2] > nP[1] && nW[3] > nP[2]) { vo = 0; }
					else { vo = 1; }
					
				// Leaps are measured on voices 1 to 3 only. A move of 9 or more counts as a leap,
				// except an exact 12; for example, 9 is a leap but 12 is not.
				int g1 = Math.abs(nW[1]-nP[1]);
				int g2 = Math.abs(nW[2]-nP[2]);
				int g3 = Math.abs(nW[3]-nP[3]);
				if (g1 > 8 && g1 != 12 || g2 > 8 && g2 != 12 || g3 > 8 && g3 != 12) { vl = 1; }
				else { vl = 0; }
				
				pf = 0; hpf = 0;

				for (int l=0; l < 4; l++) {
					for (int m=0; m < 4; m++) {
							
						// A pair of voices moving in the same direction onto an interval of
						// exactly 7 or 12 is flagged. If the pair was already 7 or 12 apart, it is
						// parallel; otherwise it is hidden. A parallel pair outranks every hidden
						// one, whichever comes first.
						if (m < l && (Math.abs(nW[l]-nW[m]) == 7 || Math.abs(nW[l]-nW[m]) == 12) &&  
							( (nW[l]-nP[l] > 0 && nW[m]-nP[m] > 0) || (nW[l]-nP[l] < 0 && nW[m]-nP[m] < 0) ) ) {
							if (Math.abs(nP[l]-nP[m]) == 7 || Math.abs(nP[l]-nP[m]) == 12) { pf = 1; hpf = 0; }
							else if (pf == 0) { hpf = 1; }

				}	}	}

				// The derog number ranks severity: parallel fifths or octaves rank worst, then
				// overlap, hidden fifths and leaps. Hidden fifths with an overlap rank 6, with or
				// without a leap.
				if (pf == 0 && hpf == 0 && vl == 0 && vo == 0) { derog = 0; }
				if (pf == 0 && hpf == 0 && vl == 1 && vo == 0) { derog = 1; }
				if (pf == 0 && hpf == 1 && vl == 0 && vo == 0) { derog = 2; }
				if (pf == 0 && hpf == 0 && vl == 0 && vo == 1) { derog = 3; }
				if (pf == 0 && hpf == 1 && vl == 1 && vo == 0) { derog = 4; }
				if (pf == 0 && hpf == 0 && vl == 1 && vo == 1) { derog = 5; }
				if (pf == 0 && hpf == 1 && vo == 1) { derog = 6; }
				if (pf == 1 && hpf == 0 && vl == 0 && vo == 0) { derog = 7; }    
				if (pf == 1 && hpf == 0 && vl == 1 && vo == 0) { derog = 8; }    
				if (pf == 1 && hpf == 0 && vl == 0 && vo == 1) { derog = 9; }   
				if (pf == 1 && hpf == 0 && vl == 1 && vo == 1) { derog = 10; }
					
				simiOK [ctOK[priorityRenv[renv]][derog]] [priorityRenv[renv]][derog]  = (g1+g2+g3);
				simiCCOK[ctOK[priorityRenv[renv]][derog]] [priorityRenv[renv]][derog] = i;
					
				ctOK[priorityRenv[renv]][derog]++;
			}

			// The scan stops at the first renv that has a state-0 candidate, so later renvs are
			// never filled. The second pass runs only when all of them were scanned.
			if (ctOK[priorityRenv[renv]][0] != 0) { // if a candidate exists without derogation
				stop = 1; // the loop stops
				mrenv = priorityRenv[renv]; // mRENV corresponds to the RENV that will be chosen
			}
			
			else { // otherwise we try with the next Renv
				renv++; }
			
		}
		
		// if no chord is found, we take the step for the next derogation

		derog = 0;

		// Tries states 1 to 10 in order, and within each state tries the renvs in priority order.
		while (mrenv==-1 && derog < maxderog-1) {
	
			derog++;
			stop = 0; renv = startrenv; mrenv=-1;
		
			while (stop == 0 && renv <= stoprenv) {
				if (ctOK[priorityRenv[renv]][derog] != 0) {
					stop = 1;
					mrenv = priorityRenv[renv];
				}
				else {
					renv++;
				};
			}
		}
		// among the candidates of the chosen renv and derogation, we keep the one with the smallest simi

		int miniSimi = 9999999; // Mini-simi will be the simi to be used to retrieve the candidate given by the function
		int miniSimiI = 0; // miniSimiI is the matching i in the simi and candidate tables
	
		// if no renv was found, we take a default solution: index 0, previous renv, derog maxderog
		if (mrenv != -1) {
			for (int i=0; i<ctOK[mrenv][derog]; i++) {
			if (simiOK[i][mrenv][derog] < miniSimi) { miniSimi = simiOK[i][mrenv][derog]; miniSimiI = i; }
		}
	
		cc[0] = simiCCOK[miniSimiI][mrenv][derog]; cc[1] = mrenv; cc[2] = derog;
		 
		}
		else {
			// When nothing is found, the previous renv is kept and maxderog signals that no
			// voicing was chosen.
			cc[0] = 0; cc[1] = prenv; cc[2] = maxderog;
		}

		
		return cc;
		
	}

}
