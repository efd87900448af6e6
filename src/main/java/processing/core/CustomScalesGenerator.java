package processing.core;

import DAW.Chords;

/*
 * Generates a new scale from a predefined scale in Chords, but substituting few notes if scale is not complete, based on the chosen notes before activating a custom scale
 * All scales considered must have all notes within the first octave using modulo 12
 * 4 notes or more must be played.
 * In edge cases, many possible substitutes can be found. One custom scale will be generated. 
 * 
 * Reference scale have to be provided, in ascending order, from the lowest value to the highest value considering a relative tonality based modulo 12.
 * For instance: 
 * - reference scale: {C,D,E,F,G,A} or {0,2,4,5,7,9};
 * - User chosen scale: {D,E,F,G} or {2;4;5;7}
 * Things fail if chosen scale is not included in reference scale
 * 
 * Cannot be used to replace scales made of less than 4 notes
 * Checked notes are done modulo 12, based on the base played key
 * The reference scale is put in ascending order
 */

public class CustomScalesGenerator {

	Chords chords;

	public CustomScalesGenerator(Chords pchords) {
		System.out.println("Creating CustomerScalesGenerator Object");
		chords = pchords;
	}

	public byte[] generateCustomScale(int reference_scale_index, byte[] playedChord, byte scaleRootIncTsp) {

		byte[] ReferenceScale = new byte[chords.scales[reference_scale_index].length];
		byte[] CustomScale = new byte[chords.scales[reference_scale_index].length];
		for (int i = 0; i < ReferenceScale.length; i++) {
			ReferenceScale[i] = chords.scales[reference_scale_index][i];
			CustomScale[i] = ReferenceScale[i];
		}

		if (ReferenceScale.length < 4
				|| (ReferenceScale.length == 4 && (ReferenceScale[0] - ReferenceScale[ReferenceScale.length - 1]) % 12 == 0)
				|| ReferenceScale.length > 8) {
			System.err.println("The scale used in CustomScalesGenerator must have a length at least equal to 4, even 5 if the last note is equivalent to first note modulo 12; also, it must be smaller or equal to 8; returning reference scale");
			return ReferenceScale;
		}

		playedChord = playedChord.clone();
		playedChord[0] = (byte) (playedChord[0] - scaleRootIncTsp);
		playedChord[1] = (byte) (playedChord[1] - scaleRootIncTsp);
		playedChord[2] = (byte) (playedChord[2] - scaleRootIncTsp);
		playedChord[3] = (byte) (playedChord[3] - scaleRootIncTsp);

		// Look for notes to modify, calculation must be done in scale
		int notefound_index = 0;

		boolean[] ReferenceScaleNoteBlocked = new boolean[ReferenceScale.length];
		for (int i = 0; i < ReferenceScale.length; i++)
			ReferenceScaleNoteBlocked[i] = false;

		byte[] NotFoundNote = new byte[4];
		int NotFoundNoteQty = 0;
		for (int i = 0; i < 4; i++) {
			boolean found = false;
			notefound_index = 0;
			while (!found && notefound_index < ReferenceScale.length) {
				if ((playedChord[i] - ReferenceScale[notefound_index]) % 12 == 0) {
					found = true;
				}
				notefound_index++;
			}

			if (found) // A note is already existing in the scale
				ReferenceScaleNoteBlocked[notefound_index - 1] = true;
			else // Not found so let's store the note to be inserted, with correct octave position
			{
				boolean alreadyNotfound = false;
				for (int j = 0; j < NotFoundNoteQty; j++)
					if ((NotFoundNote[j] - playedChord[i]) % 12 == 0)
						alreadyNotfound = true;
				if (!alreadyNotfound) {
					NotFoundNote[NotFoundNoteQty] = (byte) Math.floorMod(playedChord[i], 12);
					NotFoundNoteQty++;
				}
			}
		}

		// We consider the last note of the scale and disable that last note if the scale includes 2 octaves
		if ((ReferenceScale[0] - ReferenceScale[ReferenceScale.length - 1]) % 12 == 0)
			ReferenceScaleNoteBlocked[ReferenceScale.length - 1] = true;

		// Score to sort solutions
		if (NotFoundNoteQty >= 1) {
			
			// factorial(8) = 40320, / 2 = 20160, /3 = 6720, /4 = 1680.
			// Indeed, it's possible to have up to 1680 solutions with a scale of 8 notes and with 4 notes to de-duplicate.
			// As the reference scale is sorted, a note 0 will necessary be smaller or equal to note 1, then smaller or equal to note 2 and so on, that's why we consider 1680 situations with this "n! /p!" calculation where n = scale.length and p = NotFoundNoteQty
			
			byte[] score = new byte[1680]; // Max 4 notes replaced with 8 notes scale +> (8! / 4!) = 1680 solutions
			byte[][] scoreSlots = new byte[1680][4]; // max 1680 solutions over 4 notes
			int indexScore = 0;
			int miniScore = 25; // initializing to a huge value
			int solutions = 0;

			int score1 = 0;
			int score2 = 0;
			int score3 = 0;
			int score4 = 0;

			// NB: only possible to have 1680 solutions max
			for (int i = 0; i < ReferenceScale.length && NotFoundNoteQty >= 1; i++) {
				boolean skip1 = false;
				if (!ReferenceScaleNoteBlocked[i]) {
					score1 = (byte) Math.min(Math.abs(NotFoundNote[0] - (ReferenceScale[i] % 12)),
							12 - Math.abs(NotFoundNote[0] - (ReferenceScale[i] % 12)));
					if (NotFoundNoteQty == 1) { // check only first loop
						score[indexScore] = (byte) (score1);
						scoreSlots[indexScore][0] = (byte) i;
						if (score[indexScore] < miniScore) { // look for a better score
							miniScore = score[indexScore];
							solutions = 0; // Reset solution count, because new mini
						}
						if (score[indexScore] == miniScore) // we have a solution, increase the quantity of solutions
							solutions++;
						indexScore++;
					}
				} else
					skip1 = true;

				for (int j = 0; j < ReferenceScale.length && NotFoundNoteQty >= 2 && !skip1; j++) {
					if (i != j) {
						boolean skip2 = false;
						if (!ReferenceScaleNoteBlocked[j]) {
							score2 = Math.min(Math.abs(NotFoundNote[1] - (ReferenceScale[j] % 12)),
									12 - Math.abs(NotFoundNote[1] - (ReferenceScale[j] % 12)));
							if (NotFoundNoteQty == 2) { // check only the second loop
								score[indexScore] = (byte) (score1 + score2);
								scoreSlots[indexScore][0] = (byte) i;
								scoreSlots[indexScore][1] = (byte) j;
								if (score[indexScore] < miniScore) {
									miniScore = score[indexScore];
									solutions = 0; // Reset solution count, because new mini
								}
								if (score[indexScore] == miniScore) // new solution
									solutions++;
								indexScore++;
							}
						} else
							skip2 = true;

						for (int k = 0; k < ReferenceScale.length && NotFoundNoteQty >= 3 && !skip2; k++) {
							if (k != i && k != j) {
								boolean skip3 = false;
								if (!ReferenceScaleNoteBlocked[k]) {
									score3 = Math.min(Math.abs(NotFoundNote[2] - (ReferenceScale[k] % 12)),
											12 - Math.abs(NotFoundNote[2] - (ReferenceScale[k] % 12)));
									if (NotFoundNoteQty == 3) { // check only third loop
										score[indexScore] = (byte) (score1 + score2 + score3);
										scoreSlots[indexScore][0] = (byte) i;
										scoreSlots[indexScore][1] = (byte) j;
										scoreSlots[indexScore][2] = (byte) k;
										if (score[indexScore] < miniScore) {
											miniScore = score[indexScore];
											solutions = 0; // Reset solution count, because new mini
										}
										if (score[indexScore] == miniScore) // new solution
											solutions++;
										indexScore++;
									}
								} else
									skip3 = true;

								for (int l = 0; l < ReferenceScale.length && NotFoundNoteQty == 4 && !skip3; l++) {
									if (l != i && l != j && l != k) {
										if (!ReferenceScaleNoteBlocked[l]) {
											score4 = Math.min(Math.abs(NotFoundNote[3] - (ReferenceScale[l] % 12)),
													12 - Math.abs(NotFoundNote[3] - (ReferenceScale[l] % 12)));
											if (NotFoundNoteQty == 4) {
												// check only fourth loop
												score[indexScore] = (byte) (score1 + score2 + score3 + score4);
												scoreSlots[indexScore][0] = (byte) i;
												scoreSlots[indexScore][1] = (byte) j;
												scoreSlots[indexScore][2] = (byte) k;
												scoreSlots[indexScore][3] = (byte) l;
												if (score[indexScore] < miniScore) {
													miniScore = score[indexScore];
													solutions = 0; // Reset solution count, because new mini
												}
												if (score[indexScore] == miniScore) // new solution
													solutions++;
												indexScore++;
											}
										}
									} // if l different from others
								}
							}
						}
					}
				}
			}

			// Retrieve best scores
			// positions of slots chosen
			byte[][] solution = new byte[solutions][NotFoundNoteQty]; // Max solutions = 1680
			int solu = -1;
			// We check all scores <= miniscore
			for (int i = 0; i < indexScore; i++) {
				if (score[i] == miniScore) {
					if (NotFoundNoteQty >= 1)
						solution[++solu][0] = scoreSlots[i][0];
					if (NotFoundNoteQty >= 2)
						solution[solu][1] = scoreSlots[i][1];
					if (NotFoundNoteQty >= 3)
						solution[solu][2] = scoreSlots[i][2];
					if (NotFoundNoteQty >= 4)
						solution[solu][3] = scoreSlots[i][3];
				}
			}

			boolean aPureSolutionMatchingUserPreferenceHasBeenFound = false;
			boolean aPureAlternativeSolutionHasBeenFound = false;
			int solutionNb = 0;
			int alternativeSolutionNb = 0;

			// Let's play, check tendencies for all solutions
			for (int j = 0; j < solutions; j++) {

				int tendency = 0;
				if (NotFoundNoteQty >= 1) {
					if (ReferenceScale[solution[j][0]] % 12 > NotFoundNote[0])
						tendency++;
					else
						tendency--;
				}

				if (NotFoundNoteQty >= 2) {
					if (ReferenceScale[solution[j][1]] % 12 > NotFoundNote[1])
						tendency++;
					else
						tendency--;
				}

				if (NotFoundNoteQty >= 3) {
					if (ReferenceScale[solution[j][2]] % 12 > NotFoundNote[2])
						tendency++;
					else
						tendency--;
				}

				if (NotFoundNoteQty >= 4) {
					if (ReferenceScale[solution[j][3]] % 12 > NotFoundNote[3])
						tendency++;
					else
						tendency--;
				}

				// In priority, we favor solutions with same tendency as the user choice.
				// If no solution matches with that tendency (Up or Down), then we use the other tendency
				if (tendency == NotFoundNoteQty) {
					if (Global.customScaleTendencyPreference == 0) { // user preference
						aPureSolutionMatchingUserPreferenceHasBeenFound = true;
						solutionNb = j;
					} else {
						alternativeSolutionNb = j;
						aPureAlternativeSolutionHasBeenFound = true;
					}
				} else if (tendency == -NotFoundNoteQty) {
					if (Global.customScaleTendencyPreference == 1) {
						aPureSolutionMatchingUserPreferenceHasBeenFound = true;
						solutionNb = j;
					} else {
						alternativeSolutionNb = j;
						aPureAlternativeSolutionHasBeenFound = true;
					}
				}
			}

			// NOw, automatically check solution based on tendency, or just the one with lowest score
			if (aPureSolutionMatchingUserPreferenceHasBeenFound) {
				// We prefer a pure solution
				if (NotFoundNoteQty >= 1)
					CustomScale[solution[solutionNb][0]] = NotFoundNote[0];
				if (NotFoundNoteQty >= 2)
					CustomScale[solution[solutionNb][1]] = NotFoundNote[1];
				if (NotFoundNoteQty >= 3)
					CustomScale[solution[solutionNb][2]] = NotFoundNote[2];
				if (NotFoundNoteQty >= 4)
					CustomScale[solution[solutionNb][3]] = NotFoundNote[3];
			} else if (aPureAlternativeSolutionHasBeenFound) {
				// We use the only pure alternative available
				if (NotFoundNoteQty >= 1)
					CustomScale[solution[alternativeSolutionNb][0]] = NotFoundNote[0];
				if (NotFoundNoteQty >= 2)
					CustomScale[solution[alternativeSolutionNb][1]] = NotFoundNote[1];
				if (NotFoundNoteQty >= 3)
					CustomScale[solution[alternativeSolutionNb][2]] = NotFoundNote[2];
				if (NotFoundNoteQty >= 4)
					CustomScale[solution[alternativeSolutionNb][3]] = NotFoundNote[3];
			} else {
				// If no pure solution, we use the first solution with the lowest score
				if (NotFoundNoteQty >= 1)
					CustomScale[solution[0][0]] = NotFoundNote[0];
				if (NotFoundNoteQty >= 2)
					CustomScale[solution[0][1]] = NotFoundNote[1];
				if (NotFoundNoteQty >= 3)
					CustomScale[solution[0][2]] = NotFoundNote[2];
				if (NotFoundNoteQty >= 4)
					CustomScale[solution[0][3]] = NotFoundNote[3];
			}

			return tri(CustomScale);
		}

		return ReferenceScale;
	}

	private void displayScale(byte[] scaleToDisplay) {
		System.out.print("{");
		for (int i = 0; i < scaleToDisplay.length; i++)
			System.out.print(scaleToDisplay[i] + ";");
		System.out.println("}");
	}

	/**
	 * This method sort in ascending order.
	 * 
	 * @param ptab
	 *            : byte array to sort
	 * @return : return an array with sorted notes
	 */
	public static byte[] tri(byte[] ptab) {

		byte[] ret = new byte[ptab.length];

		for (int i = 0; i < ptab.length; i++)
			ret[i] = ptab[i];

		for (int i = 0; i < ret.length - 1; i++) {
			int index = i;
			for (int j = i + 1; j < ret.length; j++) {
				if (ret[j] < ret[index])
					index = j;
			}
			byte min = ret[index];
			ret[index] = ret[i];
			ret[i] = min;
		}
		return ret;
	}
}
