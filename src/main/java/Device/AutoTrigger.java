package Device;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import processing.core.ColorsIndexes;
import processing.core.Global;
import processing.core.PApplet;
import processing.core.UserData;
import processing.core.UserDataArp;

/**
 * Turns clock ticks, from its own scheduler or from an external source, into counter messages for
 * the applet; internal and external positions live in separate counter sets so each source resumes
 * where it left off.
 */
public class AutoTrigger extends Thread implements ColorsIndexes {
	
	PApplet Papp;

	/**
	 * Each scheduler has a single thread, so internal ticks run on that thread, not on the
	 * caller's.
	 */
	final ScheduledExecutorService internalTick = Executors.newScheduledThreadPool(1);
	ScheduledFuture<?> internalTickFuture;	

	final ScheduledExecutorService startOut = Executors.newScheduledThreadPool(1);
	ScheduledFuture<?> startOutFuture;	

	final ScheduledExecutorService startInternal = Executors.newScheduledThreadPool(1);
	ScheduledFuture<?> startInternalFuture;	
	int delayStartTick = 1;
	int delayStartOut = 1;	
	int delayStartInternal = 1;	
	
	long subtickPeriod; //internal tick period in microseconds, derived from the BPM

	UserData userData;
	UserDataArp userDataArp;
	int internalcount;
	int externalcount;
	int currentcount;
	int internalcountSig1;
	int internalcountSig2;
	int internalcountSig3;
	int internalcountSig4;
	int internalcountSig5;
	int internalcountSig6;
	int externalcountSig1;
	int externalcountSig2;
	int externalcountSig3;
	int externalcountSig4;
	int externalcountSig5;
	int externalcountSig6;
	int currentcountSig1;
	int currentcountSig2;
	int currentcountSig3;
	int currentcountSig4;
	int currentcountSig5;
	int currentcountSig6;
	int ppq;
	/**
	 * One buffer reused for every message: [0] beat marker, [1]-[6] sigma steps, [7] downbeat, [8]
	 * transport state; the receiver gets the same array each call.
	 */
	byte[] message = new byte[9];

	boolean internalClockIsStarted=false;
	public boolean externalClockIsStarted=false;	
	boolean externalClockIsStarting=false;
	boolean externalClockIsStoping=false;
	boolean internalClockIsStarting=false;
	boolean internalClockIsStopping=false;	
	boolean holdingTicksOut=false;
	boolean pendingStartOut=false;
	boolean delayStartInternalClockInProgress=false;




	public AutoTrigger(PApplet _pApp, UserData puserData, UserDataArp puserDataArp) {

		Papp=_pApp;
		userData = puserData;
		userDataArp = puserDataArp;
		ppq = Global.ppq; // Pulse PPQ, 24 is same as MIDI default / (PPQN)	
	}
	
	
	/**
	 * Futures are cancelled before shutdown because a shut-down scheduler still runs already
	 * delayed one-shot tasks by default; after this, any start call throws
	 * RejectedExecutionException.
	 */
	public void dispose() {	
		if (internalTickFuture != null && (internalTickFuture.isCancelled()==false)) {internalTickFuture.cancel(true);}
		if (internalTick.isShutdown()==false) {internalTick.shutdown();}
		if (startOutFuture != null && (startOutFuture.isCancelled()==false)) {startOutFuture.cancel(true);}
		if (startOut.isShutdown()==false) {startOut.shutdown();}
		if (startInternalFuture != null && (startInternalFuture.isCancelled()==false)) {startInternalFuture.cancel(true);}
		if (startInternal.isShutdown()==false) {startInternal.shutdown();}
	}
	
	
	//----- RECURENT TASK, both for internal and external tick ------------------------------------------------------------------------------------------
	final Runnable tickRunnable = new Runnable() {
		public void run() {tick(false);
        }
	};
	
	
	public void tick(boolean ifFromExt) {	
		//-- send a clock tick out for internal ticks, or for external ticks when forwarding is on ------------------------------------------------------
		if ((Global.sendClockOut==1) && ((ifFromExt && Global.forwardClockOut==1) || (ifFromExt==false)) && (holdingTicksOut==false)) {Papp.sendClockTick();}
		
		//-- depending on clock source, select which counters will be used ------------------------------------------------------------------------------
		if (userData.getClockSource()==0) {
			// Counters are copied into current*, advanced, then written back to the set of the
			// active source; for a clock source other than 0 and 1 nothing is loaded, advanced or
			// stored.
			currentcount = internalcount;
			currentcountSig1 = internalcountSig1;
			currentcountSig2 = internalcountSig2;
			currentcountSig3 = internalcountSig3;
			currentcountSig4 = internalcountSig4;
			currentcountSig5 = internalcountSig5;
			currentcountSig6 = internalcountSig6;
		} 
		
		if (userData.getClockSource()==1) {
			currentcount = externalcount;
			currentcountSig1 = externalcountSig1;
			currentcountSig2 = externalcountSig2;
			currentcountSig3 = externalcountSig3;
			currentcountSig4 = externalcountSig4;
			currentcountSig5 = externalcountSig5;
			currentcountSig6 = externalcountSig6;
		}
		
		//the counter values are packed into a byte array message that is sent to the applet at the end of this block
        
		if (currentcount==0) {message[0]=tickBPMOn;}
			else if (currentcount==(ppq/3)) {message[0]=-1;}
				else {
					message[0]=0; //avoid re-sending the same last value again and again
				}
			 
		
		// Cleared on each tick so a sigma slot is nonzero only on the tick where that sigma steps.
		message[1]=0;
		message[2]=0;
		message[3]=0;
		message[4]=0;
		message[5]=0;
		message[6]=0;
		message[7]=0;
		

		//-- calculate sigma1  ------------------------------------------------------------------------------
		if (currentcount%3==0) {
			currentcountSig1++;
			message[1] = (byte) currentcountSig1;
		}
		if (currentcountSig1>=1) {currentcountSig1=0;}
		if (userData.getClockSource()==0) {internalcountSig1=currentcountSig1;}
		if (userData.getClockSource()==1) {externalcountSig1=currentcountSig1;}

		//-- calculate sigma2  ------------------------------------------------------------------------------
		if (currentcount%1==0) {
			currentcountSig2++;
			message[2] = (byte) currentcountSig2;
		}
		if (currentcountSig2>=4) {currentcountSig2=0;}
		if (userData.getClockSource()==0) {internalcountSig2=currentcountSig2;}
		if (userData.getClockSource()==1) {externalcountSig2=currentcountSig2;}
			
		//-- calculate sigma3  ------------------------------------------------------------------------------
		if (currentcount%3==0) {
			currentcountSig3++;
			message[3] = (byte) currentcountSig3;
		}
		if (currentcountSig3==1) {currentcountSig3++;} //skip the second value
		if (currentcountSig3==3) {currentcountSig3=0;} //reset to zero when 3
		if (userData.getClockSource()==0) {internalcountSig3=currentcountSig3;}
		if (userData.getClockSource()==1) {externalcountSig3=currentcountSig3;}
		
		
		//-- calculate sigma4  ------------------------------------------------------------------------------
		if (currentcount%2==0) {
			currentcountSig4++;
			message[4] = (byte) currentcountSig4;
		}
		if (currentcountSig4>=4) {currentcountSig4=0;}
		if (userData.getClockSource()==0) {internalcountSig4=currentcountSig4;}
		if (userData.getClockSource()==1) {externalcountSig4=currentcountSig4;}
	
		//-- calculate sigma5  ------------------------------------------------------------------------------
		if (currentcount%3==0) {
			currentcountSig5++;
			message[5] = (byte) currentcountSig5;
		}
		if (currentcountSig5>=4) {currentcountSig5=0;}
		if (userData.getClockSource()==0) {internalcountSig5=currentcountSig5;}
		if (userData.getClockSource()==1) {externalcountSig5=currentcountSig5;}
				
		//-- calculate sigma6  ------------------------------------------------------------------------------
		if (currentcount%6==0) {
			currentcountSig6++;
			message[6] = (byte) currentcountSig6;
		}
		if (currentcountSig6>=4) {currentcountSig6=0;}
		if (userData.getClockSource()==0) {internalcountSig6=currentcountSig6;}
		if (userData.getClockSource()==1) {externalcountSig6=currentcountSig6;}
		
		//---------------------------------------------------------------------------------------------------------------------------------------------------
			
		//increment the counters
		if (userData.getClockSource()==0) {
			internalcount++;
			currentcount++;
		}
		if (userData.getClockSource()==1) {
			externalcount++;
			currentcount++;
		}
			
		// currentcount is tested after the increment, so the downbeat marker rides on the last
		// tick of a beat (count 23 with ppq 24) and tickBPMOn on the next one; currentcount needs no
		// reset here as it is reloaded on the next tick.
		if (currentcount>=ppq) { 
			if (userData.getClockSource()==0) {internalcount=0;}
			if (userData.getClockSource()==1) {externalcount=0;}
			
			//For downbeat marker
			message[7]=1;	
			
			// Held ticks are released at the first downbeat, but not while a delayed start to the
			// output is still pending.
			if (holdingTicksOut==true && pendingStartOut==false) {	//reset the hold tick out to false at the first downbeat of external clock
				holdingTicksOut=false;
			}
			
		}
		
		Papp.messagerFromAutoTrigger(message);	
			
	}



	//-- Internal clock functions --------------------------------------------
	
	//delayed start for internal clock
	public void delayedstartInternalClock(){
		delayStartInternalClockInProgress=true;
		startInternalFuture = startInternal.schedule(startInternalRunnable, delayStartInternal, TimeUnit.MILLISECONDS);
	}
	final Runnable startInternalRunnable = new Runnable() {
		public void run() {startInternalClock();
			// The flag is cleared only after the clock has started, so stopInternalClock can still
			// cancel the pending start until then.
			delayStartInternalClockInProgress=false;
        }
	};



	public void startInternalClock(){	
		if (internalClockIsStopping == true) {
			System.out.println("Starting the Internal Clock while the stopping procedure was not finished");
		}	
		if (internalClockIsStarted () == false) {	
			internalClockIsStarting=true;

			//Send a start message to the output device when we start the internal clock
			if (Global.sendClockOut==1) {Papp.sendClockStart();}


			// Integer division truncates to whole microseconds: 120 BPM gives 60000000 / 2880 =
			// 20833 us. The BPM must be above zero.
			subtickPeriod = (60000000 / (userData.getInternalBPM() * ppq));  //the period is in microseconds

			//avoid a period of 0, which the scheduler does not accept
			if (subtickPeriod == 0) {
				subtickPeriod = 1;
			}

			internalcount = 0; 
			internalcountSig1 = 0; 
			internalcountSig2 = 0; 
			internalcountSig3 = 0; 
			internalcountSig4 = 0; 
			internalcountSig5 = 0; 
			internalcountSig6 = 0; 
			// At fixed rate, a late tick is followed by catch-up ticks so the average rate holds.
			internalTickFuture = internalTick.scheduleAtFixedRate(tickRunnable, delayStartTick * 1000L, subtickPeriod, TimeUnit.MICROSECONDS);
			System.out.println("Internal clock started at " + (60000000L / (subtickPeriod * ppq)) + "BPM");

			internalClockIsStarted = true;

			internalClockIsStarting=false;
		} 
	}
	
	
	public void stopInternalClock(){	
		// This cancels a delayed start that has not run yet, so it cannot start the clock after
		// this stop.
		if (delayStartInternalClockInProgress==true) {
			delayStartInternalClockInProgress=false;
			if (startInternalFuture != null && (startInternalFuture.isCancelled()==false)) {startInternalFuture.cancel(true);}
		}
		
		// The Starting and Stopping flags are set and cleared within one call; only a call from
		// another thread can see them, and they only trigger log messages.
		if (internalClockIsStarting==true) {
			System.out.println("Stopping the Internal Clock while the starting procedure was not finished");
		}
		if (internalClockIsStarted () == true) {
			internalClockIsStopping=true;

			//Send a stop message to the output device when we stop the internal clock
			if (Global.sendClockOut==1) {Papp.sendClockStop();}

			System.out.println("Internal clock stopped");
			if (internalTickFuture != null && (internalTickFuture.isCancelled()==false)) {internalTickFuture.cancel(true);}

			internalClockIsStarted = false;

			internalClockIsStopping=false;
		} 
	}



	public boolean internalClockIsStarted () {
		return internalClockIsStarted;
	}	
	
	
	/**
	 * internalTickFuture stays null until the first startInternalClock, so call this only after that.
	 */
	public boolean getInternalTickCancelledStatus () {
		return internalTickFuture.isCancelled();
	}

	public boolean getinternalisShutdownStatus () {
		return internalTick.isShutdown();
	}

	public boolean getinternalisTerminatedStatus () {
		return internalTick.isTerminated();
	}
	
	
	
	//-- External clock (from OUT MIDI channel) functions --------------------------------------------

	public void externalClockStart(boolean startmessage, boolean reset) {	
		//transfer start message to output device
		// (clock source is external) && (forwardClockOut: transfer of external clock is activated) && (startmessage: avoid resending start message once already sent previously)
		if (userData.getClockSource()==1) {if ((Global.sendClockOut==1) && (Global.forwardClockOut==1) && startmessage) {Papp.sendClockStart();}}
		
		// A start arriving while a stop is in progress is processed instead of ignored.
		if ((externalClockIsStarted)&&(externalClockIsStoping==false)) { //we won't avoid sending clock start if the extern clock is stopping
			System.out.println("External clock start message received on fromOUT MIDI channel while external clock was already started: ignored (MIDI standard)");
		} else {
			externalClockIsStarting=true;

			if (externalClockIsStoping==true) {
				System.err.println("Received a Start or Continue message while the previous Stop messages was not completely proceed");
			}
			if (startmessage) {System.out.println("External clock start message received on fromOUT MIDI channel: starting to listen to clock ticks");}
			if (userData.getClockSource()==1) {
				if (reset || Global.continueFollowedByDownBeatTick==1) { //either if the reset parameter is set to true or if continue messages are set to always go to the downbeat
					externalcount=0;
					externalcountSig1=0;
					externalcountSig2=0;
					externalcountSig3=0;
					externalcountSig4=0;
					externalcountSig5=0;
					externalcountSig6=0;
				}

				// message[8] is set only for this one send and cleared so the following ticks
				// carry 0.
				if (reset) {
					message[8]=2; //start
					Papp.messagerFromAutoTrigger(message);
					message[8]=0;
				} else {
					message[8]=3; //continue
					Papp.messagerFromAutoTrigger(message);
					message[8]=0;
				}
			}
			
			externalClockIsStarted = true;

			externalClockIsStarting=false;
		}	
	}
	
	
	public void sendDelayedStartToOut() {
		//delay the start sent to the destination device so that it is aligned with the source clock
		if ((Global.sendClockOut==1) && (Global.forwardClockOut==1)) {
			System.out.println("Swiching to External clock as clock source while External clock is already running and while forwarding ticks to the destination instrument; delaying the sending of the start clock out until we are aligned with the source clock");
			pendingStartOut=true;
			startOutFuture = startOut.schedule(startOutRunnable, delayStartOut, TimeUnit.MILLISECONDS);
		}
	}


	final Runnable startOutRunnable = new Runnable() {
		public void run() {Papp.sendClockStart(); 
            System.out.println("Sending now a clock start message to the destination clock");
			// Until this runs, the downbeat in tick() does not release holdingTicksOut.
			pendingStartOut=false;
        }
	};
	
	public void holdingTicksOut() {
		holdingTicksOut=true;
	}

	
	public void sendStopToOut() {
		if (holdingTicksOut==true) {
			holdingTicksOut=false;
			System.out.println("Switching to internal clock before the first tick of external clock was reached");
		} 
				
		if ((Global.sendClockOut==1) && (Global.forwardClockOut==1)) {Papp.sendClockStop();}
	}


	public void externalClockStop() {
		if (holdingTicksOut==true) {
			holdingTicksOut=false;
			System.out.println("Stopping the external clock before the first tick of external clock was reached");
		} 


		//transfer stop message to output device
		// (clock source is external) && (forwardClockOut: transfer of external clock is activated)
		if (userData.getClockSource()==1) {if ((Global.sendClockOut==1) && (Global.forwardClockOut==1)) {Papp.sendClockStop();}}


		if (externalClockIsStarted == true) {
			externalClockIsStoping=true;

			System.out.println("External clock stop message received on fromOUT MIDI channel: stopping to listen to clock ticks");

			if (userData.getClockSource()==1) {
				message[8]=1; //stop
				Papp.messagerFromAutoTrigger(message);
				message[8]=0;
			}

			externalClockIsStarted = false;
			
			externalClockIsStoping=false;
		} else {
			System.out.println("External clock stop message received on fromOUT MIDI channel while external clock was already stopped: ignored (MIDI standard)");
		}
	}



	public void tickFromExternalClock() {

		//we don't let the ticks pass through if the clock is not started and not starting
		if (externalClockIsStarted==false && externalClockIsStarting==false) {
			sendTickClockStopped();

		} else if (userData.getClockSource()==1 && externalClockIsStarted==true && externalClockIsStoping==false) {
			tick(true);
		} else {
			//the tick is not played but the external counters keep advancing so that they stay aligned when starting again

			sendTickClockStopped();

			if (externalClockIsStarting==true) {
				System.err.println("Received a tick from external clock while the Start was not completely proceed; we keep trace of it but don't play it");
			}
			if (externalClockIsStoping==true) {
				System.err.println("Received a tick from external clock while the Stop was not completely proceed; we keep trace of it but don't play it");
			}
			

			// This must repeat the sigma rules of tick() exactly so the external counters keep
			// their position while ticks are not played; currentcount is not touched here.
			if (externalcount%3==0) {
				externalcountSig1++;
			}
			if (externalcountSig1>=1) {externalcountSig1=0;}
			if (externalcount%1==0) {
				externalcountSig2++;
			}
			if (externalcountSig2>=4) {externalcountSig2=0;}
			if (externalcount%3==0) {
				externalcountSig3++;
			}
			if (externalcountSig3==1) {externalcountSig3++;} //skip the second value
			if (externalcountSig3==3) {externalcountSig3=0;} //reset to zero when 3
			if (externalcount%2==0) {
				externalcountSig4++;
			}
			if (externalcountSig4>=4) {externalcountSig4=0;}
			if (externalcount%3==0) {
				externalcountSig5++;
			}
			if (externalcountSig5>=4) {externalcountSig5=0;}	
			if (externalcount%6==0) {
				externalcountSig6++;
			}
			if (externalcountSig6>=4) {externalcountSig6=0;}
			externalcount++;
			if (externalcount>=ppq) { 
				externalcount=0; 
			}
		} 
	}


	public void sendTickClockStopped() {
		//****************************************************************
		//********  Sending the tick as if the external clock was running
		//****************************************************************
		if (Global.continueToForwardTickWhenClockStopped==1) {
			if ((Global.sendClockOut==1) && (Global.forwardClockOut==1) && userData.getClockSource()==1) {Papp.sendClockTick();}
		}
	}



	public void continueFromExternalClock() {
		//transfer continue message to output device
		// (clock source is external) && (forwardClockOut: transfer of external clock is activated)
		if (userData.getClockSource()==1) {if ((Global.sendClockOut==1) && (Global.forwardClockOut==1)) {Papp.sendClockContinue();}}

		System.out.println("External clock continue message received on fromOUT MIDI channel");

		if (externalClockIsStarted) {
			System.out.println("External clock continue message received on fromOUT MIDI channel while external clock was already started: ignored (MIDI standard)");
		} else {

			//Continue behaviour #0: no reset
			if (Global.externalClockContinueBehavior==0) {
				System.out.println("Restarting to listen to clock ticks without resetting counters (externalClockContinueBehavior==0; no reset behaviour)");
				externalClockStart(false, false);
			}

			//Continue behaviour #1: reset
			if (Global.externalClockContinueBehavior==1) {
				System.out.println("Resetting counters and restarting to listen to clock ticks (externalClockContinueBehavior==1; reset behaviour)");
				externalClockStart(false, true);
			}
		}

	}

	

}
