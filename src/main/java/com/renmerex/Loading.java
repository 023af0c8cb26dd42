/*
 * Shows a splash screen for about three seconds while recording the device position. If GPS is
 * enabled, the last known GPS fix, or failing that the last network fix, is stored as strings
 * under "latitudine" and "longitudine" in the default preferences. A listener then keeps
 * overwriting those keys with fresh fixes. A background thread waits, removes the listener and
 * opens Login, and Register later sends the stored coordinates to the server.
 */
package com.renmerex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.analytics.tracking.android.EasyTracker;

public class Loading extends Activity {
	Context context;
	SharedPreferences preference;
	
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);	
	    setContentView(R.layout.loading);
	    
	    context = this;
	    preference = PreferenceManager.getDefaultSharedPreferences(this);
	    
	    
	    
	    final LocationManager mlocManager = 
                (LocationManager)getSystemService(Context.LOCATION_SERVICE);
	    
        final LocationListener mlocListener = new LocationListener() {

			
			// Every fix received while the splash is showing overwrites both keys; with a minimum
			// time and distance of 0 this can fire often.
			public void onLocationChanged(Location location) {
				// Called when a new location is found.
				preference.edit().putString("latitudine", String.valueOf(location.getLatitude())).commit();
	            preference.edit().putString("longitudine", String.valueOf(location.getLongitude())).commit();
			}

			
			public void onStatusChanged(String provider, int status, Bundle extras) {}

			
			public void onProviderEnabled(String provider) {}

			
			public void onProviderDisabled(String provider) {}
		};
		
		// prima vedo se ho il gps attivo
		boolean gpsEnabled = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		
		// se è attivo prendo la mia posizione
		if (gpsEnabled) {
			// Reached only when GPS is enabled. Otherwise nothing is stored, no listener is
			// registered, and earlier saved coordinates stay as they were.
			Location location = mlocManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location != null ) {
				preference.edit().putString("latitudine", String.valueOf(location.getLatitude())).commit();
				preference.edit().putString("longitudine", String.valueOf(location.getLongitude())).commit();
	            mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mlocListener);
			}
			else {
					// The network provider is tried only when GPS is enabled but has no cached
					// fix. Updates are requested only from the provider that supplied a cached
					// fix.
					Location location2 = mlocManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					if(location2 != null) {
						preference.edit().putString("latitudine", String.valueOf(location2.getLatitude())).commit();
						preference.edit().putString("longitudine", String.valueOf(location2.getLongitude())).commit();
			            mlocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mlocListener);
					}	
			}
		}

	    Thread schermataattesa = new Thread() {
		    int aspetta = 0;
		    public void run() {
		        try {
		            super.run();
		            // Sleeps 30 times for 100 ms, about 3000 ms in total.
		            while(aspetta < 3000) {
		                sleep(100);
		                aspetta += 100;
		             } // fine del while
		        }
		        catch (Exception e) {
		            System.out.println("EXc="+e);
		        }
		        finally {
		            // Runs even if the sleep is interrupted, so the listener is always removed and
		            // Login is always opened; startActivity and finish are called from this worker
		            // thread.
		            mlocManager.removeUpdates(mlocListener);
		            startActivity(new Intent(Loading.this, Login.class));
		            finish();
		        }
		    } // fine del run
		};
		schermataattesa.start();
 	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
	    super.onStop();
	    EasyTracker.getInstance().activityStop(this);
	}
}
