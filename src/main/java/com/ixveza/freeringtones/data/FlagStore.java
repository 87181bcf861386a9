/*
 * Persists boolean flags in FLAG_PREFS under the flag number in decimal, so flag 7 is stored under
 * key "7". getFlag returns false for any flag never set, and clearFlag deletes the key so it reads
 * false again.
 */
package com.ixveza.freeringtones.data;

import android.content.Context;
import android.content.SharedPreferences;

public class FlagStore
{
	public static void setFlag( Context c, int flag, boolean val )
	{
		SharedPreferences master = c.getSharedPreferences( Constants.FLAG_PREFS, Context.MODE_PRIVATE );
		String key = "" + flag;
		SharedPreferences.Editor e = master.edit();
		// commit writes synchronously, so the new value is stored before setFlag returns.
		e.remove( key );
		e.putBoolean( key, val );
		e.commit();
	}

	public static boolean getFlag( Context c, int flag )
	{
		SharedPreferences master = c.getSharedPreferences( Constants.FLAG_PREFS, Context.MODE_PRIVATE );
		String key = "" + flag;
		return master.getBoolean( key, false );
	}

	public static void clearFlag( Context c, int flag )
	{
		SharedPreferences master = c.getSharedPreferences( Constants.FLAG_PREFS, Context.MODE_PRIVATE );
		String key = "" + flag;
		SharedPreferences.Editor e = master.edit();
		e.remove( key );
		e.commit();
	}
}
