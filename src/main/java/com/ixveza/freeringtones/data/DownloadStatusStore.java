/*
 * Keeps one status code per id in STATUS_PREFS and a list of pending "id,action;" entries in one
 * of four preference files chosen by list type, passing every stored value through StringCodec.
 * applyStatus moves an id along the rules of updateRecordStatus, queues an entry and, unless the
 * new status is 12, drains that list into an ActionSender. checkInstalled matches ids at status 9
 * against installed package names and moves each match to 12. The methods that write the pending
 * lists share one static lock; the status readers do not take it.
 */
package com.ixveza.freeringtones.data;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DownloadStatusStore
{
	/**
	 * Held by applyStatus, appendEntry and popPending so no two of them rewrite a pending list at
	 * once.
	 */
	static Object lock = new Object();

	/**
	 * Always returns null. If updateRecordStatus refuses the change, nothing is queued or sent;
	 * otherwise the entry is appended for listType before any send.
	 */
	public static String applyStatus( Context c, int ringtoneId, int actionId, int statusCode, int listType )
	{
		synchronized( lock )
		{
			int result = updateRecordStatus( c, ringtoneId, statusCode );
			if( result == 1 )
			{
				appendToList( c, ringtoneId, actionId, listType );
				refreshStore( c, listType );
				// A status-12 entry stays queued without a send and goes out with the payload of
				// the next popPending for that list type.
				if( statusCode == 12 )
					return null;

				String payload = popPending( c, listType );
				if( payload != null )
					new ActionSender( c, payload, listType, false ).send();
			}
			return null;
		}
	}

	// Returns 0 only when the status change is refused, 1 otherwise.
	private static int updateRecordStatus( Context c, final int id, int status )
	{
		// -32 returns 1 without reading or writing. The rest only lets an id move from -33 to 9 to
		// 12: -33 is written when nothing is stored or the stored code is not -33, 9 or 12; 9 is
		// written only over -33; 12 is written only over 9, and any other request for 12 returns
		// 0. Other codes store nothing. Example: stored 9 and asked for 12 writes 12; stored -33
		// and asked for 12 returns 0.
		if( status == -32 )
			return 1;

		SharedPreferences master = c.getSharedPreferences( Constants.STATUS_PREFS, Context.MODE_PRIVATE );
		SharedPreferences.Editor e = master.edit();

		// Keys are the id in decimal, so id 42 is key "42".
		String existing = StringCodec.decode( master.getString( "" + id, null ) );
		if( existing == null || "".equals( existing ) )
		{
			// No stored status yet
			if( status == -33 )
			{
				String enc = StringCodec.encode( String.valueOf( status ) );
				e.putString( "" + id, enc );
				e.commit();
			}
			return 1;
		}

		// A stored value that is not a decimal integer throws NumberFormatException here.
		int num = Integer.valueOf( existing );

		if( status == 12 )
		{
			if( num != 9 )
				return 0;

			String enc = StringCodec.encode( String.valueOf( status ) );
			e.putString( "" + id, enc );
			e.commit();
			return 1;
		}

		if( status == 9 )
		{
			if( num == -33 )
			{
				String enc = StringCodec.encode( String.valueOf( status ) );
				e.putString( "" + id, enc );
				e.commit();
			}
			return 1;
		}

		if( status == -33 )
		{
			if( num == -33 || num == 9 || num == 12 )
				return 1;

			String enc = StringCodec.encode( String.valueOf( status ) );
			e.putString( "" + id, enc );
			e.commit();
			return 1;
		}

		return 1;
	}

	/**
	 * Types 0 to 3 map to four files; any other value falls through the switch and gets
	 * PENDING_PREFS, the same file as type 0.
	 */
	private static SharedPreferences getStorePrefs(Context c, int listType) {
		String listName = Constants.PENDING_PREFS;
		switch( listType ) {
			case 0:
				listName = Constants.PENDING_PREFS;
				break;
			case 1:
				listName = ListPrefs.PREFS_NAME;
				break;
			case 2:
				listName = RecentPrefs.PREFS_NAME;
				break;
			case 3:
				listName = IdPrefs.PREFS_NAME;
				break;
		}
		return c.getSharedPreferences( listName, Context.MODE_PRIVATE );
	}

	/**
	 * Empty data, or data that encodes to empty, is dropped. Otherwise it joins the decoded list
	 * with ";" only when the list does not already end in one: "5,1;" plus "7,2" and "5,1" plus
	 * "7,2" both give "5,1;7,2".
	 */
	public static void appendEntry( Context c, String data, int listType )
	{
		synchronized( lock )
		{
			if( data == null || "".equals( data ) )
				return;

			String enc = StringCodec.encode( data );
			if( enc == null || "".equals( enc ) )
				return;

			SharedPreferences master = getStorePrefs( c, listType );
			SharedPreferences.Editor e = master.edit();

			String existing = StringCodec.decode( master.getString( Constants.PENDING_KEY, null ) );
			if( existing == null )
			{
				e.putString( Constants.PENDING_KEY, enc );
				e.commit();
			}
			else if( existing.endsWith( ";" ) )
			{
				e.putString( Constants.PENDING_KEY, StringCodec.encode( existing + data ) );
				e.commit();
			}
			else
			{
				e.putString( Constants.PENDING_KEY, StringCodec.encode( existing + ";" + data ) );
				e.commit();
			}

			refreshStore( c, listType );
		}
	}

	/**
	 * Runs only inside applyStatus's lock. Every entry carries its own trailing ";": id 42 with
	 * action 3 on an empty list gives "42,3;", then id 43 with action 1 gives "42,3;43,1;".
	 */
	private static void appendToList( Context c, int ringtoneId, int actionId, int listType )
	{
		SharedPreferences master = getStorePrefs( c, listType );
		SharedPreferences.Editor e = master.edit();
		String existing = StringCodec.decode( master.getString( Constants.PENDING_KEY, null ) );
		if( existing == null || "".equals( existing ) )
		{
			String enc = StringCodec.encode( ringtoneId + "," + actionId + ";" );
			e.putString( Constants.PENDING_KEY, enc );
			e.commit();
		}
		else
		{
			String enc = StringCodec.encode( existing + ringtoneId + "," + actionId + ";" );
			e.putString( Constants.PENDING_KEY, enc );
			e.commit();
		}
	}

	/**
	 * Missing or empty lists return null and are left alone. Otherwise every key in that list
	 * type's file is cleared, not just PENDING_KEY, and the value read before the clear is
	 * returned decoded.
	 */
	public static String popPending( Context c, int listType )
	{
		synchronized( lock )
		{
			SharedPreferences master = getStorePrefs( c, listType );
			String str = master.getString( Constants.PENDING_KEY, null );

			if( str == null || "".equals( str ) )
				return null;

			SharedPreferences.Editor e = master.edit();
			e.clear();
			e.commit();

			return StringCodec.decode( str );
		}
	}

	public static boolean checkInstalled( Context c, int listType )
	{
		ArrayList all = getDownloadedIds( c );
		return processInstalled( c, all, listType );
	}

	private static boolean processInstalled( Context c, ArrayList installed, int listType )
	{
		boolean matched = false;

		String pkg;

		if( installed.size() < 1 )
			return matched;

		PackageManager packageManager = c.getPackageManager();
		List<PackageInfo> packages = packageManager.getInstalledPackages( 0 );

		RingtoneRecord loaded = null;

		for( int i = 0; i < installed.size(); i++ )
		{
			int ringtoneId = (Integer) ( installed.get( i ) );
			loaded = AdStorage.load( c, ringtoneId + "", listType );

			if( loaded == null )
				continue;

			Iterator iteratePkg = packages.iterator();
			while( iteratePkg.hasNext() )
			{
				PackageInfo info = (PackageInfo) iteratePkg.next();
				pkg = info.packageName;

				// The first installed package with the record's name moves the id to 12, which
				// succeeds because it was at 9, then removes the record and shows a notification;
				// break ends the package scan for that id.
				if( loaded.packageName.equals( pkg ) )
				{
					matched = true;
					applyStatus( c, ringtoneId, StringCodec.actionFor( 12, listType ), 12, listType );
					AdStorage.remove( c, loaded.id + "", listType );

					StringCodec.showNotification( c, android.R.drawable.stat_sys_download, Constants.NOTIFICATION_TEXT, ringtoneId, Notification.FLAG_AUTO_CANCEL, null, "", 0, true );
					break;
				}
			}
		}

		return matched;
	}

	/**
	 * Returns ids whose decoded status is exactly "9"; keys that do not parse as an int are logged
	 * and skipped.
	 */
	public static ArrayList getDownloadedIds( Context c )
	{
		ArrayList ids = new ArrayList();
		String status, mainKey;
		SharedPreferences master = c.getSharedPreferences( Constants.STATUS_PREFS, Context.MODE_PRIVATE );
		Set keys = master.getAll().keySet();
		Iterator iterate = keys.iterator();
		while( iterate.hasNext() )
		{
			mainKey = (String) iterate.next();
			status = StringCodec.decode( master.getString( mainKey, null ) );
			if( status.equals( "9" ) )
			{
				try
				{
					Integer.parseInt( mainKey );
					ids.add( Integer.parseInt( mainKey ) );
				}
				catch( Exception e )
				{
					e.printStackTrace();
				}
			}
		}

		return ids;
	}

	/**
	 * Same scan as getDownloadedIds, for status "12".
	 */
	public static ArrayList getInstalledIds( Context c )
	{
		ArrayList ids = new ArrayList();
		String status, mainKey;
		SharedPreferences master = c.getSharedPreferences( Constants.STATUS_PREFS, Context.MODE_PRIVATE );
		Set keys = master.getAll().keySet();
		Iterator iterate = keys.iterator();
		while( iterate.hasNext() )
		{
			mainKey = (String) iterate.next();
			status = StringCodec.decode( master.getString( mainKey, null ) );
			if( status.equals( "12" ) )
			{
				try
				{
					Integer.parseInt( mainKey );
					ids.add( Integer.parseInt( mainKey ) );
				}
				catch( Exception e )
				{
					e.printStackTrace();
				}
			}
		}

		return ids;
	}

	/**
	 * True for any stored code of -33 or above, so -33, 9 and 12 all count; false when nothing is
	 * stored.
	 */
	public static boolean hasStatus( Context c, int id )
	{
		SharedPreferences master = c.getSharedPreferences( Constants.STATUS_PREFS, Context.MODE_PRIVATE );
		String existing = StringCodec.decode( master.getString( "" + id, null ) );
		if( existing == null || Integer.parseInt( existing ) < -33 )
			return false;

		return true;
	}

	public static void refreshStore( Context c, int listType )
	{
		// Decodes every stored value; the results are not used.
		SharedPreferences master = c.getSharedPreferences( Constants.STATUS_PREFS, Context.MODE_PRIVATE );
		Set keys = master.getAll().keySet();
		Iterator iterate = keys.iterator();
		String existing;
		String mainKey;
		while( iterate.hasNext() )
		{
			mainKey = (String) iterate.next();
			existing = StringCodec.decode( master.getString( mainKey, null ) );
		}

		// The pending payload of all four list types is read and decoded; nothing is written.
		SharedPreferences list = getStorePrefs( c, 0 );
		String listPayload = StringCodec.decode( list.getString( Constants.PENDING_KEY, null ) );

		String listPayload2 = StringCodec.decode( getStorePrefs( c, 1 ).getString( Constants.PENDING_KEY, null ) );

		String listPayload3 = StringCodec.decode( getStorePrefs( c, 2 ).getString( Constants.PENDING_KEY, null ) );

		String listPayload4 = StringCodec.decode( getStorePrefs( c, 3 ).getString( Constants.PENDING_KEY, null ) );
	}
}
