package Device;

public interface Tables 
{
		   /**
		    * padLEDTable[i] is padTable[i]-1 in two-digit hex, so 13 gives "0C".
		    */
		   static int[] padTable = {13,14,15,16,9,10,11,12,5,6,7,8,1,2,3,4};
		   
		   static String[] padLEDTable= {"0C","0D","0E","0F","08","09","0A","0B","04","05","06","07","00","01","02","03"};

}
