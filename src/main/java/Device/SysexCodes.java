package Device;

/**
 * Interface fields are implicitly public, static and final. The values are uppercase hex strings
 * without separators.
 */
public interface SysexCodes
{
	
    static String NMIO ="F042406E08000001F7"; //inquiry message
    
    static String NMIOOK ="F042406E08400003F7"; //inquiry response
    
    
    static String NEXIT="F042406E08000000F7"; //exit programmer mode
    static String NEXITOK="F042406E08400002F7"; //exit programmer mode response
    
    
    static String NMCOM ="F042406E083F2A00000505057F7E7F7F030A0A0A0A0A0A0A0A0A0A0A0A0A0A0A0A0102030405060708090A0B0C0D0E0F10F7"; //To set colour to all at once
    

    static String NMCOMOK ="F042406E085F0000F7"; //To confirm the color set ok
    static String NMCOMNOK ="F042406E085F0001F7"; //To confirm the color set wrong color index
    
    
    static String NMLOFF ="F042406E083F0A01000000000000292929F7"; //LED OFF
    static String NMLON ="F042406E083F0A017F7F7F7F7F00383838F7"; //LED ON
           
    static String NMCOM2OK ="F042406E085F0100F7"; //To confirm the color set ok
    static String NMCOM2NOK ="F042406E085F0101F7"; //To confirm the color set wrong color index

                      
    /**
     * Unlike the full messages above, these are fragments without a closing F7.
     */
    static String NBEG ="F042406E0801";
	static String NBEGL ="F042406E082204";
    static String NBEGA ="F042406E083F0A01";
	
    static String NM ="00";
    static String NEND ="F7";
    
    static String LON ="20";
    static String LOFF= "00";
    
    static String LBLK= "63";
    

    static String LONL ="00";
    static String LBLKL= "01";
    
    
	static String PROGRAMMERMODELPX = "F0002029020C0E01F7"; //programmer
	static String LIVEMODELPX  = "F0002029020C0E00F7"; //live
	static String READLAYOUTMODELPX  = "F0002029020C00F7"; //read layout
	
	
	static String PROGRAMMERMODELAYOUTANSWERLPX  = "F0002029020C007FF7";
	static String DAWMODELAYOUTANSWERLPX  = "F0002029020C0000F7";
	/**
	 * This is a prefix of both answer strings above and also of the LPX requests.
	 */
	static String LAYOUTANSWERCONCERNTHISLPX  = "F0002029020C0";

	
	static String PROGRAMMERMODELPPROMK3= "F0002029020E0E01F7";
	static String LIVEMODELPPROMK3= "F0002029020E0E00F7";
	static String READLAYOUTLPPROMK3= "F0002029020E00F7";
	static String PROGRAMMERMODELAYOUTANSWERLPPROMK3= "F0002029020E00110000F7";
	static String DAWMODELAYOUTANSWERLPPROMK3= "F0002029020E0000";
	/**
	 * This is a prefix of both answers and of the read request, but not of the mode requests.
	 */
	static String LAYOUTANSWERCONCERNTHISLPPROMK3= "F0002029020E00";
	
	static String USERMODEPUSH2= "F000211D01010A01F7"; //user mode
	static String LIVEMODEPUSH2= "F000211D01010A00F7"; //live mode
	static String DUALMODEPUSH2= "F000211D01010A02F7"; //dual mode
	static String POLYAFTERTOUCHPUSH2= "F000211D01011E01F7"; //poly key pressure mode
	
	static String RIGHTPEDALRINGCC90USERM= "F000211D010130005A0202F7";
	static String RIGHTPEDALTIPCC90USERM= "F000211D010130015A0202F7";
	static String LEFTPEDALRINGCC90USERM= "F000211D010130025A0202F7";
	static String LEFTPEDALTIPCC90USERM= "F000211D010130035A0202F7";

}
