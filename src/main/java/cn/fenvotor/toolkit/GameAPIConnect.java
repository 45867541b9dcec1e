/*
 * Wraps a Google Play Games GoogleApiClient bound to one Activity and reports connection outcomes
 * to an optional listener. The constructor builds the client with the two callback objects;
 * onStart connects only when idle and onStop disconnects. On failure the listener hears false, and
 * a sign-in resolution opens when sign-in is required or, after connectForcely, for any resolvable
 * error. The activity must forward onActivityResult so that an OK result for RC_SIGN_IN reconnects
 * and a cancel clears the forced mode.
 */
package cn.fenvotor.toolkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

	public class GameAPIConnect  {  
			
		/**
		 * onActivityResult matches this request code to recognise the resolution launched here, so
		 * it must differ from the activity's other request codes.
		 */
		private static final int RC_SIGN_IN = 1000;
		private GoogleApiClient mGoogleApiClient = null;
		private Activity mActivity = null;
		/**
		 * Set by connectForcely and cleared when sign-in is cancelled; while set, any failure with
		 * a resolution opens the resolution UI, not only SIGN_IN_REQUIRED.
		 */
		private boolean mIsGameResolutionApplyed = false;

		private OnGameAPIConnectedListener mGameAPIConnectListener = null;
		public static interface OnGameAPIConnectedListener 
		{
			public void onConnected(boolean connect);
		}
		
		private GoogleApiClient.ConnectionCallbacks mCallbacks = new GoogleApiClient.ConnectionCallbacks() {
				@Override
				public void onConnected(Bundle connectionHint)
				{
					if(mGameAPIConnectListener != null)
					{
						mGameAPIConnectListener.onConnected(true);
					}
				}
				
				@Override
				public void onConnectionSuspended(int cause)
				{
					// Reconnects right after a suspension; a successful reconnect calls
					// onConnected again and notifies the listener.
					mGoogleApiClient.connect();
				}
			};
			
		private GoogleApiClient.OnConnectionFailedListener mFailListener = new GoogleApiClient.OnConnectionFailedListener() {
				@Override
				public void onConnectionFailed(ConnectionResult result)
				{
					// The listener hears false for every failure, including ones that go on to
					// open a resolution.
					if(mGameAPIConnectListener != null)
					{
						mGameAPIConnectListener.onConnected(false);
					}
					
					if(ConnectionResult.SIGN_IN_REQUIRED == result.getErrorCode() &&
						result.hasResolution())
					{
						try {
							result.startResolutionForResult(mActivity, RC_SIGN_IN);
						} catch (IntentSender.SendIntentException e) {
							// When the resolution intent cannot be sent, a fresh connect is tried
							// unless one is already running or done.
							if (mGoogleApiClient != null && !mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected())
								mGoogleApiClient.connect();
						}
					}
					else if(mIsGameResolutionApplyed && result.hasResolution())
					{
						try {
							result.startResolutionForResult(mActivity, RC_SIGN_IN);
						} catch (IntentSender.SendIntentException e) {
							if (mGoogleApiClient != null && !mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected())
								mGoogleApiClient.connect();
						}
					}
				}
			};
		
		public GameAPIConnect(Activity activity)
		{
			mActivity = activity;
			
			// The client is only built here; onStart or connectForcely begins the connection.
			mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
					.addConnectionCallbacks(mCallbacks)
					.addOnConnectionFailedListener(mFailListener)
					.addApi(Games.API).addScope(Games.SCOPE_GAMES)
					.build();
		}
		
		public GoogleApiClient getGoogleApiClient()
		{
			return mGoogleApiClient;
		}
		
		/**
		 * False when there is no activity, no active network, or the lookup throws; otherwise
		 * whether the active network is available.
		 */
		public boolean isNetworkConnected() {
			boolean bconnect = false;
			if(null != mActivity)
			{
				try {
					ConnectivityManager manager = (ConnectivityManager) mActivity
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo networkinfo = manager.getActiveNetworkInfo();

					if (networkinfo != null) {
						bconnect = networkinfo.isAvailable();
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return bconnect;
		}
		
		public boolean isGooglePlayServicesAvailable()
		{
			if( null == mActivity)
			{
				return false;
			}
			else
			{
				return (ConnectionResult.SUCCESS == GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mActivity));
			}
		}
		
		public boolean isConnected()
		{
			if(null != mGoogleApiClient)
			{
				return mGoogleApiClient.isConnected();
			}
			else
			{
				return false;
			}
		}
		
		public void onStart()
		{
			// Connects only when idle, so repeated onStart calls do not stack connection attempts.
			if(null != mGoogleApiClient && mGoogleApiClient.isConnecting() == false && mGoogleApiClient.isConnected() == false)
			{
				mGoogleApiClient.connect();
				return;
			}
		}
		
		public void onStop()
		{
			if(null != mGoogleApiClient && mGoogleApiClient.isConnected())
			{
				mGoogleApiClient.disconnect();
				return;
			}
		}
		
		public void connectForcely()
		{
			// Set before onStart so a failure from this attempt shows the resolution UI; if
			// already connected or connecting, no new attempt starts and only the flag changes.
			mIsGameResolutionApplyed = true;
			onStart();
		}
		
		public void setOnGameServiceConnectedListener(OnGameAPIConnectedListener connectListener)
		{
			mGameAPIConnectListener = connectListener;
		}
		
		public void onActivityResult(int requestCode, int resultCode, Intent intent)
		{
			try{
				if (requestCode == RC_SIGN_IN)
				{
					// OK after the resolution reconnects so the completed sign-in takes effect;
					// the forced flag stays set.
					if (resultCode == Activity.RESULT_OK) {
						if (mGoogleApiClient != null && !mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected())
							mGoogleApiClient.connect();
						return;
					}
					else if (resultCode == Activity.RESULT_CANCELED)
					{
						// Clearing the flag means later failures other than SIGN_IN_REQUIRED no
						// longer reopen the resolution UI.
						mIsGameResolutionApplyed = false;
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
