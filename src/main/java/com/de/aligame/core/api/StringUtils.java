/*
 * Formats a signed amount counted in hundredths as a yuan string with only the decimals it needs,
 * and checks strings for null or empty.
 */
package com.de.aligame.core.api;

public class StringUtils {

	public static String convertBaodian2Yuan(long baodian){
		boolean bMinus = false;
		if(baodian < 0){
			bMinus = true;
		}
		if(bMinus){
			baodian = -baodian;
		}
		
		// Example: 1250 splits into yuan 12, jiao 5 and fen 0, which gives "12.5"; -1250 gives "-
		// 12.5".
		long yuan = baodian / 100;
		long jiao = (baodian - yuan * 100) / 10;
		long fen = (baodian - yuan * 100 - jiao * 10);
		String txt;
		if(jiao == 0 && fen == 0){
			txt = yuan + "";			
		}else{
			if(fen == 0){
				txt = String.format("%d.%d", yuan, jiao);
			} else{
				txt = String.format("%d.%d%d", yuan, jiao, fen);				
			}
		}
		if(bMinus){
			txt = "- " + txt;
		}
		return txt;
	}
	
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
	
}
