/*
 * Loads the player configuration either locally on the calling thread or remotely on an AsyncTask
 * worker, then notifies a listener. Both paths fill the Config singleton and set its configLoaded
 * flag. The listener is called once per load, on the calling thread for local loads and through
 * onPostExecute for remote ones.
 */
package com.akamai.amp.config;

import android.os.AsyncTask;

import com.akamai.amp.media.hls.httpdownloaders.StringHttpDownloader;

public class AMPConfigLoader extends AsyncTask<String, Void, Boolean>
{	
	public static interface ConfigLoaderListener{
		public void configLoaded();
	}
	
	private ConfigLoaderListener mListener;
	
	public AMPConfigLoader(ConfigLoaderListener listener){
		mListener = listener;
	}
	
	/**
	 * For a local load the argument is passed to parseJsonConfig as the JSON text itself, not as a
	 * URL; a remote load may run only once per instance, as with any AsyncTask.
	 */
	public void loadConfig(String url, boolean remote){
		if(remote){
			execute(url);
		} else {
			Config.getConfig().parseJsonConfig(url);
			
			Config.getConfig().configLoaded = true;
			
			if(mListener != null){
				mListener.configLoaded();
			}
		}
	}

	@Override
	protected Boolean doInBackground(String... params) {
	
		String url = params[0];
		
		StringHttpDownloader loader = new StringHttpDownloader();
		
		String data = loader.loadFile(url, null, false);
		
		// On a failed download nothing is parsed and configLoaded stays unchanged, yet true is
		// still returned and the listener is still called.
		if(data != null){
						
			Config.getConfig().init(url);
			
			if(Config.getConfig().isJsonFormat){
				// JSON configs are fetched a second time from configURL, which init just set to
				// the same url.
				String jsonString = loader.loadFile(Config.getConfig().configURL, null, false);
				Config.getConfig().parseJsonConfig(jsonString);
			} else {
				Config.getConfig().parseXMLConfig(url, data);
			}
			
			Config.getConfig().configLoaded = true;

		}
	
		return true;
	}
	

	@Override
	protected void onPostExecute(Boolean result)
	{		

		if(mListener != null){
			mListener.configLoaded();
		}	
		
		super.onPostExecute(result);
	}
	
}
